package com.selvavik.hotel.protocol.parser;

import java.io.InputStream;

/**
 * Turns an answer's body into its model.
 */
public interface Parser {
	Object parse(InputStream in) throws Exception;
}
