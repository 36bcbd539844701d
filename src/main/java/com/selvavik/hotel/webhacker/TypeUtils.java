package com.selvavik.hotel.webhacker;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class TypeUtils {

	/**
	 * A hotel group is the three-digit form of a brand id (the first three characters of its
	 * hotels' ids, the "rule" of its orders and the "brandType" of its cards), e.g. "003" is
	 * {@link Constants#JJZX}. Anything that is not a positive number gives -1.
	 */
	public static int hotelGroupTotype(String hotelGroup) {
		int type = StringToInt(hotelGroup);
		return type > 0 ? type : -1;
	}

	/**
	 * The inverse of hotelGroupTotype: 3 gives "003", 1000 gives "1000". Null for a type below 1.
	 */
	public static String typeToHotelGroup(int type) {
		if (type < 1) {
			return null;
		}
		String group = String.valueOf(type);
		while (group.length() < 3) {
			group = "0" + group;
		}
		return group;
	}

	/**
	 * The number in s (surrounding blanks ignored), or -1 when s is empty or not a number.
	 */
	public static int StringToInt(String s) {
		if (TextUtils.isEmpty(s)) {
			return -1;
		}
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * The value of key as text, or null when there is no value.
	 */
	public static String StrFromObjMap(Map<String, ?> map, String key) {
		if (map == null || key == null) {
			return null;
		}
		Object value = map.get(key);
		return value == null ? null : value.toString();
	}

	/**
	 * The value of key as a number, or -1 when it is missing or not a number.
	 */
	public static int IntFromObjMap(Map<String, ?> map, String key) {
		Object value = map == null || key == null ? null : map.get(key);
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		return value == null ? -1 : StringToInt(value.toString());
	}

	public static List<String> arrayToArrayList(String[] array) {
		if (array == null) {
			return new ArrayList<String>();
		}
		return new ArrayList<String>(Arrays.asList(array));
	}

	/**
	 * Reads the stream to its end and closes it. A null stream gives an empty array.
	 */
	public static byte[] convertInputStreamToBytes(InputStream is) throws IOException {
		if (is == null) {
			return new byte[0];
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[4096];
			int length;
			while ((length = is.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
		} finally {
			is.close();
		}
		return out.toByteArray();
	}

	/**
	 * The stream read to its end as UTF-8 text, the stream closed.
	 */
	public static String convertInputStreamToString(InputStream is) throws IOException {
		return new String(convertInputStreamToBytes(is), "UTF-8");
	}
}
