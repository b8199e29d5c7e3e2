/*
 * Tests UrlParser.parse on pipe-separated links like those on the server's result pages: the first
 * field becomes "referer", the rest pair up as key and value, and a key left without a value
 * throws.
 */
package com.weldefen.wallpapers;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.MalformedParameterizedTypeException;
import java.util.Hashtable;

import org.junit.Test;

public class UrlParserTest {

	@Test
	public void readsPairsAfterTheReferer() {
		Hashtable<String, String> data = UrlParser.parse("frame|action|frames|graphicId|101", null);
		assertEquals("frame", data.get("referer"));
		assertEquals("frames", data.get("action"));
		assertEquals("101", data.get("graphicId"));
	}

	@Test(expected = MalformedParameterizedTypeException.class)
	public void aKeyWithoutAValueIsMalformed() {
		UrlParser.parse("frame|action|frames|graphicId", null);
	}
}
