/*
 * Describes one goods line with a name, a count and an amount, both plain ints with no check on
 * sign or range.
 */
package com.cyrabex.sdk.entity;

/**
 * 商品信息
 */
public class Good {

    //商品名
    public String good_name;
    //商品的数量
    public int good_count;
    //商品的金额
    public int good_amount;

    public Good(String good_name, int good_count, int good_amount) {
        this.good_name = good_name;
        this.good_count = good_count;
        this.good_amount = good_amount;
    }

    @Override
    public String toString() {
        return "Goods [goods_name=" + good_name + ", goods_count=" + good_count + ", good_amount=" + good_amount + "]";
    }


}
