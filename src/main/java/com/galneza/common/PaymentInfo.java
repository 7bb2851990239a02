/*
 * Holds one top-up order (type, user ids, channel, product name and amount) and carries it between
 * components inside an Intent by implementing Parcelable, with CREATOR rebuilding it through the
 * Parcel constructor. String fields start as empty strings, but the setters accept null, and a
 * null written to the Parcel reads back as null.
 */
package com.galneza.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 充值订单信息，由游戏通过Intent的"sj_pay_info"传入
 */
public class PaymentInfo implements Parcelable {
	private int type;
	private String uid = "";
	private String gameuid = "";
	private String agent = "";
	private String productName = "";
	/**
	 * The amount is kept as text, e.g. "6", and is never parsed here.
	 */
	private String money = "";

	public PaymentInfo() {
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; changing one side without the
	 * other shifts every later field.
	 */
	protected PaymentInfo(Parcel in) {
		type = in.readInt();
		uid = in.readString();
		gameuid = in.readString();
		agent = in.readString();
		productName = in.readString();
		money = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeString(uid);
		dest.writeString(gameuid);
		dest.writeString(agent);
		dest.writeString(productName);
		dest.writeString(money);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<PaymentInfo> CREATOR = new Creator<PaymentInfo>() {
		@Override
		public PaymentInfo createFromParcel(Parcel in) {
			return new PaymentInfo(in);
		}

		@Override
		public PaymentInfo[] newArray(int size) {
			return new PaymentInfo[size];
		}
	};

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getGameuid() {
		return gameuid;
	}

	public void setGameuid(String gameuid) {
		this.gameuid = gameuid;
	}

	public String getAgent() {
		return agent;
	}

	public void setAgent(String agent) {
		this.agent = agent;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}
}
