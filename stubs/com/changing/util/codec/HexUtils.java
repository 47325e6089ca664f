/*
 * Stand-in for the maker's codec library, which no registry serves: only the members that
 * CGKMSFacade calls. Turns a hex string into its bytes.
 */
package com.changing.util.codec;

public class HexUtils {

	public static byte[] decodeHexString(String hex) throws DecoderException {
		if (hex.length() % 2 != 0)
			throw new DecoderException("Odd number of hex digits: " + hex.length());
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			int high = Character.digit(hex.charAt(2 * i), 16);
			int low = Character.digit(hex.charAt(2 * i + 1), 16);
			if (high < 0 || low < 0)
				throw new DecoderException("Illegal hex digit near index " + 2 * i);
			data[i] = (byte) (high << 4 | low);
		}
		return data;
	}
}
