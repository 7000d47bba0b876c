package com.syrenix.element;

import com.syrenix.api.template.TemplateException;
import com.syrenix.data.AttributeEntry;
import com.syrenix.data.ElementType;
import com.syrenix.util.Messages;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Attribute iterator section ("<ATTR_ITER>"): iterates the attributes of the context element,
 * chosen by the select mode (ParamConstants.ATTR_ENUMERATED .. ATTR_CURRENT_VALUES), filtered and
 * sorted (ParamConstants.SORT_NONE, SORT_REVERSED, SORT_BY_EXPR, SORT_BY_NAME, SORT_BY_VALUE).
 */
public class SortSettings extends Picture {

   private int selectMode = 0;

   /**
    * The attribute named for the "attr-values" mode.
    */
   private String elementName = Messages.EMPTY;

   /**
    * Names of the selected attributes, in the order given.
    */
   private Vector attrNames = new Vector();

   private String filterExpr = Messages.EMPTY;

   private int sortMode = 0;

   private String sortExpr = Messages.EMPTY;

   private boolean distinct = false;

   private boolean onlyUndefined = false;

   public SortSettings()
   {}

   protected SortSettings(SortSettings src)
   {
      super(src);
      selectMode = src.selectMode;
      elementName = src.elementName;
      attrNames.addAll(src.attrNames);
      filterExpr = src.filterExpr;
      sortMode = src.sortMode;
      sortExpr = src.sortExpr;
      distinct = src.distinct;
      onlyUndefined = src.onlyUndefined;
   }

   public int getSelectMode()
   {
      return selectMode;
   }

   public String getElementName()
   {
      return elementName;
   }

   /**
    * The selected attributes of the root type, as AttributeEntry objects; names the type does
    * not know are left out.
    */
   public Vector getAttributeNames()
   {
      Vector result = new Vector();
      ElementType type = getRootRule();
      if (type != null)
      {
         for (Enumeration en = attrNames.elements(); en.hasMoreElements();)
         {
            AttributeEntry entry = type.getAttribute((String) en.nextElement());
            if (entry != null) result.add(entry);
         }
      }
      return result;
   }

   public String getFilterExpression()
   {
      return filterExpr;
   }

   public int getSortMode()
   {
      return sortMode;
   }

   public String getSortExpression()
   {
      return sortExpr;
   }

   /**
    * Attributes already iterated by an enclosing attribute iterator are skipped.
    */
   /**
    * Whether the selected list may hold less than it was sized for: repeated elements are dropped.
    */
   public boolean needsTrim()
   {
      return isDistinct();
   }

   public boolean isDistinct()
   {
      return distinct;
   }

   /**
    * Only attributes the element type does not define are iterated.
    */
   public boolean isOnlyDefined()
   {
      return onlyUndefined;
   }

   public void setSelectMode(int mode)
   {
      selectMode = mode;
   }

   public void setElementName(String name)
   {
      elementName = name != null ? name : Messages.EMPTY;
   }

   /**
    * The attribute of the root type named by getElementName, or null.
    */
   public AttributeEntry getElementAttribute()
   {
      ElementType type = getRootRule();
      return type != null ? type.getAttribute(elementName) : null;
   }

   /**
    * Selects the given attributes (AttributeEntry objects) in their order; true if the selection
    * changed.
    */
   public boolean setAttributeNames(Vector attrs)
   {
      Vector names = new Vector();
      for (Enumeration en = attrs.elements(); en.hasMoreElements();)
      {
         names.add(((AttributeEntry) en.nextElement()).getAttributeName());
      }
      if (names.equals(attrNames)) return false;
      attrNames = names;
      return true;
   }

   public void setFilterExpression(String expr)
   {
      filterExpr = expr != null ? expr : Messages.EMPTY;
   }

   public void setSortMode(int mode)
   {
      sortMode = mode;
   }

   public void setSortExpression(String expr)
   {
      sortExpr = expr != null ? expr : Messages.EMPTY;
   }

   /**
    * The reverse order is the sorting mode ParamConstants.SORT_REVERSED, which stands in for
    * SORT_NONE.
    */
   public boolean isReverseOrder()
   {
      return sortMode == ParamConstants.SORT_REVERSED;
   }

   public void setReverseOrder(boolean reverse)
   {
      if (reverse && sortMode == ParamConstants.SORT_NONE) sortMode = ParamConstants.SORT_REVERSED;
      else if (!reverse && sortMode == ParamConstants.SORT_REVERSED) sortMode = ParamConstants.SORT_NONE;
   }

   public void setDistinct(boolean distinct)
   {
      this.distinct = distinct;
   }

   public void setOnlyDefined(boolean onlyUndefined)
   {
      this.onlyUndefined = onlyUndefined;
   }

   public int getType()
   {
      return ATTRIBUTE_ITERATOR;
   }

   public int getKind()
   {
      return KIND_ATTRIBUTE_ITERATOR;
   }

   public BaseElement copy()
   {
      return new SortSettings(this);
   }

   public boolean readProperty(int code, TemplateReader tr) throws TemplateException, IOException
   {
      switch (code)
      {
         case 78726708: // SCOPE
            selectMode = tr.readEnumValue(ParamConstants.ATTR_MODE_NAMES);
            return true;

         case 2019825: // ATTR
            elementName = tr.readString();
            return true;

         case -1474683348: // ATTR_LIST
            attrNames = tr.readStringList();
            return true;

         case 2073804664: // FILTER
            filterExpr = tr.readPath();
            return true;

         case -1306599068: // SORTING
            sortMode = tr.readEnumValue(ParamConstants.SORT_MODE_NAMES);
            return true;

         case -1828337680: // SORTING_EXPR
            sortExpr = tr.readPath();
            return true;

         // Older files name the sorting mode by a flag.
         case -318399939: // SORTING_REVERSED
            if (tr.readOptionalBoolean()) sortMode = ParamConstants.SORT_REVERSED;
            return true;

         case -1852660328: // SORTING_BY_NAME
            if (tr.readOptionalBoolean()) sortMode = ParamConstants.SORT_BY_NAME;
            return true;

         case -1590507548: // SORTING_BY_VALUE
            if (tr.readOptionalBoolean()) sortMode = ParamConstants.SORT_BY_VALUE;
            return true;

         case -313257549: // EXCL_PASSED
            distinct = tr.readOptionalBoolean();
            return true;

         case -1185587601: // ONLY_UNKN
            onlyUndefined = tr.readOptionalBoolean();
            return true;
      }
      return super.readProperty(code, tr);
   }

   protected void writeProperties(TemplateWriter tw)
   {
      super.writeProperties(tw);

      tw.writeEnum(selectMode, ParamConstants.ATTR_MODE_NAMES, "SCOPE");
      if (Messages.hasText(elementName))
      {
         tw.writeAttr(elementName, "ATTR");
      }
      if (!attrNames.isEmpty())
      {
         tw.writeWords(attrNames.elements(), "ATTR_LIST");
      }
      if (Messages.hasText(filterExpr))
      {
         tw.writeString(filterExpr, "FILTER");
      }
      if (sortMode != 0)
      {
         tw.writeEnum(sortMode, ParamConstants.SORT_MODE_NAMES, "SORTING");
      }
      if (Messages.hasText(sortExpr))
      {
         tw.writeString(sortExpr, "SORTING_EXPR");
      }
      if (distinct)
      {
         tw.writeBoolean(distinct, "EXCL_PASSED");
      }
      if (onlyUndefined)
      {
         tw.writeBoolean(onlyUndefined, "ONLY_UNKN");
      }
   }
}
