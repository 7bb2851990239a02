/*
 * Singleton owning the one current-user record; c returns that same mutable object every time.
 */
package com.galneza.user;

public class UserManager {
	private static final UserManager mUserManager = new UserManager();
	private final d user = new d();

	public static UserManager a() {
		return mUserManager;
	}

	/**
	 * 当前用户，由登录填充
	 */
	public d c() {
		return user;
	}
}
