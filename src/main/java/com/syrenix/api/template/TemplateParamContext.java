package com.syrenix.api.template;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.dsm.DSM;
import com.syrenix.api.dsm.DSMType;

/**
 * The context in which the expressions of template parameters are evaluated.
 *
 */

public interface TemplateParamContext
{
    public Class CLASS = TemplateParamContext.class;

    public Template getTemplate ();
    public DSMType getDSMType ();
    public DSM getDataSource ();

    /**
     * Returns the template parameter with the given name, or null if there is none.
     */
    public TemplateOptions getParameter (String p_name);

    /**
     * Returns true while the parameters are evaluated for a generation.
     */
    public boolean isEvaluating ();

    public Object getValue (String p_name) throws SyreNixException;
}
