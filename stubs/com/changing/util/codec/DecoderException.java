/*
 * Stand-in for the maker's codec library, which no registry serves: only the members that
 * CGKMSFacade calls. Thrown when text cannot be decoded.
 */
package com.changing.util.codec;

public class DecoderException extends Exception {

	private static final long serialVersionUID = 1L;

	public DecoderException(String message) {
		super(message);
	}
}
