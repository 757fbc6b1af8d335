package com.artery.portal;

import com.artery.security.AuthenticationException;

/**
 * Artery 门户用户上下文的替身（stand-in）：由登录标识 pid 建立，pid 同时作为客户端标识。
 */
public class UserContext {

	private String pid = "";
	private String ucid = "";
	private String clientID = "";

	public void createByPID(String pid) throws AuthenticationException {
		if (pid == null || pid.length() == 0) {
			throw new AuthenticationException("pid 为空");
		}
		this.pid = pid;
		this.clientID = pid;
	}

	public boolean isAnonymous() {
		return pid.length() == 0;
	}

	public String getPid() {
		return pid;
	}

	public String getUcid() {
		return ucid;
	}

	public String getClientID() {
		return clientID;
	}
}
