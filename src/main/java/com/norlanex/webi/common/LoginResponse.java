package com.norlanex.webi.common;

/**
 * Represents a web service response for a login or PIN update request.
 */
public class LoginResponse extends BaseResponse {
	
	private static final long serialVersionUID = 1L;
	
	private boolean authenticated;
	private UserProfile user;

	public boolean isAuthenticated() {
		return authenticated;
	}
	
	public void setAuthenticated(boolean authenticated) {
		this.authenticated = authenticated;
	}
	
	public UserProfile getUser() {
		return user;
	}
	
	public void setUser(UserProfile user) {
		this.user = user;
	}

}
