package com.syrenix.api.util;

/**
 * Describes an object for the user: its name and description.
 */
public interface Descriptor {
}
