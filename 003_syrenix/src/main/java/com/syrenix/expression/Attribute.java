/*
 * Wraps one attribute of an element for the generator, pairing an optional AttributeDefinition and
 * an optional DSMAttr with the owning ElementContext. Instances are pooled. obtain takes one from
 * EngineServices.attributePool or creates it. release clears the DSMAttr, drops all three
 * references and hands the object back, so an Attribute must not be used after release. Value
 * reads use the definition's expression evaluator when there is one and otherwise read the
 * DSMAttr, while metadata reads fall back to fixed defaults without a definition. registerFields
 * exposes these getters to FlexQuery as named properties.
 */
package com.syrenix.expression;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.dsm.DSMAttr;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.dsm.DSMTypeConstants;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.PropertyDescriptor;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.FlexQueryEvaluator;
import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.api.flexquery.PropertyGetter;
import com.syrenix.api.generator.GOMAttribute;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.Messages;

/**
 * This is the presentation of an attribute in the generator. It has a
 * (possibly NULL) reference to the <code>com.syrenix.elementtype.AttributeDefinition</code>
 * object and a reference to the <code>DSMAttr</code> object. The former may be
 * null if the attribute does not have its definition in the documentation
 * type.
 */
public final class Attribute implements GOMAttribute {
  /**
   * Element the attribute belongs to; it is passed to the definition's evaluator when the value
   * comes from an expression.
   */
  private ElementContext  element;
  /**
   * Null when the attribute has no definition; the definition-based getters then return their
   * fallbacks.
   */
  com.syrenix.elementtype.AttributeDefinition definition;
  /**
   * Stored attribute data; when null, the name is empty and the raw value reads yield null or an
   * empty array.
   */
  DSMAttr dsmAttr;

  /**
   * Only reached from obtain when the pool has nothing to reuse; obtain sets the fields right
   * after.
   */
  private Attribute () {
    this.element    = null;
    this.definition = null;
    this.dsmAttr    = null;
  }

  static Attribute obtain (ElementContext element, com.syrenix.elementtype.AttributeDefinition definition,
                           DSMAttr dsmAttr) {
    // The pool may return null, and a fresh instance is made then. All three fields are
    // overwritten, so nothing from a prior use survives.
    Attribute result = (Attribute) EngineServices.attributePool.obtain ();
    if (result == null) {
      result = new Attribute ();
    }
    result.element    = element;
    result.definition = definition;
    result.dsmAttr    = dsmAttr;
    return result;
  }

  /**
   * Returns this object to the pool. The DSMAttr is cleared before its reference is dropped, so
   * any other holder of it sees it cleared. Fields are nulled before the pool gets the object, so
   * a reused instance never keeps the old element.
   */
  void release () {
    if (dsmAttr != null) {
      dsmAttr.clear();
    }
    this.element    = null;
    this.definition = null;
    this.dsmAttr    = null;
    EngineServices.attributePool.release (this);
  }

  public DSMAttr getDSMAttr () {
    return dsmAttr;
  }

  public boolean hasNoDsmAttr() {
    return dsmAttr == null;
  }

  public boolean hasNoDefinition() {
    return definition == null;
  }

  public String getName () {
    // Without a DSMAttr the name falls back to Messages.EMPTY, which equals and toString then
    // use.
    return (dsmAttr != null) ? dsmAttr.getName () : Messages.EMPTY;
  }

  /**
   * Falls back to getName, so with neither a definition nor a DSMAttr this is Messages.EMPTY.
   */
  public String getDisplayName () {
    return (definition != null) ? definition.displayName () : getName ();
  }

  public int getValueType () {
    // Without a definition the code is 2. registerFields uses this code as an index into
    // DSMTypeConstants.TYPE_NAMES.
    return (definition != null) ? definition.valueType () : 2;
  }

  public String getPhysicalType () {
    return (definition != null) ? definition.physicalType () : null;
  }

  public int getValueMode () {
    // registerFields reads bit 0 of this mode as multi-valued; the fallback 0 therefore means not
    // multi-valued.
    return (definition != null) ? definition.valueMode () : 0;
  }

  public boolean isFlagged () {
    return (definition != null) && definition.isFlagged ();
  }

  /**
   * An expression on the definition takes priority over any stored DSMAttr value. On that path ctx
   * is cast, so it must be a GeneratorContext.
   */
  public Object getValue (GOMContext ctx) throws GeneratorException, DSMException {
    if ((definition != null) && definition.hasExpression ()) {
      return definition.getEvaluator ().evaluate (element, (GeneratorContext) ctx);
    }
    else {
      return (dsmAttr != null) ? dsmAttr.getValue () : null;
    }
  }

  /**
   * Same priority as getValue; the result of the evaluator's evaluateAll is returned as it is.
   */
  public Object[] getValues (GOMContext ctx) throws GeneratorException, DSMException {
    if ((definition != null) && definition.hasExpression ()) {
      return definition.getEvaluator ().evaluateAll (element, (GeneratorContext) ctx);
    }
    else {
      // This branch never returns null: a missing DSMAttr or a null array becomes
      // ArrayUtil.EMPTY_ARRAY.
      Object[] result = (dsmAttr != null) ? dsmAttr.getValues () : null;
      return (result != null) ? result : ArrayUtil.EMPTY_ARRAY;
    }
  }

  /**
   * Same priority as getValue, reading evaluateFull or DSMAttr.getFullValue.
   */
  public Object getFullValue (GOMContext ctx) throws GeneratorException, DSMException {
    if ((definition != null) && definition.hasExpression ()) {
      return definition.getEvaluator ().evaluateFull (element, (GeneratorContext) ctx);
    }
    else {
      return (dsmAttr != null) ? dsmAttr.getFullValue () : null;
    }
  }

  /**
   * Example: the values {null, "", "x"} return true as soon as "x" is reached, while {null, ""}
   * and an empty array return false.
   */
  public boolean hasNonEmptyValue (GOMContext ctx) throws GeneratorException, DSMException {
    Object[] values = getValues (ctx);
    Object value;

    // Scans all values and skips nulls. A value counts only if its string form is non-empty per
    // Messages.isNotEmpty.
    for (int i = values.length; --i >= 0;) {
      value = values[i];

      if ((value != null) && Messages.isNotEmpty (value.toString ())) {
        return true;
      }
    }
    return false;
  }

  public boolean isComputed () {
    return (definition != null) && definition.isComputed ();
  }

  /**
   * The equality is based only on name
   */
  @Override
  public boolean equals (Object obj) {
    // Two attributes without a DSMAttr compare equal, since both names are Messages.EMPTY;
    // definition and element are not compared.
    return (obj instanceof Attribute)
        && getName ().equals (((Attribute) obj).getName ());
  }

  @Override
  public String toString () {
    return getName ();
  }

  /* Registration of the FlexQuery properties */
  static void registerFields (FunctionRegistry registry) {
    // Each property is a PropertyGetter that casts the evaluated object to Attribute and calls the
    // matching getter. The value getters pass handler.getContext() as the GOMContext, so it must
    // also be a GeneratorContext whenever an expression is evaluated.
    registry.register (DefinitionSet.ATTRIBUTE_TYPE, GOMAttribute.CLASS, new PropertyDescriptor[] {
                new PropertyDescriptor ("name", FlexQueryTypes.STRING_CLASS,
                                       new PropertyGetter () {
                                           @Override
                                           public Object getValue (EvalContext handler, Object context)
                                             throws SyreNixException {
                                             return ((Attribute) context).getName ();
                                           }
                                       }),

                new PropertyDescriptor ("displayName", FlexQueryTypes.STRING_CLASS,
                                       new PropertyGetter () {
                                           @Override
                                           public Object getValue (EvalContext handler, Object context)
                                             throws SyreNixException {
                                             return ((Attribute) context).getDisplayName ();
                                           }
                                       }),

                new PropertyDescriptor ("valueType", FlexQueryTypes.STRING_CLASS,
                                       new PropertyGetter () {
                                           @Override
                                           public Object getValue (EvalContext handler, Object context)
                                             throws SyreNixException {
                                             // With no definition the code is 2, so this yields
                                             // TYPE_NAMES[2]; any code must be a valid index into
                                             // that array.
                                             return DSMTypeConstants.TYPE_NAMES [((Attribute) context).getValueType ()];
                                           }
                                       }),

                new PropertyDescriptor ("physicalType", FlexQueryTypes.STRING_CLASS,
                                       new PropertyGetter () {
                                           @Override
                                           public Object getValue (EvalContext handler, Object context)
                                             throws SyreNixException {
                                             return ((Attribute) context).getPhysicalType ();
                                           }
                                       }),

                new PropertyDescriptor ("multiValued", FlexQueryTypes.BOOLEAN_CLASS,
                                       new PropertyGetter () {
                                           @Override
                                           public Object getValue (EvalContext handler, Object context)
                                             throws SyreNixException {
                                             // Example: valueMode 3 gives 3 & 1 = 1, so TRUE;
                                             // valueMode 2 gives 0, so FALSE.
                                             return (((Attribute) context).getValueMode () & 1) != 0 ?
                                                                   Boolean.TRUE : Boolean.FALSE;
                                           }
                                       }),

                new PropertyDescriptor ("value", FlexQueryTypes.OBJECT_CLASS,
                                       new PropertyGetter () {
                                           @Override
                                           public Object getValue (EvalContext handler, Object context)
                                             throws SyreNixException {
                                             return ((Attribute) context).getValue ((GOMContext) handler.getContext ());
                                           }
                                       }),

                new PropertyDescriptor ("values", FlexQueryTypes.OBJECT_ARRAY_CLASS,
                                       new PropertyGetter () {
                                           @Override
                                           public Object getValue (EvalContext handler, Object context)
                                             throws SyreNixException {
                                             // Returns the array getValues builds, which is never
                                             // null when it comes from the DSMAttr branch.
                                             return ((Attribute) context).getValues ((GOMContext) handler.getContext ());
                                           }
                                       }),

                new PropertyDescriptor ("fullValue", FlexQueryTypes.OBJECT_CLASS,
                                       new PropertyGetter () {
                                           @Override
                                           public Object getValue (EvalContext handler, Object context)
                                             throws SyreNixException {
                                             return ((Attribute) context).getFullValue ((GOMContext) handler.getContext ());
                                           }
                                       }),

                new PropertyDescriptor ("dsmAttr", DSMAttr.CLASS,
                                       new PropertyGetter () {
                                           @Override
                                           public Object getValue (EvalContext handler, Object context)
                                             throws SyreNixException {
                                             // Exposes the raw DSMAttr, which is null for
                                             // attributes without stored data.
                                             return ((Attribute) context).getDSMAttr ();
                                           }
                                       }),
            });
  }
}
