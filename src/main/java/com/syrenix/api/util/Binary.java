package com.syrenix.api.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.util.Base64;

/**
 * A block of binary data (for example an image) as a FlexQuery value.
 */
public final class Binary {

	private final byte[] bytes;

	public Binary(byte[] bytes) {
		this.bytes = bytes;
	}

	public byte[] getBytes() {
		return bytes;
	}

	public int size() {
		return bytes != null ? bytes.length : 0;
	}

	/**
	 * Decodes Base64 text; whitespace between the characters is ignored.
	 */
	public static Binary parseBase64(String text) throws ParseException {
		try {
			return new Binary(Base64.getMimeDecoder().decode(text.trim()));
		} catch (IllegalArgumentException e) {
			throw new ParseException(e.getMessage(), 0);
		}
	}

	/**
	 * Decodes hexadecimal text, two digits per byte; whitespace is ignored.
	 */
	public static Binary parseHex(String text) throws ParseException {
		StringBuffer digits = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (!Character.isWhitespace(c)) digits.append(c);
		}
		if (digits.length() % 2 != 0)
			throw new ParseException("Odd number of hexadecimal digits", digits.length());
		byte[] data = new byte[digits.length() / 2];
		for (int i = 0; i < data.length; i++) {
			int hi = Character.digit(digits.charAt(2 * i), 16);
			int lo = Character.digit(digits.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0)
				throw new ParseException("Invalid hexadecimal digit", 2 * i);
			data[i] = (byte) ((hi << 4) | lo);
		}
		return new Binary(data);
	}

	/**
	 * Writes the data to the named file.
	 */
	public void store(String fileName) throws IOException {
		FileOutputStream out = new FileOutputStream(fileName);
		try {
			if (bytes != null) out.write(bytes);
		} finally {
			out.close();
		}
	}
}
