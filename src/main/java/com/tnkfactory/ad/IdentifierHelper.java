package com.tnkfactory.ad;

import java.lang.reflect.Method;
import java.security.MessageDigest;

public class IdentifierHelper {

	// The names the identifier lookups call are hidden: these hold placeholders in their '|' separated form,
	// so no lookup finds a method.
	public static String adIdLookupNames() {
		return "-|-|-";
	}

	public static String fallbackIdLookupNames() {
		return "-|-|-|-";
	}

	// Calls the public method called name on target with args; null when target is null or the call fails.
	public static Object callMethod(Object target, String name, Object[] args) {
		if (target == null)
			return null;
		int count = args == null ? 0 : args.length;
		try {
			for (Method method : target.getClass().getMethods()) {
				if (method.getName().equals(name) && method.getParameterTypes().length == count)
					return method.invoke(target, args);
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}

	// The value derived from an identifier: its SHA-1 digest in hex.
	public static String sha1Hex(String id) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte v : MessageDigest.getInstance("SHA-1").digest(id.getBytes("UTF-8")))
				sb.append(String.format("%02x", v));
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
