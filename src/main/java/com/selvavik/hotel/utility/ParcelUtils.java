package com.selvavik.hotel.utility;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ParcelUtils {

	/**
	 * 向包中写入对象
	 * @param out
	 * @param obj
	 * @param flags
	 */
	public static void writeObjToParcel(Parcel out, Parcelable obj, int flags) {
		if (obj != null) {
			// A 1/0 marker goes before the value so that null survives the round trip. Reads must
			// mirror the writes in the same order.
			out.writeInt(1);
			out.writeParcelable(obj, flags);
		} else {
			out.writeInt(0);
		}
	}

	/**
	 * 包中读出对象
	 * @param in
	 * @return
	 */
	public static Parcelable readObjFromParcel(Parcel in, ClassLoader classLoader) {
		Parcelable obj = null;
		// Any marker other than 1 reads as null, and in that case nothing more is consumed from
		// the parcel.
		if (in.readInt() == 1) {
			obj = in.readParcelable(classLoader);
		}
		return obj;
	}

	/**
	 * 向包中写入String
	 * @param out
	 * @param str
	 */
	public static void writeStringToParcel(Parcel out, String str) {
		if (str != null) {
			out.writeInt(1);
			out.writeString(str);
		} else {
			out.writeInt(0);
		}
	}

	/**
	 * 包中读出String
	 * @param in
	 * @return
	 */
	public static String readStringFromParcel(Parcel in) {
		String str = null;
		if (in.readInt() == 1) {
			str = in.readString();
		}
		return str;
	}
	
	/**
	 * 向包中写入Serializable对象
	 * @param dest
	 * @param src
	 */
	public static void writeSerializable(Parcel dest, Serializable src) {
		
		if(src != null) {
			
			dest.writeInt(1);
			dest.writeSerializable(src);
			
		} else {
			dest.writeInt(0);
		}
	}
	
	/**
	 * 包中读出Serializable对象
	 * @param src
	 * @return
	 */
	public static Serializable readSerializable(Parcel src) {
		
		Serializable object = null;
		
		if (src.readInt() == 1) {
			object = src.readSerializable();
		}
		
		return object;
	}
}
