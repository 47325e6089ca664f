/*
 * Pins down the request encoding shared by CGStubUtils and FSStubUtils. Each value becomes
 * "&name=value", form-encoded. Bytes and charset-tagged text go as Base64 in lines of 64
 * characters, each line ending in a newline. Decoding throws on characters outside the alphabet
 * but returns null for misplaced padding. Most asserts run against both classes, which keeps them
 * in step.
 */
package com.fenmedor.ss.stub;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.Base64;
import java.util.Hashtable;
import java.util.Iterator;

import org.junit.Test;

/** The request rules of CGStubUtils and FSStubUtils. */
public class StubUtilsTest {

	@Test
	public void encodesValuesForTheUrl() {
		// Values are form-encoded: a space becomes +, & becomes %26 and = becomes %3D. A null
		// string gives an empty value.
		assertEquals("&data=a+b%26c%3D", CGStubUtils.checkURLValue("data", "a b&c="));
		assertEquals("&data=", CGStubUtils.checkURLValue("data", (String) null));
		assertEquals("&flag=1024", CGStubUtils.checkURLValue("flag", 1024));
		// 4294967296 is 2^32, one past the int range, so this checks that a long is written whole.
		assertEquals("&time=4294967296", CGStubUtils.checkURLValue("time", 4294967296L));
		assertEquals("&ok=true", CGStubUtils.checkURLValue("ok", true));
		// The bytes 0x4D 0x61 ("Ma") go as the Base64 TWE= plus the newline that base64_encode
		// adds, and both are then percent-encoded.
		assertEquals("&icv=TWE%3D%0A", CGStubUtils.checkURLValue("icv", new byte[] { 0x4D, 0x61 }));
		assertEquals("&icv=", CGStubUtils.checkURLValue("icv", (byte[]) null));
		assertEquals("&data=a+b%26c%3D", FSStubUtils.checkURLValue("data", "a b&c="));
		assertEquals("&icv=TWE%3D%0A", FSStubUtils.checkURLValue("icv", new byte[] { 0x4D, 0x61 }));
	}

	@Test
	public void sendsTextAsBase64OfTheGivenCharset() {
		// The text is sent as Base64 of its bytes in the named charset: Big5 A4 A4 gives pKQ=, and
		// UTF-8 E4 B8 AD gives 5Lit once zip is skipped. An unknown charset sends the text as it
		// is, and FSStubUtils does the same even for UTF-8.
		assertEquals("&data=pKQ%3D%0A", CGStubUtils.checkURLValue("data", "中", "big5"));
		assertEquals("&data=5Lit%0A", CGStubUtils.checkURLValue("data", "中", "zip,UTF-8"));
		assertEquals("&data=Ma", CGStubUtils.checkURLValue("data", "Ma", "no-such-charset"));
		assertEquals("&data=", CGStubUtils.checkURLValue("data", null, "UTF-8"));
		assertEquals("&data=Ma", FSStubUtils.checkURLValue("data", "Ma", "UTF-8"));
	}

	@Test
	public void encodesBase64InLinesOf64() {
		// 49 bytes make 68 Base64 characters (17 groups of 4), so the output is a 64-character
		// line followed by a 4-character line, each ending in a newline.
		byte[] data = new byte[49];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) (i * 37);
		String plain = Base64.getEncoder().encodeToString(data);
		String wrapped = plain.substring(0, 64) + "\n" + plain.substring(64) + "\n";
		assertEquals(wrapped, CGStubUtils.base64_encode(data));
		assertEquals(wrapped, FSStubUtils.base64_encode(data));
		assertEquals("TQ==\n", CGStubUtils.base64_encode(new byte[] { 0x4D }));
		// Empty input still gives a lone newline.
		assertEquals("\n", CGStubUtils.base64_encode(new byte[0]));
		assertArrayEquals(data, CGStubUtils.base64_decode(wrapped));
		// Decoding ignores line breaks, whether \n or \r\n.
		assertArrayEquals(data, FSStubUtils.base64_decode(wrapped.replace("\n", "\r\n")));
	}

	@Test
	public void decodesPaddingAndRejectsOtherText() {
		assertArrayEquals(new byte[] { 0x4D, 0x61 }, CGStubUtils.base64_decode("TWE="));
		assertArrayEquals(new byte[] { 0x4D }, FSStubUtils.base64_decode("TQ=="));
		// The expected bytes FB FF are what +/8= decodes to, so a space is read as +.
		assertArrayEquals(new byte[] { (byte) 0xFB, (byte) 0xFF }, CGStubUtils.base64_decode(" /8="));
		// Padding that doesn't fall at the end of a full 4-character group gives null. Characters
		// outside the standard alphabet, such as ! and the URL-safe -, throw instead.
		assertNull(CGStubUtils.base64_decode("TWFu="));
		assertNull(FSStubUtils.base64_decode("TWFuT="));
		for (String bad : new String[] { "TW!u", "TWF-" }) {
			try {
				CGStubUtils.base64_decode(bad);
				fail(bad);
			} catch (IllegalArgumentException expected) {
			}
			try {
				FSStubUtils.base64_decode(bad);
				fail(bad);
			} catch (IllegalArgumentException expected) {
			}
		}
	}

	@Test
	public void picksTheFirstCharsetThatIsNotZip() {
		// The first comma-separated entry other than zip wins, with no trimming and no check that
		// it names a charset. Null, empty text or zip alone give big5.
		assertEquals("big5", CGStubUtils.getEncoding(null));
		assertEquals("en", CGStubUtils.getEncoding("en,zip,big5"));
		assertEquals("utf-8", CGStubUtils.getEncoding("zip,utf-8"));
		assertEquals(" utf-8", FSStubUtils.getEncoding("zip, utf-8"));
		assertEquals("big5", CGStubUtils.getEncoding("zip"));
		assertEquals("big5", FSStubUtils.getEncoding(""));
	}

	@Test
	public void joinsReferencesWithFixedDelimiters() {
		// Each entry is written as key???value, and entries are joined by <\t>. The order follows
		// the Hashtable's own iteration, so the expected text is built from keySet rather than
		// written out.
		Hashtable<String, String> entry = new Hashtable<>();
		assertEquals("", CGStubUtils.getFormatReference(entry));
		entry.put("a", "x");
		assertEquals("a???x", FSStubUtils.getFormatReference(entry));
		entry.put("b", "y");
		Iterator<String> keys = entry.keySet().iterator();
		String one = keys.next(), two = keys.next();
		assertEquals(one + "???" + entry.get(one) + "<\t>" + two + "???" + entry.get(two), CGStubUtils.getFormatReference(entry));
	}
}
