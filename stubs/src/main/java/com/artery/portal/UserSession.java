package com.artery.portal;

/**
 * Artery 门户会话的替身（stand-in）：保存会话号和当前用户上下文。
 */
public class UserSession {

	private String id;
	private UserContext userContext;

	public UserSession(String id) {
		this.id = id;
	}

	public UserContext getUserContext() {
		return userContext;
	}

	public void setUserContext(UserContext userContext) {
		this.userContext = userContext;
	}
}
