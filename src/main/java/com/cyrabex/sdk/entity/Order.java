/*
 * Holds an order's fields, amounts included, all as strings, with a getter and setter for each.
 * The exception is pay_source, which starts as "1" and has only a getter. Every other field starts
 * as null. Nothing here derives pay_amt from total_amt and the balance, point and coupon
 * deductions; each value is set on its own.
 */
package com.cyrabex.sdk.entity;

public class Order {

    /**
     * The amount fields are strings, so no arithmetic or format check happens in this class.
     */
    protected String order_token;           // 订单token

    protected String total_amt;             // 总金额

    protected String balance_amt;           // 酒水券抵扣金额

    protected String pay_amt;               // 实际支付金额

    protected String point_amt;             // 积分抵扣金额

    protected String coupon_amt;            // 优惠券抵扣金额

    protected String coupon_code;           // 优惠券 code

    protected String pay_type;              // 支付类型

    /**
     * Package-private with no setter, so only code in this package can change it from "1".
     */
    String pay_source = "1";           // 前端

    protected String goods_name;            // 商品名字

    protected String goods_info;            // 商品信息

    protected String mobile;                // 客户电话


    public String getPay_Source() {
        return pay_source;
    }


    public String getOrder_token() {
        return order_token;
    }

    public void setOrder_token(String order_token) {
        this.order_token = order_token;
    }


    public String getPay_type() {
        return pay_type;
    }

    public void setPay_type(String pay_type) {
        this.pay_type = pay_type;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getTotal_amt() {
        return total_amt;
    }

    public void setTotal_amt(String total_amt) {
        this.total_amt = total_amt;
    }

    public String getPay_amt() {
        return pay_amt;
    }

    public void setPay_amt(String pay_amt) {
        this.pay_amt = pay_amt;
    }

    public String getBalance_amt() {
        return balance_amt;
    }

    public void setBalance_amt(String balance_amt) {
        this.balance_amt = balance_amt;
    }

    public String getPoint_amt() {
        return point_amt;
    }

    public void setPoint_amt(String point_amt) {
        this.point_amt = point_amt;
    }

    public String getCoupon_amt() {
        return coupon_amt;
    }

    public void setCoupon_amt(String coupon_amt) {
        this.coupon_amt = coupon_amt;
    }

    public String getCoupon_code() {
        return coupon_code;
    }

    public void setCoupon_code(String coupon_code) {
        this.coupon_code = coupon_code;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public String getGoods_info() {
        return goods_info;
    }

    public void setGoods_info(String goods_info) {
        this.goods_info = goods_info;
    }

    /**
     * Prints all twelve fields, with unset ones shown as "null".
     */
    @Override
    public String toString() {
        return "Order [order_token=" + order_token + ", total_amt=" + total_amt + ", balance_amt=" + balance_amt + ", pay_amt=" + pay_amt + ", point_amt=" + point_amt + ", coupon_amt="
                + coupon_amt + ", coupon_code=" + coupon_code + ", pay_type=" + pay_type + ", pay_source=" + pay_source + ", goods_name=" + goods_name + ", goods_info="
                + goods_info + ", mobile=" + mobile + "]";
    }

}
