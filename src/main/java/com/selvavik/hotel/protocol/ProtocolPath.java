package com.selvavik.hotel.protocol;

/**
 * Web pages of the program's server.
 */
public class ProtocolPath {
	/** The promotions tab. */
	public static String PROMOTION_WEB = BaseProtocol.buildUrl("/web/promotion");
}
