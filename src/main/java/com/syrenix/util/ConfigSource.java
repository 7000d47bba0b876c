package com.syrenix.util;

/**
 * A product whose licence entry the engine resolves (the engine itself is one).
 */
public interface ConfigSource {
	public int getProductId();
	public String getProductName();
	public String getVendorName();
	public String getDisplayName();
}
