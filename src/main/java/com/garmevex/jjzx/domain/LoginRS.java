/*
 * Login response whose result is a User.
 */
package com.garmevex.jjzx.domain;

public class LoginRS extends HttpResponse {
	private static final long serialVersionUID = 87596394628185840L;

	public User result;

}
