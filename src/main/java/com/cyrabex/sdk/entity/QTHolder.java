/*
 * Bundles what a payment call needs: a service type, an int total amount, a goods list and an
 * extra info list.
 */
package com.cyrabex.sdk.entity;

import java.util.List;

/**
 * 支付传递的必要参数的集合
 */
public class QTHolder {

    // 服务类型
    public int serviceType;

    //金额
    public int totalAmt;

    public List<Good> goods;

    //扩展数据
    public List<ExtraInfo> extraInfo;

    /**
     * Both lists are stored as the references passed in, so later changes by the caller show up
     * here; null is accepted, and totalAmt is not checked against the goods.
     */
    public QTHolder(int serviceType, int totalAmt, List<Good> goods, List<ExtraInfo> extraInfo) {
        super();
        this.serviceType = serviceType;
        this.goods = goods;
        this.extraInfo = extraInfo;
        this.totalAmt = totalAmt;
    }

    @Override
    public String toString() {
        return "QTHolder [serviceType=" + serviceType + ", totalAmt=" + totalAmt + ", goods=" + goods + ", extraInfo=" + extraInfo + "]";
    }
}
