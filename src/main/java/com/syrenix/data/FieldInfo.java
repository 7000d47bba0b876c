/*
 * Describes one field of a DSM element type and renders it as HTML detail rows. The constructor
 * copies the value type, physical type, flag word and formula text from a DSMFieldDef, which stays
 * referenced for enum values, the default value and the reference type name. Before appendDetails
 * can show a compiled query or a reference target, a TypeRegistry must supply them through
 * compileFormula and resolveReference. compileFormula may replace the declared value type with the
 * one the query yields.
 */
package com.syrenix.data;

import com.syrenix.api.dsm.DSMFieldDef;
import com.syrenix.api.dsm.DSMTypeConstants;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.util.Messages;

public class FieldInfo 
{
	/**
	 * Source definition, read again by appendDetails and resolveReference; the package-private
	 * no-argument constructor leaves it null.
	 */
	private DSMFieldDef element;
	
	protected int valueType = DSMTypeConstants.VOID_TYPE;
	private String physicalType = null;
	private int flags = 0;
	protected boolean multiValued = false;
	
	protected String formula = null;
	protected FlexQuery query = null;
	
	private ElementType referenceTarget = null;
	
	/**
	 * Blank physical types are stored as null, so appendDetails can skip that row with a plain
	 * null test.
	 */
	public FieldInfo(DSMFieldDef fieldDef)
	{
		element = fieldDef;
		valueType = element.getValueType();
		physicalType = Messages.nullIfBlank(element.getPhysicalType());
		
		flags = element.getFlags();
		// Bit 1 of the flag word sets multiValued; the whole word stays in flags, and its bit 2
		// later chooses the fixed or default label.
		multiValued = (flags & 1) != 0; 
		
		formula = element.getFormula();
	}
	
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
	
	/**
	 * True once there is formula text or a compiled query, so a field counts as computed even
	 * before compileFormula runs.
	 */
	public final boolean hasFormula()
	{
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
	
	final void compileFormula(TypeRegistry typeRegistry) throws FlexQueryException
	{
		// Null or empty formula text is rejected here, before the registry's shared compiler is
		// created or used.
		if(Messages.isEmpty(formula))
			throw new FlexQueryException("Expression is empty !");
		
		query = typeRegistry.compileQuery(formula);
		
		// An IDREF field keeps its declared type; any other type becomes the DSM type mapped from
		// the query's result class, so a declared STRING with a formula yielding a number takes
		// the number's type.
		switch (valueType)
		{
			case DSMTypeConstants.IDREF_TYPE:
				/* keep the explicitly set type */
				break;
				
			default:
				if (query != null)
					valueType = typeRegistry.getDsmType().getTypeForClass(query.getResultClass());
		}
	}
	
	public final FlexQuery getQuery()
	{
		return query;
	}
	
	/**
	 * Appends rows in a fixed order: formula, value type, physical type, multi-valued note, enum
	 * values, fixed or default value, reference target; codeRow, italicRow and linkRow are the
	 * format patterns passed to Messages.appendFormat.
	 */
	final void appendDetails(StringBuffer buf, String codeRow, String italicRow, String linkRow,
			ElementPathNode path)
	{
		//formula, if any, comes first
		if(formula != null)
		{
			Messages.appendFormat(buf, codeRow, "Formula&nbsp;Expr:", Messages.toHtml(formula));
		}
		
		// valueType indexes TYPE_NAMES directly, so it must be a valid type constant.
		Messages.appendFormat(buf, linkRow, "Value&nbsp;Type:", DSMTypeConstants.TYPE_NAMES[valueType]);
		if(valueType == DSMTypeConstants.VOID_TYPE)//nothing more to say
			return;
		
		if(physicalType != null)
			Messages.appendFormat(buf, codeRow, "Physical&nbsp;Type:", physicalType);
		
		if(multiValued)
			Messages.appendFormat(buf, italicRow, "Multi-Valued", "(see description below)");
		
		// STRING enum values are quoted, so the values a and b end up as "a",<br>"b" inside one
		// italic cell.
		Object[] values = element.getEnumValues();
		if(values != null && values.length > 0)
		{
			StringBuffer enumText = new StringBuffer();
			enumText.append("<i>");
			for (int k = 0; k < values.length; k++)
			{
				if(k > 0)
					enumText.append(",<br>");
				String s = values[k].toString();						
				s = Messages.toDisplayText(s);
				if(valueType == DSMTypeConstants.STRING_TYPE)
					s = Messages.quote(s);
				
				// Spaces become &nbsp; so each enum value stays on one line; values are joined
				// with ",<br>".
				s = Messages.replaceChars(s, ' ', "&nbsp;");
				enumText.append(s);
			}
			enumText.append("</i>");
			Messages.appendFormat(buf, codeRow, "Enum&nbsp;Values:", enumText.toString());
		}
		
		//a value given by the path takes precedence over the element's default
		Object handle = path != null ? path.getHandleValue() : null;
		// With no value from the path, the element's default value is used and the field's own
		// flags decide the label.
		int valueFlags;
		if(handle != null)
		{
			valueFlags = path.getHandleLength();
		}
		else
		{
			handle = element.getDefaultValue();
			valueFlags = flags;
		}
		
		if(handle != null)
		{
			String text = Messages.toDisplayText(handle.toString());
			if(valueType == DSMTypeConstants.STRING_TYPE)
				text = Messages.quote(text);
			
			// Bit 2 set gives "Fixed Value:"; otherwise the row reads "Default Value:".
			String label = (valueFlags & 2) != 0 ?
					"Fixed&nbsp;Value:" : "Default&nbsp;Value:";
			Messages.appendFormat(buf, codeRow, label, text);
		}
		
		// referenceTarget stays null until resolveReference has run, so this row needs that call
		// first.
		if(valueType == DSMTypeConstants.IDREF_TYPE && referenceTarget != null)
		{
			Messages.appendFormat(buf, codeRow, multiValued ? "References&nbsp;To:" : 
				"Reference&nbsp;To:", referenceTarget.getName());
		}
	}
	
	/**
	 * Finds the target by global name and sets its flagged mark; an unknown or null name leaves
	 * the target null with no error.
	 */
	void resolveReference(TypeRegistry typeRegistry)
	{
		if(valueType == DSMTypeConstants.IDREF_TYPE)
		{
			referenceTarget = typeRegistry.findTypeByName(element.getReferenceType());
			//mark the referenced type
			if(referenceTarget != null)
				referenceTarget.flagged = true;
		}
	}
}
