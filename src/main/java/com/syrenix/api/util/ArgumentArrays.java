package com.syrenix.api.util;

/**
 * Helpers for argument arrays passed out of FlexQuery evaluation.
 */
public final class ArgumentArrays {

	private ArgumentArrays() {
	}

	/** Detaches the Detachable values so the array can be kept by the receiver. */
	public static void prepare(Object[] args) {
		Detachable.detach(args);
	}
}
