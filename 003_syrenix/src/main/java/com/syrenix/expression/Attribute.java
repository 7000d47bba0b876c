package com.syrenix.expression;

import com.syrenix.api.ApiException;
import com.syrenix.api.dsm.DSMAttr;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.dsm.DSMTypeConstants;
import com.syrenix.api.flexquery.FlexQueryProperty;
import com.syrenix.api.flexquery.FlexQueryRegistry;
import com.syrenix.api.flexquery.QueryHandler;
import com.syrenix.api.flexquery.TypeConstants;
import com.syrenix.api.flexquery.ValueGetter;
import com.syrenix.api.generator.GOMAttribute;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.util.ListUtils;
import com.syrenix.util.Messages;

/**
 * This is the presentation of an attribute in the generator. It has a
 * (possibly NULL) reference to the <code>com.syrenix.elementtype.AttributeDefinition</code>
 * object and a reference to the <code>DSMAttr</code> object. The former may be
 * null if the attribute does not have its definition in the documentation
 * type.
 */
public final class Attribute implements GOMAttribute {
  private ElementContext  element;
  com.syrenix.elementtype.AttributeDefinition definition;
  DSMAttr dsmAttr;

  private Attribute () {
    this.element    = null;
    this.definition = null;
    this.dsmAttr    = null;
  }

  /**
   * Reuses a pooled instance when one is available. All three fields are overwritten, so no
   * earlier state leaks through.
   */
  static Attribute obtain (ElementContext element, com.syrenix.elementtype.AttributeDefinition definition,
                           DSMAttr dsmAttr) {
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
   * Releases the DSMAttr, clears the fields and returns this object to the pool. It must not be
   * used afterwards, since a later obtain can hand it out again.
   */
  void release () {
    if (dsmAttr != null) {
      dsmAttr.release();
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
    // Without a DSMAttr the name falls back to Messages.NO_NAME, which equals and toString then
    // use.
    return (dsmAttr != null) ? dsmAttr.getName () : Messages.NO_NAME;
  }

  public String getDisplayName () {
    // Falls back to the raw name when there is no definition.
    return (definition != null) ? definition.displayName () : getName ();
  }

  public int getValueType () {
    // Without a definition the value type is 2. The valueType property uses this result as an
    // index into TYPE_NAMES.
    return (definition != null) ? definition.valueType () : 2;
  }

  public String getPhysicalType () {
    return (definition != null) ? definition.physicalType () : null;
  }

  public int getValueMode () {
    return (definition != null) ? definition.valueMode () : 0;
  }

  public boolean isFlagged () {
    return (definition != null) && definition.isFlagged ();
  }

  public Object getValue (GOMContext ctx) throws GeneratorException, DSMException {
    // A definition with an expression takes precedence over the stored DSM value. The same rule
    // holds in getValues and getFullValue.
    if ((definition != null) && definition.hasExpression ()) {
      return definition.getEvaluator ().evaluate (element, (GeneratorContext) ctx);
    }
    else {
      return (dsmAttr != null) ? dsmAttr.getValue () : null;
    }
  }

  public Object[] getValues (GOMContext ctx) throws GeneratorException, DSMException {
    if ((definition != null) && definition.hasExpression ()) {
      return definition.getEvaluator ().evaluateAll (element, (GeneratorContext) ctx);
    }
    else {
      // This branch never returns null: a missing DSMAttr or a null array becomes
      // ListUtils.EMPTY_ARRAY.
      Object[] result = (dsmAttr != null) ? dsmAttr.getValues () : null;
      return (result != null) ? result : ListUtils.EMPTY_ARRAY;
    }
  }

  public Object getFullValue (GOMContext ctx) throws GeneratorException, DSMException {
    if ((definition != null) && definition.hasExpression ()) {
      return definition.getEvaluator ().evaluateFull (element, (GeneratorContext) ctx);
    }
    else {
      return (dsmAttr != null) ? dsmAttr.getFullValue () : null;
    }
  }

  public boolean hasNonEmptyValue (GOMContext ctx) throws GeneratorException, DSMException {
    Object[] values = getValues (ctx);
    Object value;

    // Scans all values and skips nulls. A value counts only if its string form is non-empty per
    // Messages.isNonEmpty.
    for (int i = values.length; --i >= 0;) {
      value = values[i];

      if ((value != null) && Messages.isNonEmpty (value.toString ())) {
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
    // Two attributes with the same name are equal even when their definitions or DSM attributes
    // differ.
    return (obj instanceof Attribute)
        && getName ().equals (((Attribute) obj).getName ());
  }

  @Override
  public String toString () {
    return getName ();
  }

  /* Registration of the FlexQuery properties */
  static void registerFields (FlexQueryRegistry registry) {
    // Registers the query properties on ATTRIBUTE_TYPE. Each getter casts the context to
    // Attribute, so it must only be called with Attribute instances.
    registry.register (DefinitionSet.ATTRIBUTE_TYPE, GOMAttribute.CLASS, new FlexQueryProperty[] {
                new FlexQueryProperty ("name", TypeConstants.STRING_CLASS,
                                       new ValueGetter () {
                                           @Override
                                           public Object get (QueryHandler handler, Object context)
                                             throws ApiException {
                                             return ((Attribute) context).getName ();
                                           }
                                       }),

                new FlexQueryProperty ("displayName", TypeConstants.STRING_CLASS,
                                       new ValueGetter () {
                                           @Override
                                           public Object get (QueryHandler handler, Object context)
                                             throws ApiException {
                                             return ((Attribute) context).getDisplayName ();
                                           }
                                       }),

                new FlexQueryProperty ("valueType", TypeConstants.STRING_CLASS,
                                       new ValueGetter () {
                                           @Override
                                           public Object get (QueryHandler handler, Object context)
                                             throws ApiException {
                                             // Indexes TYPE_NAMES with the value type, so that
                                             // type must lie within the array's range.
                                             return DSMTypeConstants.TYPE_NAMES [((Attribute) context).getValueType ()];
                                           }
                                       }),

                new FlexQueryProperty ("physicalType", TypeConstants.STRING_CLASS,
                                       new ValueGetter () {
                                           @Override
                                           public Object get (QueryHandler handler, Object context)
                                             throws ApiException {
                                             return ((Attribute) context).getPhysicalType ();
                                           }
                                       }),

                new FlexQueryProperty ("multiValued", TypeConstants.BOOLEAN_CLASS,
                                       new ValueGetter () {
                                           @Override
                                           public Object get (QueryHandler handler, Object context)
                                             throws ApiException {
                                             // Bit 1 of the value mode marks multiple values. For
                                             // example, mode 3 gives true and mode 2 gives false.
                                             return (((Attribute) context).getValueMode () & 1) != 0 ?
                                                                   Boolean.TRUE : Boolean.FALSE;
                                           }
                                       }),

                new FlexQueryProperty ("value", TypeConstants.OBJECT_CLASS,
                                       new ValueGetter () {
                                           @Override
                                           public Object get (QueryHandler handler, Object context)
                                             throws ApiException {
                                             // The value getters evaluate against the handler's
                                             // current context, which must be a GOMContext.
                                             return ((Attribute) context).getValue ((GOMContext) handler.getContext ());
                                           }
                                       }),

                new FlexQueryProperty ("values", TypeConstants.OBJECT_ARRAY_CLASS,
                                       new ValueGetter () {
                                           @Override
                                           public Object get (QueryHandler handler, Object context)
                                             throws ApiException {
                                             return ((Attribute) context).getValues ((GOMContext) handler.getContext ());
                                           }
                                       }),

                new FlexQueryProperty ("fullValue", TypeConstants.OBJECT_CLASS,
                                       new ValueGetter () {
                                           @Override
                                           public Object get (QueryHandler handler, Object context)
                                             throws ApiException {
                                             return ((Attribute) context).getFullValue ((GOMContext) handler.getContext ());
                                           }
                                       }),

                new FlexQueryProperty ("dsmAttr", DSMAttr.CLASS,
                                       new ValueGetter () {
                                           @Override
                                           public Object get (QueryHandler handler, Object context)
                                             throws ApiException {
                                             return ((Attribute) context).getDSMAttr ();
                                           }
                                       }),
            });
  }
}
