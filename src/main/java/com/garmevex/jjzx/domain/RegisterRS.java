/*
 * Registration response whose result is a User.
 */
package com.garmevex.jjzx.domain;

public class RegisterRS extends HttpResponse {
	private static final long serialVersionUID = 4711514977568416935L;

	public User result;

}
