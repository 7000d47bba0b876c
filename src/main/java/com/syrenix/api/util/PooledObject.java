package com.syrenix.api.util;

/**
 * Base of the objects that are kept in a pool and reused after they are recycled.
 */
public abstract class PooledObject {
}
