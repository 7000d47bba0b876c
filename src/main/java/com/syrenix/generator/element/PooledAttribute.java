/*
 * Wraps one attribute of an element node for the generator's object model, pairing an optional
 * AttributeEntry definition with an optional DSMAttr. Instances are reused: obtain takes one from
 * GeneratorEngine.sortCache or builds a new one, and recycle clears it and returns it there. Reads
 * prefer the definition, using its value source when it is calculated, and otherwise fall back to
 * the DSMAttr. registerQueryFields exposes these reads to FlexQuery expressions by name.
 */
package com.syrenix.generator.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.dsm.DSMAttr;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.dsm.DSMTypeConstants;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.PropertyDescriptor;
import com.syrenix.api.flexquery.PropertyGetter;
import com.syrenix.api.flexquery.FlexQueryEvaluator;
import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.generator.GOMAttribute;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.data.AttributeEntry;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.Messages;

/**
 * A pooled implementation of the GOMAttribute interface.
 */
public final class PooledAttribute
	implements GOMAttribute
{
	/**
	 * Private so that instances come only from obtain.
	 */
	private PooledAttribute()
	{
	}

	private ElementNode node;
	AttributeEntry definition;
	DSMAttr dsmAttr;

	static PooledAttribute obtain(
		ElementNode node, AttributeEntry definition, DSMAttr dsmAttr)
	{
		// An empty cache yields null, in which case a fresh instance is built; either way all
		// three fields are overwritten.
		PooledAttribute attr = (PooledAttribute)GeneratorEngine.sortCache.take();
		if (attr == null)
			attr = new PooledAttribute();
		attr.node = node;
		attr.definition = definition;
		attr.dsmAttr = dsmAttr;
		return attr;
	}

	/**
	 * After this call the instance may be handed out again by obtain, so the caller must drop
	 * every reference to it.
	 */
	void recycle()
	{
		if (dsmAttr != null)
			dsmAttr.clear();
		this.node = null;
		this.definition = null;
		this.dsmAttr = null;
		GeneratorEngine.sortCache.put(this);
	}

	/* --------------------------------------------------------------------- */

	public DSMAttr getDSMAttr()
	{
		return this.dsmAttr;
	}

	/**
	 * Detachment is judged only by the DSMAttr; a definition may still be present.
	 */
	public boolean isDetached()
	{
		return (this.dsmAttr == null);
	}

	public boolean isUndefined()
	{
		return (this.definition == null);
	}

	public String getName()
	{
		// A detached attribute, with no DSMAttr, reports the Messages.EMPTY name.
		return ((this.dsmAttr != null) ? this.dsmAttr.getName() : Messages.EMPTY);
	}

	public String getDisplayName()
	{
		// Falls back to the name, which is itself Messages.EMPTY when detached.
		return ((this.definition != null) ? this.definition.getDisplayName() : this.getName());
	}

	public int getValueType()
	{
		// Without a definition the type is 2; the valueType query field uses this number as an
		// index into DSMTypeConstants.TYPE_NAMES.
		return ((this.definition != null) ? this.definition.getValueType() : 2);
	}

	public String getPhysicalType()
	{
		return ((this.definition != null) ? this.definition.getPhysicalType() : null);
	}

	public int getValueMode()
	{
		return ((this.definition != null) ? this.definition.getValueMode() : 0);
	}

	public boolean isByteValued()
	{
		return ((this.definition != null) && this.definition.isMultiValued());
	}

	public Object getValue(GOMContext ingress)
		throws GeneratorException, DSMException
	{
		// Calculated definitions compute the value from the node through their value source, which
		// needs the context cast to GenContext; otherwise the stored DSMAttr value is returned, or
		// null when detached.
		return ((this.definition != null) && this.definition.isCalculated())
		    ? this.definition.getValueSource().getValue(this.node, (GenContext)ingress)
		    : ((this.dsmAttr != null) ? this.dsmAttr.getValue() : null);
	}

	public Object[] getValues(GOMContext ingress)
		throws GeneratorException, DSMException
	{
		if ((this.definition != null) && this.definition.isCalculated())
			return this.definition.getValueSource().getValues(this.node, (GenContext)ingress);
		// A missing value array becomes ArrayUtil.EMPTY_ARRAY, so callers such as hasNonEmptyValue
		// can iterate without a null check.
		Object[] values = ((this.dsmAttr != null) ? this.dsmAttr.getValues() : null);
		return ((values != null) ? values : ArrayUtil.EMPTY_ARRAY);
	}

	public Object getFullValue(GOMContext ingress)
		throws GeneratorException, DSMException
	{
		// Follows the same split as getValue, asking a calculated definition's value source for
		// getIndex instead.
		return ((this.definition != null) && this.definition.isCalculated())
		    ? this.definition.getValueSource().getIndex(this.node, (GenContext)ingress)
		    : ((this.dsmAttr != null) ? this.dsmAttr.getFullValue() : null);
	}

	public boolean hasNonEmptyValue(GOMContext ingress)
		throws GeneratorException, DSMException
	{
		// Stops at the first value that is non-null and whose string form Messages.isNotEmpty
		// accepts; an empty value array gives false.
		for (Object value : this.getValues(ingress)) {
			if ((value != null) && Messages.isNotEmpty(value.toString()))
				return true;
		}
		return false;
	}

	public boolean isLocked()
	{
		// Calculated attributes are reported as locked, matching the cases where getValue bypasses
		// the DSMAttr.
		return ((this.definition != null) && this.definition.isCalculated());
	}

	public boolean equals(Object o)
	{
		// Equality compares names only, so two attributes of different nodes with the same name
		// are equal, as are two detached ones.
		return ((o instanceof PooledAttribute)
		    && this.getName().equals(((PooledAttribute)o).getName()));
	}

	public String toString()
	{
		return this.getName();
	}

	/* --------------------------------------------------------------------- */

	static void registerQueryFields(FunctionRegistry reg)
	{
		// Registers the fields FlexQuery expressions can read from an attribute. Each getter casts
		// the object to PooledAttribute.
		reg.register
		    (GeneratorConstants.ATTRIBUTE_TYPE
		    , GOMAttribute.CLASS
		    , new PropertyDescriptor[]
		    {
		        new PropertyDescriptor("name",
			          FlexQueryTypes.STRING_CLASS,
			          new PropertyGetter()
			          {
			              public Object getValue(EvalContext evaluator, Object obj)
			                  throws SyreNixException
			              {
			                  return ((PooledAttribute)obj).getName();
			              }
			          }
			),
		        new PropertyDescriptor("displayName",
			          FlexQueryTypes.STRING_CLASS,
			          new PropertyGetter()
			          {
			              public Object getValue(EvalContext evaluator, Object obj)
			                  throws SyreNixException
			              {
			                  return ((PooledAttribute)obj).getDisplayName();
			              }
			          }
			),
		        new PropertyDescriptor("valueType",
			          FlexQueryTypes.STRING_CLASS,
			          new PropertyGetter()
			          {
			              public Object getValue(EvalContext evaluator, Object obj)
			                  throws SyreNixException
			              {
			                  // The value type indexes DSMTypeConstants.TYPE_NAMES, so it must lie within that
			                  // array.
			                  return DSMTypeConstants.TYPE_NAMES[((PooledAttribute)obj).getValueType()];
			              }
			          }
			),
		        new PropertyDescriptor("physicalType",
			          FlexQueryTypes.STRING_CLASS,
			          new PropertyGetter()
			          {
			              public Object getValue(EvalContext evaluator, Object obj)
			                  throws SyreNixException
			              {
			                  return ((PooledAttribute)obj).getPhysicalType();
			              }
			          }
			),
		        new PropertyDescriptor("multiValued",
			          FlexQueryTypes.BOOLEAN_CLASS,
			          new PropertyGetter()
			          {
			              public Object getValue(EvalContext evaluator, Object obj)
			                  throws SyreNixException
			              {
			                  // Tests the lowest bit of the value mode: mode 0, the default
			                  // without a definition, gives FALSE, and mode 3 gives TRUE.
			                  return (((((PooledAttribute)obj).getValueMode() & 1) != 0)
				                  ? Boolean.TRUE
				                  : Boolean.FALSE);
			              }
			          }
			),
		        new PropertyDescriptor("value",
			          FlexQueryTypes.OBJECT_CLASS,
			          new PropertyGetter()
			          {
			              public Object getValue(EvalContext ingres, Object obj)
			                  throws SyreNixException
			              {
			                  // The evaluator's context is passed on as a GOMContext, and getValue
			                  // then casts it further to GenContext for calculated attributes.
			                  return ((PooledAttribute)obj).getValue((GOMContext)ingres.getContext());
			              }
			          }
			),
		        new PropertyDescriptor("values",
			          FlexQueryTypes.OBJECT_ARRAY_CLASS,
			          new PropertyGetter()
			          {
			              public Object getValue(EvalContext ingres, Object obj)
			                  throws SyreNixException
			              {
			                  // Never null, since getValues substitutes an empty array.
			                  return ((PooledAttribute)obj).getValues((GOMContext)ingres.getContext());
			              }
			          }
			),
		        new PropertyDescriptor("fullValue",
			          FlexQueryTypes.OBJECT_CLASS,
			          new PropertyGetter()
			          {
			              public Object getValue(EvalContext ingres, Object obj)
			                  throws SyreNixException
			              {
			                  return ((PooledAttribute)obj).getFullValue((GOMContext)ingres.getContext());
			              }
			          }
			),
		        new PropertyDescriptor("dsmAttr",
			          DSMAttr.CLASS,
			          new PropertyGetter()
			          {
			              public Object getValue(EvalContext evaluator, Object obj)
			                  throws SyreNixException
			              {
			                  // Returns the raw DSMAttr, which is null for a detached attribute.
			                  return ((PooledAttribute)obj).getDSMAttr();
			              }
			          }
			),
		    });
	}
}
