/*
 * Contract describing a source template: its name, file path, product details, type, DSM type,
 * parameter registry and root template.
 */
package com.syrenix.api.template;

import com.syrenix.api.dsm.DSMType;

/**
 * Source Template interface.
 *
 */

public interface Template
{
	/**
	 * TEMPLATE_CLASS is implicitly static final and holds this interface's Class object.
	 */
	public Class TEMPLATE_CLASS = Template.class;

	/**
	 * The KIND constants are the three distinct ints 0, 1 and 2.
	 */
	public final static int KIND_ZERO = 0;
	public final static int KIND_ONE = 1;
	public final static int KIND_TWO = 2;

    public String getTemplateName ();
    public String getProductName ();
    public String getProductBuild ();
    public int getTemplateType ();
    public String getFullPath ();
    public String getFileName ();
	public String getProductVersion ();
	public String getTypeName ();
	public DSMType getDsmType ();
	public ParameterRegistry getParamList ();
	public Template getRootTemplate ();
}
