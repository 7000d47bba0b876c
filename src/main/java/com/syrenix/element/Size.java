/*
 * A mutable float width and height pair with value equality, proportional resizing, padding
 * adjustment and transfer to and from id-addressed value stores. readFrom, read and writeTo use
 * ids[0] for width and ids[1] for height, so the array needs at least two entries.
 */
package com.syrenix.element;

import com.syrenix.util.Messages;
import com.syrenix.model.TypedValueScope;

public final class Size {
    
  public float width;
  public float height;

  static public Size DEFAULT = new Size();

  
  public Size(){
    height = 0;
    width = 0;
  }
  
  public Size(float width, float height){
    this.width = width;
    this.height = height;
  }

  public Size(Size source){
    width = source.width;
    height = source.height;
  }

  public boolean equals(Object o) {
    if (o instanceof Size){
      Size other = (Size) o;
      return other.width == width && other.height == height; 
    }
    return false;
  }
  
  public String toString() {
    return Messages.format("w=%1%, h=%2%", 
      Messages.formatNumber(width),
      Messages.formatNumber(height));
  }

  // ---
  
  public boolean isPositive(){
    // Zero or negative in either dimension fails this test; setWidth and setHeight apply the same
    // test before they scale.
    return width > 0 && height > 0;
  }

  // ---

  public void readFrom(TypedValueScope set, int[] ids){
    width = set.getFloat(ids[0]);
    height = set.getFloat(ids[1]);
  }

  public static Size read(TypedValueScope set, int[] ids){
    Size obj = new Size();
    obj.readFrom(set, ids);
    return obj;
  }

  public boolean writeTo(FormulaControl control, int[] ids){
    // Sets only values that differ from the control's current ones and returns true if either was
    // set, so a caller can tell when nothing changed.
    boolean changed = false;
    if (control.getFloat(ids[0]) != width){
      control.setFloatValueById(ids[0], width);
      changed = true;
    }
    if (control.getFloat(ids[1]) != height){
      control.setFloatValueById(ids[1], height);
      changed = true;
    }
    return changed;
  }

  // ---
  
  public void addSpacing(Bounds bounds){
    if (bounds != null){
      // Adds the horizontal insets to width and the vertical insets to height. A null bounds does
      // nothing, and removeSpacing reverses the change exactly.
      width += (bounds.left + bounds.right); 
      height += (bounds.top + bounds.bottom); 
    }
  }

  public void removeSpacing(Bounds bounds){
    if (bounds != null){
      width -= (bounds.left + bounds.right); 
      height -= (bounds.top + bounds.bottom); 
    }
  }

  // ---
  
  public void swapDimensions(){
    float v;
    v = width;
    width = height;
    height = v;
  }
  
  public void scale(float scale){
    width *= scale;
    height *= scale;
  }
  
  public void setWidth(float width){
    // Keeps the aspect ratio when both old dimensions are positive: 200x100 set to width 50 gives
    // height 50*100/200 = 25. Otherwise height takes the new width, which makes the size square.
    height = (this.width > 0) && (height > 0) ?
        width * height / this.width : width;
    this.width = width;
  }

  public void setHeight(float height){
    // Mirrors setWidth: 200x100 set to height 50 gives width 50*200/100 = 100, and a non-positive
    // old dimension makes the width equal the new height.
    width = (width > 0) && (this.height > 0) ?
        height * width / this.height : height;
    this.height = height;
  }
  
  public void limitWidth(float maxWidth){
    // A negative limit is raised to zero. Shrinking goes through setWidth, so height scales too:
    // 200x100 limited to 50 becomes 50x25.
    if (maxWidth < 0)
      maxWidth = 0;
    if (width > maxWidth)
      setWidth(maxWidth);
  }
  
  public void limitHeight(float maxHeight){
    if (maxHeight < 0)
      maxHeight = 0;
    if (height > maxHeight)
      setHeight(maxHeight);
  }
  
  public void limitToPercent(Size size, 
    float maxWidthPercent, 
    float maxHeightPercent)
  {
    if (size != null){
      // Percentages are out of 100 and taken from the reference size, and a non-positive percent
      // skips that axis. A reference 300 wide with 50 gives a width limit of 150.
      if (maxWidthPercent > 0)
        limitWidth(size.width * maxWidthPercent / 100);
      if (maxHeightPercent > 0)
        limitHeight(size.height * maxHeightPercent / 100);
    }
  }

}
