/*
 * Order-deletion response whose result holds only the ReturnVal string.
 */
package com.garmevex.jjzx.domain;

public class DeleteOrderRS extends HttpResponse{
	private static final long serialVersionUID = 1059102000662111829L;
	public DeleteOrderResult result;
	public class DeleteOrderResult{
		public String ReturnVal;
	}

}
