/*
 * Mutable current-user record shared through UserManager; callers change its fields in place.
 */
package com.galneza.user;

/**
 * 用户信息
 */
public class d {
	public String c;    // uid
	public boolean d;    // 是否已登录
}
