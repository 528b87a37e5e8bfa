/*
 * Eagerly created singleton reached through get(); it holds no other state.
 */
package com.norlanex.mobile.android.dao;

public class UserProfileDAO {

	private static UserProfileDAO instance = new UserProfileDAO();

	public static UserProfileDAO get() {
		return instance;
	}
}
