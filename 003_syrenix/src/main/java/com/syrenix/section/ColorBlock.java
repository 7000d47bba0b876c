/*
 * A format element that keeps an offset, a scale and a color in its shared attributes, and uses
 * gray as the color when none is set. The public constructor gives parameter 67108867 flag bit 32
 * and the value 1. The copy constructor leaves all state to Area. The attribute object that
 * newAttributes builds is what supplies the gray default.
 */
package com.syrenix.section;

import com.syrenix.util.ArrayUtil;

import java.awt.Color;

public class ColorBlock extends Area {
  public ColorBlock() {
    // The cast assumes the format holds item 67108867 as a ParamValue.
    ParamValue pv = (ParamValue)format.findItemById(67108867);
    pv.setFlagBit(32, true);
    pv.setValue(ArrayUtil.toInteger(1));
  }

  private ColorBlock(ColorBlock original) {
    super(original);
  }


  public int getOffset() {
    return format.getIntAt(268435457);
  }

  public float getScale() {
    return format.getFloatAt(268435458);
  }

  public Color getColor() {
    return format.getColorAt(268435459);
  }



  @Override
  public int getTypeIndex() { return 7; }

  @Override
  public SectionElement copy() {
    return new ColorBlock(this);
  }

  @Override
  public int[] slotTypesFor(int depth) { return NodeKinds.COLOR_BLOCK_SLOTS; }


  @Override
  protected ElementAttributes newAttributes() {
    return new ColorBlockProps(this);
  }

  /** ------------------------------------------------------------------------
   *              Format attributes of a color block.
   */
  private static final class ColorBlockProps extends AreaProps {
    public ColorBlockProps(ColorBlock owner) {
      super(owner);
    }
    protected ColorBlockProps(ColorBlock source, ColorBlockProps prototype) {
      super(source, prototype);
    }

    @Override
    public Object copyFor(ItemIterator newOwner) {
      return new ColorBlockProps((ColorBlock)newOwner, this);
    }


    @Override
    public boolean hasScopeDefault(int qid) {
      // Only id 268435459, the one getColor reads, gets a scope default here. The matching
      // getScopeValue returns gray for it, and every other id goes to AreaProps.
      if (qid == 268435459) {
        return true;
      }
      return super.hasScopeDefault(qid);
    }

    @Override
    public Object getScopeValue(int qid) {
      if (qid == 268435459) {
        return Color.gray;
      }
      return super.getScopeValue(qid);
    }
  }
}
