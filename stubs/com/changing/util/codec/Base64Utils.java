/*
 * Stand-in for the maker's codec library, which no registry serves: only the members that
 * CGKMSFacade calls. java.util.Base64 does the work.
 */
package com.changing.util.codec;

import java.util.Base64;

public class Base64Utils {

	public static String encode(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}
}
