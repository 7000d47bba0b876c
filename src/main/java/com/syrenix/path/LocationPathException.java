package com.syrenix.path;

import com.syrenix.api.SyreNixException;

/**
 * A location path (or a list of element types) that cannot be parsed or resolved.
 */
public class LocationPathException extends SyreNixException {

	public LocationPathException(String message) {
		super(message);
	}

	public LocationPathException(String message, SyreNixException cause) {
		super(message, cause);
	}
}
