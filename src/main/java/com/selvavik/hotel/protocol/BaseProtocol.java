package com.selvavik.hotel.protocol;

import com.alibaba.fastjson.JSON;
import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.data.Function;
import com.selvavik.hotel.http.Caller;
import com.selvavik.hotel.http.Response;
import com.selvavik.hotel.protocol.parser.CommonJsonParser;
import com.selvavik.hotel.protocol.parser.Parser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

/**
 * One call to the program's server: the path, how it is sent, and how its answer is read. A
 * String answer is handed back whole; any other goes through the parser, or the common one that
 * binds "result" to the model class.
 */
public class BaseProtocol {

	public enum METHOD {
		GET, POST
	}

	private final String url;
	private final METHOD method;
	private final boolean auth;
	private final boolean encrypt;
	private final Class<?> cls;
	private final Parser parser;
	private final ArrayList<NameValue> pairs = new ArrayList<NameValue>();

	private BaseProtocol(String url, METHOD method, boolean auth, boolean encrypt, Class<?> cls,
			Parser parser, Collection<NameValue> pairs) {
		this.url = url;
		this.method = method;
		this.auth = auth;
		this.encrypt = encrypt;
		this.cls = cls;
		this.parser = parser;
		if (pairs != null) {
			for (NameValue pair : pairs) {
				if (pair != null) {
					Object value = pair.getValue();
					// Lists and maps go as JSON text, as the server reads them.
					if (value instanceof Collection || value instanceof Map) {
						pair = new NameValue(pair.getName(), JSON.toJSONString(value));
					}
					this.pairs.add(pair);
				}
			}
		}
	}

	/**
	 * HOST is read on every call, so a change of server takes effect at once.
	 */
	public static String buildUrl(String path) {
		return Constants.HOST + path;
	}

	public static BaseProtocol createProtocol(String url, Class<?> cls, Parser parser, NameValue... pairs) {
		return createProtocol(url, METHOD.GET, true, false, cls, parser, pairs);
	}

	public static BaseProtocol createProtocol(String url, METHOD method, boolean auth, Class<?> cls,
			NameValue... pairs) {
		return createProtocol(url, method, auth, false, cls, null, pairs);
	}

	public static BaseProtocol createProtocol(String url, METHOD method, boolean auth, Class<?> cls,
			Parser parser, ArrayList<NameValue> pairs, boolean encrypt) {
		return new BaseProtocol(url, method, auth, encrypt, cls, parser, pairs);
	}

	public static BaseProtocol createProtocol(String url, METHOD method, boolean auth, boolean encrypt,
			Class<?> cls, Parser parser, NameValue... pairs) {
		ArrayList<NameValue> list = new ArrayList<NameValue>();
		if (pairs != null) {
			for (NameValue pair : pairs) {
				list.add(pair);
			}
		}
		return new BaseProtocol(url, method, auth, encrypt, cls, parser, list);
	}

	public Object doRequest() throws Exception {
		Response response;
		if (method == METHOD.POST) {
			response = Caller.getInstance().post(url, pairs, auth, encrypt && !Function.CLOSE_ENCRYPT);
		} else {
			response = Caller.getInstance().get(url, pairs, auth);
		}
		if (cls == String.class) {
			return response.asString();
		}
		return (parser != null ? parser : new CommonJsonParser(cls)).parse(response.asStream());
	}
}
