package com.syrenix.util;

import java.util.HashMap;

/**
 * Map from objects to int values; get gives -1 for a key without a value.
 */
public final class ObjectIntMap
{
  private final HashMap map;

  public ObjectIntMap()
  {
    this.map = new HashMap();
  }

  public ObjectIntMap(int capacity)
  {
    this.map = new HashMap(capacity);
  }

  public void put(Object key, int value) {
    this.map.put(key, Integer.valueOf(value));
  }

  public int get(Object key) {
    Integer value = (Integer) this.map.get(key);
    return (value != null) ? value.intValue() : -1;
  }

  public boolean containsKey(Object key) {
    return this.map.containsKey(key);
  }

  public int getSize() {
    return this.map.size();
  }

  public void clear() {
    this.map.clear();
  }
}
