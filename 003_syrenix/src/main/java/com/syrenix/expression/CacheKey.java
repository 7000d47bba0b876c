/*
 * Pairs a cache key with cacheable and persistent flags copied from CacheOptions at construction;
 * NO_KEY is one shared marker object that prints as NoKey.
 */
package com.syrenix.expression;

public final class CacheKey {
  Object key;
  boolean cacheable;
  boolean persistent;

  public static final class NoKey {
    private NoKey() {
    }

    @Override
    public String toString() {
      return "NoKey";
    }
  }

  public static final NoKey NO_KEY = new NoKey();

  CacheKey(Object key, com.syrenix.engine.expression.CacheOptions cacheOptions) {
    this.key = key;
    this.cacheable = cacheOptions.isCacheable();
    this.persistent = cacheOptions.persistent;
  }
}
