/*
 * Checks that getErrMsg picks the text by language index, 0 for Chinese and LANG for English, and
 * falls back to "no message", with a leading space for an unknown code.
 */
package com.fenmedor.ss.stub;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ServerErrorCodeTest {

	@Test
	public void givesTextByCodeAndLanguage() {
		assertEquals("無效的使用者帳號或密碼", ServerErrorCode.getErrMsg(ServerErrorCode.SERVER_RTN_INVALID_USER_OR_PASS, 0));
		assertEquals("Invalid account or password", ServerErrorCode.getErrMsg(ServerErrorCode.SERVER_RTN_INVALID_USER_OR_PASS, ServerErrorCode.LANG));
		assertEquals(" no message", ServerErrorCode.getErrMsg(12345, 1));
		assertEquals("no message", ServerErrorCode.getErrMsg(ServerErrorCode.SERVER_RTN_INVALID_USER_OR_PASS, 2));
	}
}
