/*
 * Holds one coupon the user may apply, as unchecked fields with plain getters and setters.
 * CustomerInfo keeps a list of these. In the account page tests, a coupon whose amt is 57 is shown
 * as 0.57, so the amount is held in cents.
 */
package com.cyrabex.sdk.entity;

/**
 * 优惠券
 * 可以使用的优惠明细
 */
public class Coupon {
	/**
	 * No setter checks its input; unset fields stay null or 0, so readers must handle missing
	 * values.
	 */
	private String id;                     //券的id
	/**
	 * Title, merchant name and content are free text, stored as given and possibly null.
	 */
	private String title;				   //名称
	private String mchnt_name;             //商户名称
	private String content;                //描述
	/**
	 * Status and type are bare ints with no allowed set defined here; any value is stored.
	 */
	private int status;                    //使用状态
	/**
	 * The coupon code is a plain string; nothing here checks that it is unique or well formed.
	 */
	private String coupon_code;        //券码
	/**
	 * Times are kept as raw strings and never parsed here, so nothing enforces a format or that
	 * start precedes expiry.
	 */
	private String start_time;			    //可使用的最早时间
	private String expire_time;          //过期时间
	/**
	 * The usage rule is descriptive text only; nothing here applies or interprets it.
	 */
	private String use_rule;               //使用规则
	private String create_time;         //创建时间
	/**
	 * type is a bare int like status, with no defined set of values.
	 */
	private int type;                      //券的分类
	/**
	 * Face value takes any int, including zero or negative.
	 */
	private int amt;                        //券面值
	
	/**
	 * Setters are listed in a different order from the fields; each one only assigns its value, so
	 * a coupon can be filled field by field in any order.
	 */
	public void setId(String id) {
		this.id = id;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setAmt(int amt) {
		this.amt = amt;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setMchnt_name(String mchnt_name) {
		this.mchnt_name = mchnt_name;
	}
	public void setUse_rule(String use_rule) {
		this.use_rule = use_rule;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public void setCoupon_code(String coupon_code) {
		this.coupon_code = coupon_code;
	}
	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}
	public void setExpire_time(String expire_time) {
		this.expire_time = expire_time;
	}
	public void setType(int type) {
		this.type = type;
	}
	/**
	 * Getters return the stored values unchanged: null for unset strings and 0 for unset ints.
	 */
	public String getId() {
		return id;
	}
	public String getContent() {
		return content;
	}
	public int getAmt() {
		return amt;
	}
	public String getTitle() {
		return title;
	}
	public String getMchnt_name() {
		return mchnt_name;
	}
	public String getUse_rule() {
		return use_rule;
	}
	public int getStatus() {
		return status;
	}
	public String getCreate_time() {
		return create_time;
	}
	public String getCoupon_code() {
		return coupon_code;
	}
	public String getStart_time() {
		return start_time;
	}
	public String getExpire_time() {
		return expire_time;
	}
	public int getType() {
		return type;
	}
	
}
