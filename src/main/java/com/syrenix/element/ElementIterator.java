/*
 * Iterator element that binds a target element type and describes how to walk it: a scope mode
 * chooses between a list of location rules, first/next expressions or an enumeration expression,
 * and further strings and a key set up filtering, sorting and grouping. readProperty parses these
 * codes before handing others to the base class, and writeProperties writes the base settings
 * first, then only the source fields the current scope uses. Sorting details are written only when
 * sorting is nonzero. The body created for this element is a TargetBinding whose root rule is this
 * iterator's target, so the body follows whatever target is currently set.
 */
package com.syrenix.element;

import com.syrenix.api.template.TemplateException;
import com.syrenix.data.ElementType;
import com.syrenix.data.UnionElementType;
import com.syrenix.path.IteratorLocationRule;
import com.syrenix.generator.element.AbstractRenderable;
import com.syrenix.util.Messages;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class ElementIterator extends Picture
{
   /**
    * Null leaves the iterator without a target: describe prints the "???" form and hasTarget is
    * false.
    */
   private ElementType target = null;
   /**
    * Defaults to 5, one of the scope values for which writeProperties writes the elements list.
    */
   private int scope = 5;
   /**
    * Holds IteratorLocationRule entries; the copy constructor casts each one to that type.
    */
   private Vector elements = new Vector();

   private String firstElementExpr = Messages.EMPTY;
   private String nextElementExpr = Messages.EMPTY;
   private String elementEnumExpr = Messages.EMPTY;

   private String filterByKey = Messages.EMPTY;
   private String filterByKeyCond = Messages.EMPTY;
   private String filterExpr = Messages.EMPTY;

   /**
    * Zero means no sorting: writeProperties then writes neither SORTING nor the key or condition.
    */
   private int sorting = 0;
   private AbstractRenderable sortingKey = null;
   private String sortingCond = Messages.EMPTY;

   private String groupingKeyExpr = Messages.EMPTY;



   public ElementIterator()
   {}



   /**
    * Strings and the target reference are shared; each location rule is cloned into this
    * iterator's own vector, and the sorting key is cloned only when present.
    */
   private ElementIterator(ElementIterator element)
   {
      super(element);

      target = element.target;
      scope = element.scope;
      filterByKey = element.filterByKey;
      filterByKeyCond = element.filterByKeyCond;
      filterExpr = element.filterExpr;

      firstElementExpr = element.firstElementExpr;
      nextElementExpr = element.nextElementExpr;
      elementEnumExpr = element.elementEnumExpr;

      for (Enumeration en = element.elements.elements(); en.hasMoreElements(); )
      {
         IteratorLocationRule rule = (IteratorLocationRule) en.nextElement();
         elements.add(rule.clone());
      }

      sorting = element.sorting;
      if (element.sortingKey != null)
      {
         sortingKey = (AbstractRenderable) element.sortingKey.clone();
      }
      sortingCond = element.sortingCond;

      groupingKeyExpr = element.groupingKeyExpr;
   }



   /**
    * The body keeps a reference to this iterator, so its root rule tracks later setTarget calls.
    */
   protected ContainerElement createBody()
   {
      return new TargetBinding(this);
   }



   public void setTarget(ElementType target)
   {
      this.target = target;
   }



   public ElementType getTarget()
   {
      return target;
   }



   /**
    * Adds no check of its own; the result is exactly accepts(target) from the base class.
    */
   public boolean acceptsTarget(ElementType target)
   {
      if (!accepts(target))
      {
         return false;
      }

      return true;
   }



   public int getScope()
   {
      return scope;
   }



   public void setScope(int scope)
   {
      this.scope = scope;
   }



   /**
    * Returns the live vector, and setElements stores the caller's vector, so changes on either
    * side are shared.
    */
   public Vector getElements()
   {
      return elements;
   }



   public void setElements(Vector elements)
   {
      this.elements = elements;
   }



   public String getFirstElementExpr()
   {
      return firstElementExpr;
   }



   /**
    * Stored as given, without the trimming or null mapping setSortingCond applies; writeProperties
    * tests these with Messages.hasText before writing.
    */
   public void setFirstElementExpr(String firstElementExpr)
   {
      this.firstElementExpr = firstElementExpr;
   }



   public String getNextElementExpr()
   {
      return nextElementExpr;
   }



   public void setNextElementExpr(String nextElementExpr)
   {
      this.nextElementExpr = nextElementExpr;
   }



   public String getElementEnumExpr()
   {
      return elementEnumExpr;
   }



   public void setElementEnumExpr(String elementEnumExpr)
   {
      this.elementEnumExpr = elementEnumExpr;
   }



   public String getFilterByKey()
   {
      return filterByKey;
   }



   public void setFilterByKey(String filterByKey)
   {
      this.filterByKey = filterByKey;
   }



   public String getFilterByKeyCond()
   {
      return filterByKeyCond;
   }



   public void setFilterByKeyCond(String filterByKeyCond)
   {
      this.filterByKeyCond = filterByKeyCond;
   }



   public String getFilterExpr()
   {
      return filterExpr;
   }



   public void setFilterExpr(String filterExpr)
   {
      this.filterExpr = filterExpr;
   }



   /**
    * The decision rests with the section: it is asked whether it accepts this iterator's target.
    */
   public boolean matchesFilter(Section section)
   {
      return section.accepts(target);
   }



   public int getSorting()
   {
      return sorting;
   }



   public void setSorting(int sorting)
   {
      this.sorting = sorting;
   }



   public AbstractRenderable getSortingKey()
   {
      return sortingKey;
   }



   public void setSortingKey(AbstractRenderable sortingKey)
   {
      this.sortingKey = sortingKey;
   }



   public String getSortingCond()
   {
      return sortingCond;
   }



   public void setSortingCond(String sortingCond)
   {
      this.sortingCond = sortingCond != null ? sortingCond.trim() : Messages.EMPTY;
   }



   public String getGroupingKeyExpr()
   {
      return groupingKeyExpr;
   }



   public void setGroupingKeyExpr(String groupingKeyExpr)
   {
      this.groupingKeyExpr = groupingKeyExpr;
   }



   public int getType()
   {
      return ELEMENT_ITERATOR;
   }



   /**
    * Wraps the base kind name with the target's localized name, or with "???" when no target is
    * set.
    */
   protected String describe()
   {
      if (target != null)
      {
         return Messages.format("%1% by '%2%'", super.describe(), target.getLocalizedName(true));
      }
      else
      {
         return Messages.format("%1% by ???", super.describe());
      }
   }



   public int getKind()
   {
      return KIND_ELEMENT_ITERATOR;
   }



   public BaseElement copy()
   {
      return new ElementIterator(this);
   }



   /**
    * Stricter than the base version: a root rule alone is not enough, a target must also be set.
    */
   public boolean hasTarget()
   {
      return getRootRule() != null && target != null;
   }



   /**
    * Read order matters here: ELEMENTS parses rules against getRootRule() as it stands at that
    * moment, and SORTING_KEY parses against the current target. writeProperties keeps that order
    * by writing the matching type and TARGET_ET before the elements and the sorting key. Codes not
    * handled here go to the base class.
    */
   public boolean readProperty(int code, TemplateReader tr) throws TemplateException, IOException
   {
      switch (code)
      {
         case TARGET_ETS:
         {
            target = tr.readRuleBindings();

            return true;
         }

         case TARGET_ET:
         {
            target = tr.readRuleBinding();

            return true;
         }

         case SCOPE:
         {
            scope = tr.readEnumValue(ParamConstants.ATTR_MODE_NAMES);

            return true;
         }

         case FIRST_ELEMENT_EXPR:
         {
            firstElementExpr = tr.readPath();

            return true;
         }

         case NEXT_ELEMENT_EXPR:
         {
            nextElementExpr = tr.readPath();

            return true;
         }

         case ELEMENT_ENUM_EXPR:
         {
            elementEnumExpr = tr.readPath();

            return true;
         }

         case ELEMENTS:
         {
            elements = tr.readRules(getRootRule());

            return true;
         }

         case FILTER_BY_KEY:
         {
            filterByKey = tr.readPath();

            return true;
         }

         case FILTER_BY_KEY_COND:
         {
            filterByKeyCond = tr.readPath();

            return true;
         }

         case FILTER:
         {
            filterExpr = tr.readPath();

            return true;
         }

         case GROUPING_KEY_EXPR:
         {
            groupingKeyExpr = tr.readPath();

            return true;
         }

         case SORTING_COND:
         {
            sortingCond = tr.readPath();

            return true;
         }

         // Both codes are read the same way into the same field; only SORTING_KEY is ever written.
         case SORTING_KEY_ALT:
         case SORTING_KEY:
         {
            sortingKey = tr.readRuleSet(target);

            return true;
         }

         case SORTING:
         {
            sorting = tr.readEnumValue(ParamConstants.SORT_MODE_NAMES);

            return true;
         }
      }

      return super.readProperty(code, tr);
   }



   protected void writeProperties(TemplateWriter tw)
   {
      super.writeProperties(tw);

      if (target != null)
      {
         if (target.isUnion())
         {
            tw.writeList(((UnionElementType) target).enumerateGlobalNames(), "TARGET_ETS");
         }
         else
         {
            tw.writeAttr(target.getGlobalName(), "TARGET_ET");
         }
      }

      // Scope is always written, even at its default, and decides which source fields follow.
      tw.writeEnum(scope, ParamConstants.ATTR_MODE_NAMES, "SCOPE");

      switch (scope)
      {
         // scopes that use the element list
         case 5:
         case 6:
         {
            tw.writeElements(elements.elements());
            break;
         }

         // first/next element expressions
         case 7:
         {
            if (Messages.hasText(firstElementExpr))
            {
               tw.writeString(firstElementExpr, "FIRST_ELEMENT_EXPR");
            }
            if (Messages.hasText(nextElementExpr))
            {
               tw.writeString(nextElementExpr, "NEXT_ELEMENT_EXPR");
            }
            break;
         }
         // element enumeration expression
         case 8:
         {
            if (Messages.hasText(elementEnumExpr))
            {
               tw.writeString(elementEnumExpr, "ELEMENT_ENUM_EXPR");
            }
            break;
         }
      }

      if (Messages.hasText(filterByKey))
      {
         tw.writeString(filterByKey, "FILTER_BY_KEY");
      }
      if (Messages.hasText(filterByKeyCond))
      {
         tw.writeString(filterByKeyCond, "FILTER_BY_KEY_COND");
      }
      if (Messages.hasText(filterExpr))
      {
         tw.writeString(filterExpr, "FILTER");
      }
      // The key is written only for sorting values 2 to 7, and only if one is set; the condition
      // is written for any nonzero value.
      if (sorting != 0)
      {
         tw.writeEnum(sorting, ParamConstants.SORT_MODE_NAMES, "SORTING");

         switch (sorting)
         {
            // sorting modes that use a sorting key
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            {
               if (sortingKey != null)
               {
                  // The key is written against the target, the same type readRuleSet uses when
                  // reading it back.
                  tw.writeTypedValue(target, sortingKey, "SORTING_KEY");
               }
               break;
            }
         }
         if (Messages.hasText(sortingCond))
         {
            tw.writeString(sortingCond, "SORTING_COND");
         }
      }
      if (Messages.hasText(groupingKeyExpr))
      {
         tw.writeString(groupingKeyExpr, "GROUPING_KEY_EXPR");
      }
   }

   /**
    * Body band whose root rule comes from the owning iterator's target rather than from its own
    * state.
    */
   private final static class TargetBinding extends BodyBand
   {
      ElementIterator iterator;



      public TargetBinding(ElementIterator element)
      {
         super(element);

         iterator = element;
      }



      private TargetBinding(ElementIterator element, TargetBinding binding)
      {
         super(element, binding);

         iterator = element;
      }



      /**
       * The new parent must be an ElementIterator; any other parent throws ClassCastException on
       * the cast.
       */
      public ElementBase copy(TemplateContext parent)
      {
         return new TargetBinding((ElementIterator) parent, this);
      }



      /**
       * Reads the iterator's target on each call, so it is null until a target is set.
       */
      public ElementType getRootRule()
      {
         return iterator != null ? iterator.getTarget() : null;
      }
   }
}
