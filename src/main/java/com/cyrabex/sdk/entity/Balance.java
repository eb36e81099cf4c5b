/*
 * Holds the data of one recharge rule as private fields with plain getters and setters. Nothing
 * here validates, derives or links values; what a setter receives is exactly what the matching
 * getter returns.
 */
package com.cyrabex.sdk.entity;

/**
 * 充值规则
 */
public class Balance {
	/**
	 * Every field starts as null or 0 until a setter runs, so a reader must handle rules that were
	 * only partly filled.
	 */
	private String id;                     //规则的id
	private String title;                  //名称
	private String content;                //描述
	/**
	 * No set of allowed status values is defined here; any int is stored.
	 */
	private int status;                    //状态
	/**
	 * type is a bare int with no allowed set defined here.
	 */
	private int type;                      //规则的分类
	/**
	 * amt and award are stored separately; this class never adds the award to the amount.
	 */
	private int amt;                       //充值金额
	private int award;                     //奖励金额
	/**
	 * Merchant id and name are set independently, and nothing keeps them consistent with each
	 * other.
	 */
	private String mchnt_id;               //商户id
	private String mchnt_name;             //商户名称
	/**
	 * All four times stay as raw strings that are never parsed here, so neither their format nor
	 * their order is checked.
	 */
	private String start_time;             //开始时间
	private String expire_time;            //过期时间
	private String create_time;            //创建时间
	private String update_time;            //更新时间

	public void setId(String id) {
		this.id = id;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public void setType(int type) {
		this.type = type;
	}
	public void setAmt(int amt) {
		this.amt = amt;
	}
	public void setAward(int award) {
		this.award = award;
	}
	public void setMchnt_id(String mchnt_id) {
		this.mchnt_id = mchnt_id;
	}
	public void setMchnt_name(String mchnt_name) {
		this.mchnt_name = mchnt_name;
	}
	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}
	public void setExpire_time(String expire_time) {
		this.expire_time = expire_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}
	public String getId() {
		return id;
	}
	public String getTitle() {
		return title;
	}
	public String getContent() {
		return content;
	}
	public int getStatus() {
		return status;
	}
	public int getType() {
		return type;
	}
	public int getAmt() {
		return amt;
	}
	public int getAward() {
		return award;
	}
	public String getMchnt_id() {
		return mchnt_id;
	}
	public String getMchnt_name() {
		return mchnt_name;
	}
	public String getStart_time() {
		return start_time;
	}
	public String getExpire_time() {
		return expire_time;
	}
	public String getCreate_time() {
		return create_time;
	}
	public String getUpdate_time() {
		return update_time;
	}
}
