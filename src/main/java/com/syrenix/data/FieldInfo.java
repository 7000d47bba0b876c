package com.syrenix.data;

import com.syrenix.api.dsm.DSMFieldDef;
import com.syrenix.api.dsm.DSMTypeConstants;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.util.Messages;

public class FieldInfo 
{
	private DSMFieldDef element;
	
	protected int valueType = 1;
	private String physicalType = null;
	private int flags = 0;
	protected boolean multiValued = false;
	
	protected String formula = null;
	protected FlexQuery query = null;
	
	private ElementType referenceTarget = null;
	
	/**
	 * Copies the definition's value type, flags and formula. Bit 1 of the flags alone decides
	 * multiValued.
	 */
	public FieldInfo(DSMFieldDef element0)
	{
		element = element0;
		valueType = element.getValueType();
		physicalType = Messages.nullIfBlank(element.getPhysicalType());
		
		flags = element.getFlags();
		multiValued = (flags & 1) != 0; 
		
		formula = element.getFormula();
	}
	
	/**
	 * Leaves element null and the field defaults above in place.
	 */
	FieldInfo() {}
	
	public final int getValueType() 
	{
		return valueType;
	}
	
	public final String getPhysicalType() 
	{
		return physicalType;
	}
	
	public final int getValueMode() 
	{
		return flags;
	}
	
	public final boolean isMultiValued() 
	{
		return multiValued;
	}
	
	public final boolean hasFormula()
	{
		// A formula counts even before it is compiled, as does a query with no formula text.
		return query != null || formula != null;
	}
	
	public final ElementType getReferenceTarget()
	{
		return referenceTarget;
	}
	
	public final String getFormula()
	{
		return formula;
	}
	
	///////////////////////////////////////////////////////////////////////
	
	final void compileFormula(TypeRegistry typeReg0) throws FlexQueryException
	{
		// An empty formula is rejected before the compiler is created or called.
		if(Messages.isEmpty(formula))
			throw new FlexQueryException("Expression is empty !");
		
		query = typeReg0.compileQuery(formula);
		
		// Value type 11 is kept as set. Any other type is replaced by the compiled query's result
		// type, mapped through the registry's DSM type. A null query leaves the type unchanged.
		switch (valueType)
		{
			case 11:
				/* keep the explicitly set type */
				break;
				
			default:
				if (query != null)
					valueType = typeReg0.getDsmType().getTypeForClass(query.getResultClass());
		}
	}
	
	public final FlexQuery getQuery()
	{
		return query;
	}
	
	final void appendDetails(StringBuffer buf, String s1, String s2, String s3,
			ElementPathNode path)
	{
		//formula, if any, comes first
		if(formula != null)
		{
			Messages.appendFormat(buf, s1, "Formula&nbsp;Expr:", Messages.toHtml(formula));
		}
		
		Messages.appendFormat(buf, s3, "Value&nbsp;Type:", DSMTypeConstants.TYPE_NAMES[valueType]);
		// Value type 1 stops the details after the type row.
		if(valueType == 1)//nothing more to say
			return;
		
		if(physicalType != null)
			Messages.appendFormat(buf, s1, "Physical&nbsp;Type:", physicalType);
		
		if(multiValued)
			Messages.appendFormat(buf, s2, "Multi-Valued", "(see description below)");
		
		Object[] values = element.getEnumValues();
		if(values != null && values.length > 0)
		{
			StringBuffer b2 = new StringBuffer();
			b2.append("<i>");
			for (int k = 0; k < values.length; k++)
			{
				if(k > 0)
					b2.append(",<br>");
				String s = values[k].toString();						
				s = Messages.toDisplayText(s);
				if(valueType == 2)
					s = Messages.quote(s);
				
				// Spaces become &nbsp; so each enum value stays on one line; values are joined
				// with ",<br>".
				s = Messages.replaceChars(s, ' ', "&nbsp;");
				b2.append(s);
			}
			b2.append("</i>");
			String s = b2.toString();
			Messages.appendFormat(buf, s1, "Enum&nbsp;Values:", s);
		}
		
		//a value given by the path takes precedence over the element's default
		Object handle = path != null ? path.getHandleValue() : null;
		int flags2;
		if(handle != null)
		{
			// The path's handle length serves as the flag word, so bit 2 of it selects the "Fixed"
			// label.
			flags2 = path.getHandleLength();
		}
		else
		{
			handle = element.getDefaultValue();
			flags2 = flags;
		}
		
		if(handle != null)
		{
			String text = Messages.toDisplayText(handle.toString());
			if(valueType == 2)
				text = Messages.quote(text);
			
			// Bit 2 set labels the value as fixed; otherwise it is shown as a default.
			String s2a = (flags2 & 2) != 0 ?
					"Fixed&nbsp;Value:" : "Default&nbsp;Value:";
			Messages.appendFormat(buf, s1, s2a, text);
		}
		
		if(valueType == 11 && referenceTarget != null)
		{
			Messages.appendFormat(buf, s1, multiValued ? "References&nbsp;To:" : 
				"Reference&nbsp;To:", referenceTarget.getName());
		}
	}
	
	void resolveReference(TypeRegistry typeReg0)
	{
		if(valueType == 11)
		{
			// A name that does not resolve leaves referenceTarget null and marks nothing.
			referenceTarget = typeReg0.findTypeByName(element.getReferenceType());
			//mark the referenced type
			if(referenceTarget != null)
				referenceTarget.flagged = true;
		}
	}
}
