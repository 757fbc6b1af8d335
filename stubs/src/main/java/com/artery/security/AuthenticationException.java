package com.artery.security;

/**
 * Artery 认证异常的替身（stand-in）。
 */
public class AuthenticationException extends Exception {

	public AuthenticationException(String message) {
		super(message);
	}
}
