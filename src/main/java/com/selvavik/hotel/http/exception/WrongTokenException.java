package com.selvavik.hotel.http.exception;

/**
 * Token failure carrying a public status, 902 unless given, and an optional msg; ExceptionHandler
 * has no branch of its own for it.
 */
public class WrongTokenException	extends HttpException {


public short status = 902;
		
		public WrongTokenException() {
			super("");
		}
		
		
		public WrongTokenException(short status) {
			super("");
			this.status = status;
		}
		
		public WrongTokenException(short status, String msg) {
			super("");
			this.status = status;
			this.msg = msg;
		}
		
		public String msg;


}
