/*
 * Base for sections that carry a name, a break level, an output expression and a collapsed flag
 * inside a GroupElement parent. The format kind comes from a stored style slot, checked against
 * the slot types the subclass allows for the owner's depth. getValue, isEnabled, isEnabledAnywhere
 * and hasDefault use that kind to send each id either to the SectionElement lookup or to the
 * format. The nested SectionProps supplies scope defaults and computed values keyed on the same
 * kind. Sections under a RootIterator are indexed by name there and never keep a break level.
 */
package com.syrenix.section;

import com.syrenix.api.template.TemplateException;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.LengthUnit;
import com.syrenix.util.Messages;
import com.syrenix.util.model.ValueSlot;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;

/**
 * The base class of the stock sections.
 */
public abstract class StockSection extends SectionElement implements ElementType {
  /**
   * Null until setParent runs. The copy constructor does not copy it, so copies start detached,
   * yet detach, moveTo, insertAfter and indexInParent all dereference it.
   */
  protected GroupElement parent      = null;
  private String name                = Messages.EMPTY;
  private int breakLevel             = 0;
  private String outputExpr          = Messages.EMPTY;
  private boolean collapsed        = false;


  public StockSection() {
    // SectionProps.styleProp stays null until its finishInit runs, and getFormatKind and
    // resetInvalidValue both read it.
    format = new SectionProps(this);
  }

  protected StockSection(StockSection original) {
    super(original);
    name = original.name;
    breakLevel = original.breakLevel;
    outputExpr = original.outputExpr;
    collapsed = original.collapsed;
  }


  public void detach() {
    parent.remove(this);

    // Only sections under a RootIterator mark the document dirty.
    if (isInTable()) getDocument().markDirty(); 
  }

  public int indexInParent() {
    return parent.indexOf(this);
  }

  public void moveTo(int destIndex) {
    // destIndex is applied after this section has been removed, so it counts positions without it.
    // If remove returns false, nothing is inserted.
    if (parent.remove(this)) {
      parent.insertAt(destIndex, this);
    }
  }

  public void insertAfter(StockSection aSibling) {
    parent.insertAt(parent.indexOf(this) + 1, aSibling);
  }

  public boolean isInTable() {
    return parent instanceof RootIterator;
  }

  public String getName() { return name; }

  public void setName(String newName) {
    // Renaming to the same name does nothing. Under a RootIterator the namedSections map drops the
    // old key and maps the new one to this section, overwriting any entry already under it, and
    // the document is marked dirty. Elsewhere only the field changes.
    if (!name.equals(newName)) {
      if (parent instanceof RootIterator) {
        HashMap m = ((RootIterator)parent).namedSections;
        m.remove(name);
        m.put(newName, this);
        name = newName;
        getDocument().markDirty();
      }
      else
        name = newName;
    }
  }


  public final boolean hasBreak() { return breakLevel != 0; }

  public final int getBreakLevel() { return breakLevel; }

  public final void setBreakLevel(int aBreakLevel) {
    // Sections under a RootIterator ignore break levels. setParent also resets the level to 0 when
    // such a parent is set.
    if (!(parent instanceof RootIterator)) breakLevel = aBreakLevel;
  }

  public final String getOutputExpr() { return outputExpr; }

  public final void setOutputExpr(String s) {
    // Null becomes empty and other values are trimmed, so a blank expression is stored as empty
    // and writeProperties skips it.
    outputExpr = s != null ? s.trim() : Messages.EMPTY;
  }


  boolean isHidden2() {
    return false;
  }


  public abstract int getKind();

  public boolean isOptional() { return collapsed; }

  public void setOptional(boolean optional) { collapsed = optional; }

  /* ------------------------------------------------------------------------
   *                    implementations of ElementType
   */

  public ElementType getParent() {
    return parent;
  }

  public Enumeration getChildren() {
    return ArrayUtil.EMPTY_ENUMERATION; 
  }

  public boolean accepts(ElementType type) {
    return false;
  }


  @Override
  public Object clone() {
    return copy();
  }

  @Override
  public Object getValue(int id) {
    // The group bits (mask 0x7f000000) choose the source. Groups 50331648 and 67108864 use the
    // SectionElement lookup only for kinds 17 and 18. Group 100663296 uses the format only for
    // kind 4, group 150994944 uses the format only for kinds 5 and 6, and every other group uses
    // the format. For example, id 100663297 on a kind-5 section is answered by super.getValue.
    // isEnabled, isEnabledAnywhere and hasDefault repeat this routing and must change with it.
    switch (id & 0x7f000000) {
      case 50331648:
      case 67108864:
        switch (getFormatKind()) {
          case 17:
          case 18:
            return super.getValue(id);

          default:
            return format.getValue(id);
        }

      case 100663296:
        if (getFormatKind() != 4) {
          return super.getValue(id);
        }
        return format.getValue(id);

      case 150994944:
        switch (getFormatKind()) {
          case 5:
          case 6:
            return format.getValue(id);

          default:
            return super.getValue(id);
        }

      default:
        return format.getValue(id);
    }
  }

  @Override
  public boolean isEnabled(int id) {
    switch (id & 0x7f000000) {
      case 50331648:
      case 67108864:
        switch (getFormatKind()) {
          case 17:
          case 18:
            return super.isEnabled(id);

          default:
            return format.isEnabled(id);
        }

      case 100663296:
        if (getFormatKind() != 4) {
          return super.isEnabled(id);
        }
        return format.isEnabled(id);


      case 150994944:
        switch (getFormatKind()) {
          case 5:
          case 6:
            return format.isEnabled(id);

          default:
            return super.isEnabled(id);
        }

      default:
        return format.isEnabled(id);
    }
  }



  @Override
  public boolean isEnabledAnywhere(int id) {
    switch (id & 0x7f000000) {
      case 50331648:
      case 67108864:
        switch (getFormatKind()) {
          case 17:
          case 18:
            return super.isEnabledAnywhere(id);

          default:
            return format.isEnabledAnywhere(id);
        }


      case 100663296:
        if (getFormatKind() != 4) {
          return super.isEnabledAnywhere(id);
        }
        return format.isEnabledAnywhere(id);


      case 150994944:
        switch (getFormatKind()) {
          case 5:
          case 6:
            return format.isEnabledAnywhere(id);

          default:
            return super.isEnabledAnywhere(id);
        }

      default:
        return format.isEnabledAnywhere(id);
    }

  }



  @Override
  public boolean hasDefault(int id) {
    switch (id & 0x7f000000) {
      case 50331648:
      case 67108864:
        switch (getFormatKind()) {
          case 17:
          case 18:
            return super.hasDefault(id);

          default:
            return format.hasDefault(id);
        }

      case 100663296:
        if (getFormatKind() != 4) {
          return super.hasDefault(id);
        }
        return format.hasDefault(id);

      case 150994944:
        switch (getFormatKind()) {
          case 5:
          case 6:
            return format.hasDefault(id);

          default:
            return super.hasDefault(id);
        }

      default:
        return format.hasDefault(id);
    }
  }


  @Override
  public int getDepth() {
    // Kinds 3 and 18 map to depth 8 and kind 16 maps to depth 2. Any other kind is its own depth,
    // so kind 5 gives 5.
    int fk = getFormatKind();

    switch (fk) {
      case 3:
      case 18:
        return 8;

      case 16:
        return 2;

      default:
        return fk;
    }
  }



  @Override
  public String getLocationInfo() {
    // Only table sections name themselves here, followed by the owner's location on the next line,
    // so owner must be non-null on that path.
    return isInTable() ? Messages.format("at Stock Section '%1%'\n%2%", name, owner.getLocationInfo())
        : super.getLocationInfo();
  }


  @Override
  public abstract int getTypeIndex();
  @Override
  public abstract SectionElement copy();


  @Override
  public GroupNode getGroupParent() { return parent; }

  @Override
  public void setParent(GroupNode newParent) {
    // The cast throws ClassCastException for a GroupNode that is not a GroupElement. The scope is
    // updated before the stored style is checked against the slot types. The break level is
    // assigned directly because setBreakLevel refuses changes once the parent is a RootIterator.
    parent = (GroupElement)newParent;
    updateScope(newParent);
    resetInvalidValue();
    if (newParent instanceof RootIterator) breakLevel = 0;
  }



  @Override
  public int getOwnerDepth() {
    // Without an owner the depth defaults to 2, so slot types and the format kind stay defined for
    // a detached section.
    return owner != null ? owner.getDepth() : 2;
  }


  @Override
  public abstract int[] slotTypesFor(int depth);

  private int[] getSlotTypes() {
    return slotTypesFor(getOwnerDepth());
  }

  @Override
  public int getFormatKind() {
    // A stored style counts only if it is among the slot types for the owner's depth; otherwise,
    // or when unset, the first slot type is used. A valid 5 turns into 6 when the format int at
    // 150994945 is 2, even if 6 is not listed. Example: with slot types {4, 5}, a stored 5 and
    // that int at 2 give 6, while a stored 9 gives 4.
    int[] slotTypes = getSlotTypes();
    ValueSlot si = ((SectionProps)format).styleProp;
    int statedStyle;

    if (si.isSet()) {
      statedStyle = ((Integer)si.getValue()).intValue();
      if (ArrayUtil.indexOf(slotTypes, statedStyle) >= 0) {
        if (statedStyle == 5 && format.getIntAt(150994945) == 2) {
          statedStyle = 6;
        }
      }
      else {
        statedStyle = slotTypes[0];
      }
    }
    else {
      statedStyle = slotTypes[0];
    }

    return statedStyle;
  }

  @Override
  public void resetInvalidValue() {
   // Clears a stored style the current owner depth no longer allows, so getFormatKind falls back
   // to the first slot type.
   ValueSlot si = ((SectionProps)format).styleProp;
    if (si.isSet()) {
      int style = ((Integer)si.getValue()).intValue();
      if (ArrayUtil.indexOf(getSlotTypes(), style) < 0) {
        si.clear();
      }
    }
  }

  public void setStyle(HashMap m) {
    dispatchEvent(5, new Object[] { m });
  }


  @Override
  public boolean readProperty(int tokenId, ParamLoader ds) throws TemplateException, IOException {
    // Each recognized token consumes its value and returns true, and other tokens go to
    // SectionElement. The break level goes through setBreakLevel, so it is dropped when the parent
    // is already a RootIterator.
    switch (tokenId) {
      case -1180263158:
        name = ds.readString();
        return true;

      case -482594824:
        setBreakLevel(ds.readInt(TemplateConstants.EXECUTION_CONDITIONS));
        return true;

      case -1959401453:
        outputExpr = ds.readString();
        return true;

      case 371810871:
        collapsed = ds.readBoolean();
        return true;

    }
    return super.readProperty(tokenId, ds);
  }


  @Override
  protected void writeProperties(AttrWriter ds) {
    // Table sections write their name before the inherited attributes and never write a break
    // level or an output expression. Other sections write those two after the inherited
    // attributes, and only when they are set. COLLAPSED is written only when true, which matches
    // the false it starts with.
    if (isInTable()) {
      ds.writeAttr(name, "SS_NAME");
      super.writeProperties(ds);

    }
    else {
      super.writeProperties(ds);
      if (breakLevel != 0) {
        ds.writeAttr(breakLevel, TemplateConstants.EXECUTION_CONDITIONS, "BREAK_PARENT_BLOCK");
      }
      if (outputExpr.length() > 0) {
        ds.writeAttr(outputExpr, "ON_OUTPUT_EXPR");
      }
    }


    if (collapsed) {
      ds.writeAttr(collapsed, "COLLAPSED");
    }
  }


  /* -------------------------------------------------------------------------
   * Format attributes of a stock section.
   */
  private static final class SectionProps extends ElementAttributes {
    /**
     * Used to read the owner's format kind, depths and document. The copy constructor points it at
     * the new owner, not the prototype's owner.
     */
    private StockSection section;
    ValueSlot styleProp;

    public SectionProps(StockSection section) {
      super(ElementFlags.SECTION_FLAGS, ElementFlags.STOCK_SECTION_FLAGS);
      this.section = section;
    }

    protected SectionProps(StockSection source, SectionProps prototype) {
      super(prototype);
      section = source;
    }

    @Override
    protected void finishInit() {
      super.finishInit();
      styleProp = findItemById(1929379840);
    }

    @Override
    public Object copyFor(ItemIterator newOwner) {
      return new SectionProps((StockSection)newOwner, this);
    }


    @Override
    public boolean hasScopeDefault(int qid) {
      // Every branch must agree with getScopeValue, which returns the default reported here. For
      // kind 4, group 50331648 comes from the page defaults and group 67108864 from the
      // group-50331648 scope. In subgroup 69206016, an id with any of bits 0xf00 set defaults to
      // the id with those bits cleared, when that id is enabled; for example 0x4200105 follows
      // 0x4200005.
      switch (qid & 0x7f000000) {
        case 50331648:
          if (section.getFormatKind() == 4) return true;
          break;

        case 67108864:
          if ((qid & 0x7ff00000) == 69206016 && (qid & 0xf00) != 0 && isEnabled(qid & ~0xf00)) {
            return true;
          }
          if (section.getFormatKind() == 4) {
            return findScope(50331648).hasDefault(qid);
          }
          break;

        case 100663296:
          if (section.getFormatKind() == 4) {
            // For kind 4 only the listed ids of subgroup 101711872 and the 0xf00 variants of
            // subgroup 103809024 have defaults. 101724161 always has one, while 101720066/7 and
            // 101724162/3 depend on whether their base id is enabled.
            switch (qid & 0x7ff00000) {
              case 101711872:
                switch (qid) {
                  case 101720066:
                  case 101720067:
                    return isEnabled(101720065);

                  case 101724161:
                    return true;

                  case 101724162:
                  case 101724163:
                    return isEnabled(101724161);

                  default:
                    return false;
                }

              case 103809024:
                return (qid & 0xf00) != 0;
            }
            return false;
          }
          break;

        case 117440512:
          // For kind 4, four subgroups fall back to ids in group 100663296. The mask keeps bit 31
          // and the low 20 bits, and the OR sets the new subgroup, so 0x7200005 becomes 0x6100005.
          // Other kinds get a default only in subgroup 121634816, when bits 0xf00 are set and the
          // cleared id is enabled.
          if (section.getFormatKind() == 4) {
            switch (qid & 0x7ff00000) {
              case 119537664:
                return hasDefault((0x800fffff & qid) | 0x6100000);
              case 120586240:
                return hasDefault((0x800fffff & qid) | 0x6200000);
              case 121634816:
                return hasDefault((0x800fffff & qid) | 0x6300000);
              case 122683392:
                return hasDefault((0x800fffff & qid) | 0x6500000);

              default:
                return false;
            }
          }
          else if ((qid & 0x7ff00000) == 121634816) {
            if (((qid & 0xf00) != 0) && isEnabled(qid & ~0xf00)) {
              return true;
            }
          }
          break;

        case 167772160:
          // Kind 5 sends this subgroup to the same low bits under 0x9310000, so 0xA100003 maps to
          // 0x9310003.
          if ((qid & 0x7ff00000) == 168820736) {
            if (section.getFormatKind() == 5) {
              return hasDefault((0x800fffff & qid) | 0x9310000);
            }
          }
          break;

        // The style slot always has a default, the first slot type for the owner depth, which
        // matches the fallback in getFormatKind.
        case 1929379840:
          return true;

      }
      return super.hasScopeDefault(qid);
    }



    @Override
    public Object getScopeValue(int qid) {
      switch (qid & 0x7f000000) {
        case 50331648:
          if (section.getFormatKind() == 4) {
            return section.getDocument().getSettings().getPageDefaults();
          }
          break;

        case 67108864:
          if ((qid & 0x7ff00000) == 69206016 && ((qid & 0xf00) != 0)) {
            int vid = qid & ~0xf00;
            if (isEnabled(vid)) {
              return getValue(vid);
            }
          }
          if (section.getFormatKind() == 4) {
            return findScope(50331648).getValue(qid);
          }
          break;

        case 100663296:
          if (section.getFormatKind() == 4) {
            switch (qid & 0x7ff00000) {
              case 101711872:
                switch (qid) {
                  case 101720066:
                  case 101720067:
                    return getValue(101720065);

                  case 101724161: {
                    // Two points converted into the document's measure unit and rounded by it.
                    // 101724162 and 101724163 reuse this value through getValue(101724161).
                    LengthUnit unit = section.getDocument().getMeasureUnit();
                    return new Float(unit.roundValue(unit.fromPoints(2.0F)));
                  }

                  case 101724162:
                  case 101724163:
                    return getValue(101724161);

                  default:
                    return null;
                }

              case 103809024:
                if ((qid & 0xf00) != 0) {
                  return getValue(qid & ~0xf00);
                }
                break;
            }
            // Reached for unlisted kind-4 ids in this group, including subgroup-103809024 ids
            // without 0xf00 bits, which break out of the inner switch.
            return null;
          }
          break;

        case 117440512:
          if (section.getFormatKind() == 4) {
            switch (qid & 0x7ff00000) {
              case 119537664:
                return getValue((0x800fffff & qid) | 0x6100000);
              case 120586240:
                return getValue((0x800fffff & qid) | 0x6200000);
              case 121634816:
                return getValue((0x800fffff & qid) | 0x6300000);
              case 122683392:
                return getValue((0x800fffff & qid) | 0x6500000);

              default:
                return null;
            }
          }
          else if ((qid & 0x7ff00000) == 121634816) {
            if (((qid & 0xf00) != 0)) {
              int vid = qid & ~0xf00;
              if (isEnabled(vid)) {
                return getValue(vid);
              }
            }
          }
          break;

        case 167772160:
          if ((qid & 0x7ff00000) == 168820736) {
            if (section.getFormatKind() == 5) {
              return getValue((0x800fffff & qid) | 0x9310000);
            }
          }
          break;

        case 1929379840:
          return ArrayUtil.toInteger(section.getSlotTypes()[0]);

      }
      return super.getScopeValue(qid);
    }



    @Override
    public boolean isEnabledAnywhere(int qid) {
      // For kind 4, group 117440512 is never enabled anywhere. In subgroup 121634816, four ids
      // count as enabled when 121634817 or their own partner id is enabled. Two of those four are
      // ruled out first when 121636097 is enabled. Everything else goes to the base class.
      if ((qid & 0x7f000000) == 117440512) {
        if (section.getFormatKind() == 4) return false;

        if ((qid & 0x7ff00000) == 121634816) {
          boolean enabled = isEnabled(121634817);
          switch (qid) {
            case 121635072:
              if (enabled || isEnabled(121635073)) return true;
              break;

            case 121635328:
              if (enabled || isEnabled(121635329)) return true;
              break;

            case 121639680:
              if (isEnabled(121636097)) return false;
              if (enabled || isEnabled(121635585)) return true;
              break;

            case 121639936:
              if (isEnabled(121636097)) return false;
              if (enabled || isEnabled(121635841)) return true;
              break;

          }
        }
      }
      return super.isEnabledAnywhere(qid);
    }





    @Override
    protected Object getRawValue(int id) {
      // Format kind, owner depth and depth are computed from the section rather than stored. Any
      // other id has no raw value.
      switch (id) {
        case 1879048192:
          return ArrayUtil.toInteger(section.getFormatKind());

        case 1895825408:
          return ArrayUtil.toInteger(section.getOwnerDepth());

        case 1912602624:
          return ArrayUtil.toInteger(section.getDepth());
      }
      return null;
    }



    @Override
    public int[] getIndexes(ValueSlot key) {
      // The style slot offers only the slot types for the owner depth. Key 152043521 uses the
      // alternate delimiter indexes when the format int at 150994945 is 1.
      switch (key.getKey()) {
        case 1929379840:
          return section.slotTypesFor(section.getOwnerDepth());

        case 152043521:
          return getIntAt(150994945) == 1
              ? DelimiterNames.ALTERNATE_INDEXES : DelimiterNames.DEFAULT_INDEXES;
      }
      return super.getIndexes(key);
    }
  }
}
