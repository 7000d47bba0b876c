package com.syrenix.api.template;

import com.syrenix.api.Project;
import com.syrenix.api.metadata.DSMType;

/**
 * Source Template interface.
 *
 */

public interface Template
{
	/**
	 * This is named TEMPLATE_CLASS rather than CLASS, and like any interface field it is static
	 * and final.
	 */
	public Class TEMPLATE_CLASS = Template.class;

	/**
	 * The KIND values are plain ints 0 to 2. Nothing in this interface limits getKind to them.
	 */
	public final static int KIND_ZERO = 0;
	public final static int KIND_ONE = 1;
	public final static int KIND_TWO = 2;

    public String getName ();
    public String getTitle ();
    public String getDescription ();
    public int getKind ();
    public String getPath ();
    public String getFileName ();
	public String getVersion ();
    public String getComment ();
	public String getTypeName ();
	public DSMType getDSMType ();
	public TemplateContent getContent ();
	public Project getProject ();
	public Template getParentTemplate ();
}
