/*
 * Holds one title and text pair of extra data; QTHolder carries a list of these.
 */
package com.cyrabex.sdk.entity;

/**
 * 其他的扩展信息
 */
public class ExtraInfo {

    public String title;

    public String info;

    public ExtraInfo(String title, String info) {
        this.title = title;
        this.info = info;
    }

    @Override
    public String toString() {
        return "ExtraInfo [title=" + title + ", info=" + info + "]";
    }
}
