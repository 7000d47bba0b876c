package com.syrenix.util;

import com.syrenix.api.util.Settings;

import java.util.Collections;
import java.util.Enumeration;

/**
 * Product and licence data of the engine.
 * <p>
 * Stand-in: the product's own texts (the licence file names and keys, the licence messages, the
 * vendor name) are hidden in the original and are not restored here; they are empty texts, as
 * many as DocumentEngine indexes. No licence can be verified here, so every licence entry read
 * from a file is rejected (error 4) and no entry is ever granted a status. With no valid licence
 * the engine falls back to its own entries, so the status stays as DocumentEngine sets it.
 */
final class ProductData {
	static final Enumeration EMPTY_ENUMERATION = Collections.enumeration(Collections.EMPTY_LIST);

	private static final int MESSAGE_KEY_COUNT = 31;
	private static final String DEFAULT_NAME = "SyreNix/XML SDK";

	private ProductData() {
	}

	static String[] getMessageKeys() {
		String[] keys = new String[MESSAGE_KEY_COUNT];
		for(int i = 0; i < keys.length; i++) {
			keys[i] = Messages.EMPTY;
		}
		return keys;
	}

	static String vendorName() {
		return Messages.EMPTY;
	}

	static String defaultName() {
		return DEFAULT_NAME;
	}

	static String displayNameOf(String productName, int flags) {
		return productName;
	}

	static String helpMessage() {
		return Messages.EMPTY;
	}

	static int idOf(String entryName) {
		return entryName.hashCode();
	}

	static boolean isSameValue(String value1, String value2) {
		return value1.trim().equalsIgnoreCase(value2.trim());
	}

	/**
	 * Reads the entry under prefix; it is rejected, see the class comment.
	 */
	static StateStore readEntry(Settings config, String prefix) {
		return rejectedEntry(prefix);
	}

	/**
	 * Reads the entry that makes up the whole file; it is rejected, see the class comment.
	 */
	static StateStore readEntry(Settings config, String[] keys) {
		return rejectedEntry(Messages.EMPTY);
	}

	private static StateStore rejectedEntry(String name) {
		StateStore entry = new StateStore();
		entry.put(1752961658, name);
		entry.put(-1349790145, 4);
		return entry;
	}

	/**
	 * Entries get nothing derived from a licence: none is verified here.
	 */
	static void initEntry(StateStore entry, DocumentEngine engine) {
	}
}
