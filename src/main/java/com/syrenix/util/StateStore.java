package com.syrenix.util;

import java.util.Collection;
import java.util.HashMap;

/**
 * A bag of values under int keys, with typed getters. A key that holds no value reads as null,
 * 0 or false.
 */
public final class StateStore
{
  private final HashMap map = new HashMap();

  public StateStore() {
  }

  public void put(int key, Object value) {
    map.put(Integer.valueOf(key), value);
  }

  public void put(int key, int value) {
    put(key, Integer.valueOf(value));
  }

  public void put(int key, boolean value) {
    put(key, Boolean.valueOf(value));
  }

  public void putString(int key, String value) {
    put(key, value);
  }

  public void putObject(int key, Object value) {
    put(key, value);
  }

  /**
   * Adds the key alone, as to a set of keys.
   */
  public void add(int key) {
    put(key, Boolean.TRUE);
  }

  public Object get(int key) {
    return map.get(Integer.valueOf(key));
  }

  public String getString(int key) {
    Object value = get(key);
    return (value != null) ? value.toString() : null;
  }

  public int getInt(int key) {
    Object value = get(key);
    return (value != null) ? ((Number) value).intValue() : 0;
  }

  public boolean getBoolean(int key) {
    Object value = get(key);
    return (value != null) && ((Boolean) value).booleanValue();
  }

  public boolean contains(int key) {
    return map.containsKey(Integer.valueOf(key));
  }

  public Object remove(int key) {
    return map.remove(Integer.valueOf(key));
  }

  public Collection values() {
    return map.values();
  }

  public int size() {
    return map.size();
  }

  public boolean isEmpty() {
    return map.isEmpty();
  }

  public void clear() {
    map.clear();
  }
}
