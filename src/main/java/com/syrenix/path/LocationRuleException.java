package com.syrenix.path;

import com.syrenix.api.SyreNixException;

/**
 * A location rule whose condition or path cannot be prepared for the generator.
 */
public class LocationRuleException extends LocationPathException {

	public LocationRuleException(String message, SyreNixException cause) {
		super(message, cause);
	}
}
