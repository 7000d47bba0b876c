package com.syrenix.element;

import com.syrenix.util.Messages;
import com.syrenix.model.TypedValueScope;

/**
 * Mutable insets (margins or paddings) in float units. The property key arrays they are read
 * from list left, right, top, bottom, in that order (see StyleConstants). SHARED and DEFAULT are
 * shared, non-final instances; a caller that changes them must use them only within one call.
 */
public final class Bounds {

  public float left;
  public float right;
  public float top;
  public float bottom;

  static public Bounds SHARED = new Bounds();

  static public Bounds DEFAULT = new Bounds();

  public Bounds(){
  }

  public Bounds(float left, float right, float top, float bottom){
    this.left = left;
    this.right = right;
    this.top = top;
    this.bottom = bottom;
  }

  /**
   * Copies the four values of another instance.
   */
  public void set(Bounds other){
    left = other.left;
    right = other.right;
    top = other.top;
    bottom = other.bottom;
  }

  /**
   * The four values in key order: left, right, top, bottom.
   */
  /**
   * Sets the top and bottom insets to the given padding.
   */
  public void copyFrom(float padding){
    top = padding;
    bottom = padding;
  }

  public float[] getValues(){
    return new float[] {left, right, top, bottom};
  }

  public boolean equals(Object o) {
    if (o instanceof Bounds){
      Bounds other = (Bounds) o;
      return other.left == left && other.right == right
          && other.top == top && other.bottom == bottom;
    }
    return false;
  }

  public String toString() {
    return Messages.format("l=%1%, r=%2%, t=%3%, b=%4%",
      Messages.formatNumber(left), Messages.formatNumber(right),
      Messages.formatNumber(top), Messages.formatNumber(bottom));
  }

  // ---

  public boolean isEmpty(){
    return left == 0 && right == 0 && top == 0 && bottom == 0;
  }

  /**
   * keys needs four entries: left, right, top, bottom.
   */
  public void loadFrom(TypedValueScope set, int[] keys){
    left = set.getFloat(keys[0]);
    right = set.getFloat(keys[1]);
    top = set.getFloat(keys[2]);
    bottom = set.getFloat(keys[3]);
  }

  public static Bounds of(TypedValueScope set, int[] keys){
    Bounds obj = new Bounds();
    obj.loadFrom(set, keys);
    return obj;
  }

  /**
   * True when the set holds these insets under the given keys.
   */
  public boolean matches(TypedValueScope set, int[] keys){
    return set.getFloat(keys[0]) == left && set.getFloat(keys[1]) == right
        && set.getFloat(keys[2]) == top && set.getFloat(keys[3]) == bottom;
  }

  /**
   * For landscape pages: the left and right insets trade places with top and bottom.
   */
  public void swapDimensions(){
    float v;
    v = left;
    left = top;
    top = v;
    v = right;
    right = bottom;
    bottom = v;
  }
}
