/*
 * Holds the account figures loaded for a customer: points, balance and the list of coupons.
 */
package com.cyrabex.sdk.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户账户信息：积分、余额和可用的优惠券
 */
public class CustomerInfo {

	private int point;                      //积分
	private int balance;                    //余额
	/**
	 * Starts as an empty list, but setCoupons stores whatever it is given, null included.
	 */
	private List<Coupon> coupons = new ArrayList<Coupon>();   //优惠券

	public int getPoint() {
		return point;
	}
	public void setPoint(int point) {
		this.point = point;
	}
	public int getBalance() {
		return balance;
	}
	public void setBalance(int balance) {
		this.balance = balance;
	}
	public List<Coupon> getCoupons() {
		return coupons;
	}
	public void setCoupons(List<Coupon> coupons) {
		this.coupons = coupons;
	}
}
