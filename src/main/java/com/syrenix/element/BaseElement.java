/*
 * Abstract base for template elements: it defines the numeric element kinds and their display
 * names, and holds the settings every element shares. Those settings are a description, a disabled
 * flag, a condition, several expression strings, an optional matching element type, a format
 * object and optional lists of links and anchor targets. readProperty takes one property code at a
 * time from a TemplateReader, and writeElement writes the same settings back through a
 * TemplateWriter, so the two must stay symmetric. Subclasses supply the kind, copying and binding
 * hooks, and can extend reading and writing through readProperty, writeProperties and writeTail.
 */
package com.syrenix.element;

import com.syrenix.api.template.TemplateException;
import com.syrenix.data.ElementType;
import com.syrenix.data.UnionElementType;
import com.syrenix.model.ValueScope;
import com.syrenix.util.ElementList;
import com.syrenix.util.Messages;

import java.io.IOException;

public abstract class BaseElement extends ScopedElement implements HypertextHolder, ParamSettings, PropertyHashes
{
   /**
    * Each kind constant is also an index into KIND_NAMES, which describe() reads with getKind(); a
    * new kind needs its name added at the same position, e.g. KIND_DATA_CONTROL = 11 maps to "Data
    * Control".
    */
   public final static int KIND_AREA_SECTION = 0;
   public final static int KIND_FOLDER_SECTION = 1;
   public final static int KIND_ELEMENT_ITERATOR = 2;
   public final static int KIND_ATTRIBUTE_ITERATOR = 3;
   public final static int KIND_CALL_STOCK_SECTION = 4;
   public final static int KIND_CALL_TEMPLATE = 5;
   public final static int KIND_CONTROL_GROUP = 6;
   public final static int KIND_HORIZONTAL_RULE = 7;
   public final static int KIND_VERTICAL_SPACER = 8;
   public final static int KIND_LABEL_CONTROL = 9;
   public final static int KIND_TEXT_CONTROL = 10;
   public final static int KIND_DATA_CONTROL = 11;
   public final static int KIND_DELIMITER_CONTROL = 12;
   public final static int KIND_IMAGE_CONTROL = 13;
   public final static int KIND_PANEL_CONTROL = 14;
   public final static int KIND_CALL_STOCK_SECTION_CONTROL = 15;
   public final static int KIND_CALL_TEMPLATE_CONTROL = 16;
   public final static int KIND_INCLUDE_TEXT_CONTROL = 17;

   /**
    * Order must match the KIND_ constants exactly, since lookup is purely positional.
    */
   public final static String KIND_NAMES[] =
   {
      "Area Section",
      "Folder Section",
      "Element Iterator",
      "Attribute Iterator",
      "Call Stock-Section",
      "Call Template",
      "Control Group",
      "Horizontal Rule",
      "Vertical Spacer",
      "Label Control",
      "Text Control",
      "Data Control",
      "Delimiter Control",
      "Image Control",
      "Panel Control",
      "Call Stock-Section Control",
      "Call Template Control",
      "IncludeText Control"
   };

   /**
    * Every kind 0 to 17 in ascending order, so position and value coincide.
    */
   public final static int[] ALL_KINDS =
   {
      KIND_AREA_SECTION,
      KIND_FOLDER_SECTION,
      KIND_ELEMENT_ITERATOR,
      KIND_ATTRIBUTE_ITERATOR,
      KIND_CALL_STOCK_SECTION,
      KIND_CALL_TEMPLATE,
      KIND_CONTROL_GROUP,
      KIND_HORIZONTAL_RULE,
      KIND_VERTICAL_SPACER,
      KIND_LABEL_CONTROL,
      KIND_TEXT_CONTROL,
      KIND_DATA_CONTROL,
      KIND_DELIMITER_CONTROL,
      KIND_IMAGE_CONTROL,
      KIND_PANEL_CONTROL,
      KIND_CALL_STOCK_SECTION_CONTROL,
      KIND_CALL_TEMPLATE_CONTROL,
      KIND_INCLUDE_TEXT_CONTROL
   };

   /**
    * Subset of kinds; SCOPE_KINDS below is the same list without KIND_CALL_STOCK_SECTION.
    */
   public final static int DOCUMENT_KINDS[] =
   {
      KIND_AREA_SECTION,
      KIND_FOLDER_SECTION,
      KIND_ELEMENT_ITERATOR,
      KIND_ATTRIBUTE_ITERATOR,
      KIND_CALL_STOCK_SECTION,
      KIND_CALL_TEMPLATE
   };

   public final static int SCOPE_KINDS[] =
   {
      KIND_AREA_SECTION,
      KIND_FOLDER_SECTION,
      KIND_ELEMENT_ITERATOR,
      KIND_ATTRIBUTE_ITERATOR,
      KIND_CALL_TEMPLATE,
   };

   public final static int LAYOUT_KINDS[] =
   {
      KIND_CONTROL_GROUP,
      KIND_VERTICAL_SPACER,
      KIND_HORIZONTAL_RULE
   };

   /**
    * Controls listed here leave out the label and include-text kinds.
    */
   public final static int CONTROL_KINDS[] =
   {
      KIND_TEXT_CONTROL,
      KIND_DATA_CONTROL,
      KIND_DELIMITER_CONTROL,
      KIND_IMAGE_CONTROL,
      KIND_PANEL_CONTROL,
      KIND_CALL_STOCK_SECTION_CONTROL,
      KIND_CALL_TEMPLATE_CONTROL
   };


   /**
    * String settings start as Messages.EMPTY rather than null, and the setters below map null to
    * Messages.EMPTY, so the length() checks in writeProperties can run on values set that way.
    */
   protected String description = Messages.EMPTY;
   private boolean disabled = false;

   private String condition = Messages.EMPTY;
   private String contextElementExpr = Messages.EMPTY;
   /**
    * Null means no element type is bound; toString, getRootRule, accepts and writeProperties each
    * branch on it.
    */
   protected ElementType matchingEt = null;
   private String outputCheckerExpr = Messages.EMPTY;
   private String initExpr = Messages.EMPTY;
   private String finishExpr = Messages.EMPTY;

   /**
    * Only the copy constructor assigns this here, yet getAttributeModel, setParent, onEvent and
    * writeElement dereference it without a check, so a subclass must set it before those run.
    */
   protected FormulaControl format;

   /**
    * Null stands for an empty list: the getters return ElementList.EMPTY instead, the setters
    * store null for an empty list, and readProperty creates the list on its first entry.
    */
   private ElementList controls = null;
   private ElementList attributes = null;



   public BaseElement()
   {
      super();
   }



   /**
    * Strings, the flag and the matchingEt reference are shared with the source; the format is
    * copied with this element as its new owner, and each list entry is cloned into a fresh list.
    */
   protected BaseElement(BaseElement element)
   {
      super();

      description = element.description;
      disabled = element.disabled;

      condition = element.condition;
      contextElementExpr = element.contextElementExpr;
      matchingEt = element.matchingEt;
      outputCheckerExpr = element.outputCheckerExpr;
      initExpr = element.initExpr;
      finishExpr = element.finishExpr;

      format = (FormulaControl) element.format.copy(this);

      // Reused for both lists; it only sizes the new list and bounds the loop.
      int size = 0;

      if (element.controls != null)
      {
         Object[] array = element.controls.toArray();
         size = element.controls.size();
         controls = new ElementList(size);

         for (int k = 0; k < size; k++)
         {
            BaseLink link = (BaseLink) array[k];
            controls.add(link.clone());
         }
      }

      if (element.attributes != null)
      {
         Object[] array = element.attributes.toArray();
         size = element.attributes.size();
         attributes = new ElementList(size);

         for (int k = 0; k < size; k++)
         {
            AnchorTarget param = (AnchorTarget) array[k];
            attributes.add(param.clone());
         }
      }
   }



   /**
    * Must return one of the KIND_ constants, because describe() indexes KIND_NAMES with it.
    */
   public abstract int getKind();

   public abstract BaseElement copy();

   public abstract void setContainer(Container parentBinding);

   public abstract Container createBinding();



   /**
    * Appends the matching type's localized name when one is bound; otherwise the result is just
    * describe().
    */
   public String toString()
   {
      if (matchingEt != null)
      {
         return Messages.format("%1% for '%2%'", describe(), matchingEt.getLocalizedName(true));
      }
      else
      {
         return describe();
      }
   }



   /**
    * A getKind() value outside 0 to 17 throws ArrayIndexOutOfBoundsException here; subclasses may
    * wrap this text, as ElementIterator does.
    */
   protected String describe()
   {
      return KIND_NAMES[getKind()];
   }



   public String getTypeName()
   {
      return description;
   }



   /**
    * A null argument leaves the old description in place, unlike the other setters, which reset to
    * Messages.EMPTY.
    */
   public void setLabel(String description)
   {
      if (description != null)
      {
         this.description = description.trim();
      }
   }



   /**
    * Reports the disabled flag, which writeProperties writes only when true and readProperty
    * restores from DISABLED.
    */
   public boolean isSplittable()
   {
      return disabled;
   }



   public void setSplittable(boolean disabled)
   {
      this.disabled = disabled;
   }



   /**
    * Returns the condition string; setHint sets it and isKeepTogether tests it, e.g. setHint("  x
    * ") stores "x" so isKeepTogether is true, while setHint(null) stores Messages.EMPTY so it is
    * false.
    */
   public String getLabel()
   {
      return condition;
   }



   public void setHint(String hint)
   {
      condition = hint != null ? hint.trim() : Messages.EMPTY;
   }



   public boolean isKeepTogether()
   {
      return (condition.length() > 0);
   }



   public String getContextElementExpr()
   {
      return contextElementExpr;
   }



   public void setContextElementExpr(String contextElementExpr)
   {
      this.contextElementExpr = contextElementExpr != null ? contextElementExpr.trim() : Messages.EMPTY;
   }



   /**
    * True once a context element expression is set; accepts treats the same case as accepting any
    * element type.
    */
   public boolean isRequired()
   {
      return (contextElementExpr.length() > 0);
   }



   public final String getOutputCheckerExpr()
   {
      return outputCheckerExpr;
   }



   public void setOutputCheckerExpr(String outputCheckerExpr)
   {
      this.outputCheckerExpr = outputCheckerExpr != null ? outputCheckerExpr.trim() : Messages.EMPTY;
   }



   public final String getInitExpr()
   {
      return initExpr;
   }



   public final void setInitExpr(String initExpr)
   {
      this.initExpr = initExpr != null ? initExpr.trim() : Messages.EMPTY;
   }



   public final String getFinishExpr()
   {
      return finishExpr;
   }



   public final void setFinishExpr(String finishExpr)
   {
      this.finishExpr = finishExpr != null ? finishExpr.trim() : Messages.EMPTY;
   }



   public int getLayout()
   {
      return 1;
   }



   public abstract int getTypeCode();



   public abstract int[] allowedTypes(int attributeId);



   public abstract int getFormatType();



   public void onParentSet()
   {}



   public FormulaControl getFormat()
   {
      return format;
   }



   /**
    * The attribute model is stored on the format, not on this element; setParent and
    * setAttributeModel both write to that same slot.
    */
   public ValueScope getAttributeModel()
   {
      return format.getParentContainer();
   }



   public void setAttributeModel(ValueScope owner)
   {
      format.setParentContainer(owner);
   }



   /**
    * The parent is cast to ValueScope, so a parent that doesn't implement it throws
    * ClassCastException.
    */
   public void setParent(TemplateContext parent)
   {
      // The superclass records the parent first, then the format is pointed at it.
      super.setParent(parent);
      format.setParentContainer((ValueScope) parent);
   }



   public boolean isValidTarget(ElementType target)
   {
      return true;
   }



   public void setValueSource(ElementType element)
   {
      this.matchingEt = element;
   }



   public ElementType getValueSource()
   {
      return matchingEt;
   }



   /**
    * Falls back to the superclass rule when no matching type is bound; hasTarget is built on this.
    */
   public ElementType getRootRule()
   {
      return (matchingEt != null ? matchingEt : super.getRootRule());
   }



   /**
    * True if a context expression is set, or no type is bound; otherwise the bound type decides,
    * e.g. with matchingEt set and an empty expression, the result is matchingEt.isRelatedTo(et).
    */
   public boolean accepts(ElementType et)
   {
      return (contextElementExpr.length() > 0 || matchingEt == null || matchingEt.isRelatedTo(et));
   }



   public ElementList getLinks()
   {
      return (controls != null ? controls : ElementList.EMPTY);
   }



   /**
    * The given list is stored as is, not copied; an empty list becomes null, and a null argument
    * throws NullPointerException at isEmpty().
    */
   public void setLinks(ElementList controls)
   {
      this.controls = (controls.isEmpty() ? null : controls);
   }



   public ElementList getTargets()
   {
      return (attributes != null ? attributes : ElementList.EMPTY);
   }



   public void setTargets(ElementList attributes)
   {
      this.attributes = (attributes.isEmpty() ? null : attributes);
   }



   public boolean hasTarget()
   {
      return (getRootRule() != null);
   }



   /**
    * The format sees every event first; only event 2 also fires the onParentSet hook.
    */
   public void onEvent(int event, Object data[])
   {
      format.dispatch(event, data);

      if (event == 2)
      {
         onParentSet();
      }
   }



   public boolean isBindable()
   {
      return false;
   }



   /**
    * Returns true when the code was consumed and false otherwise, so subclasses try their own
    * codes first and fall back here. Values from readPath are stored without the trim the setters
    * apply. MATCHING_ET reads one element type and MATCHING_ETS a union, matching the two branches
    * in writeProperties. CONTROL_UNITS and CONTROLS both append to the same links list, one as a
    * URL hyperlink and one as a document hyperlink, in read order.
    */
   public boolean readProperty(int code, TemplateReader tr) throws TemplateException, IOException
   {
      switch (code)
      {
         case DESCRIPTION:
         {
            description = tr.readPath();

            return true;
         }

         case DISABLED:
         {
            disabled = tr.readOptionalBoolean();

            return true;
         }

         case CONDITION:
         {
            condition = tr.readPath();

            return true;
         }

         case CONTEXT_ELEMENT_EXPR:
         {
            contextElementExpr = tr.readPath();

            return true;
         }

         case MATCHING_ET:
         {
            matchingEt = tr.readRuleBinding();

            return true;
         }

         case MATCHING_ETS:
         {
            matchingEt = tr.readRuleBindings();

            return true;
         }

         case OUTPUT_CHECKER_EXPR:
         {
            outputCheckerExpr = tr.readPath();

            return true;
         }

         case INIT_EXPR:
         {
            initExpr = tr.readPath();

            return true;
         }

         case FINISH_EXPR:
         {
            finishExpr = tr.readPath();

            return true;
         }

         case FORMAT:
         {
            // Reads into the existing format object, so a format must already be present.
            tr.readProperties(format);

            return true;
         }

         case CONTROL_UNITS:
         {
            BaseLink link = tr.getFactory().createUrlHyperlink();
            link.readFields(tr);
            if (controls == null)
            {
               controls = new ElementList();
            }
            controls.add(link);

            return true;
         }

         case CONTROLS:
         {
            BaseLink link = tr.getFactory().createDocHyperlink();
            link.readFields(tr);
            if (controls == null)
            {
               controls = new ElementList();
            }
            controls.add(link);

            return true;
         }

         case ATTRIBUTES:
         {
            AnchorTarget param = tr.getFactory().createAnchorTarget();
            param.readFields(tr);
            if (attributes == null)
            {
               attributes = new ElementList();
            }
            attributes.add(param);

            return true;
         }

         default:
         {
            return false;
         }
      }
   }



   /**
    * Fixed output order: scalar properties, then the format unless getFormatType() returns 1, then
    * each link, then each anchor target, then the writeTail hook. Subclasses extend the middle and
    * the end through writeProperties and writeTail, since this method is final.
    */
   public final void writeElement(TemplateWriter tw)
   {
      writeProperties(tw);

      if (getFormatType() != 1)
      {
         tw.writeFormat(format, "FMT");
      }

      if (controls != null)
      {
         Object[] array = controls.toArray();
         int size = controls.size();

         for (int k = 0; k < size; k++)
         {
            ((BaseLink) array[k]).writeTo(tw);
         }
      }

      if (attributes != null)
      {
         Object[] array = attributes.toArray();
         int size = attributes.size();

         for (int k = 0; k < size; k++)
         {
            ((AnchorTarget) array[k]).writeTo(tw);
         }
      }

      writeTail(tw);
   }



   /**
    * Each setting is written only when it differs from its default, so a property absent on
    * reading leaves the default in place. A union type is written as a list of global names under
    * MATCHING_ETS, any other type as one name under MATCHING_ET, matching the two read cases.
    */
   protected void writeProperties(TemplateWriter tw)
   {
      if (description.length() > 0)
      {
         tw.writeString(description, "DESCR");
      }
      if (disabled)
      {
         tw.writeBoolean(disabled, "DISABLED");
      }
      if (condition.length() > 0)
      {
         tw.writeString(condition, "COND");
      }
      if (contextElementExpr.length() > 0)
      {
         tw.writeString(contextElementExpr, "CONTEXT_ELEMENT_EXPR");
      }
      if (matchingEt != null)
      {
         if (matchingEt.isUnion())
         {
            tw.writeList(((UnionElementType) matchingEt).enumerateGlobalNames(), "MATCHING_ETS");
         }
         else
         {
            tw.writeAttr(matchingEt.getGlobalName(), "MATCHING_ET");
         }
      }
      if (outputCheckerExpr.length() > 0)
      {
         tw.writeString(outputCheckerExpr, "OUTPUT_CHECKER_EXPR");
      }
      if (initExpr.length() > 0)
      {
         tw.writeString(initExpr, "INIT_EXPR");
      }
      if (finishExpr.length() > 0)
      {
         tw.writeString(finishExpr, "FINISH_EXPR");
      }
   }



   /**
    * Hook run after the link and target lists; empty by default.
    */
   protected void writeTail(TemplateWriter tw)
   {}
}
