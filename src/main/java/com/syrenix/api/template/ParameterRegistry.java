package com.syrenix.api.template;

import com.syrenix.api.util.Settings;

import java.util.Enumeration;

/**
 * The parameters of a template.
 *
 */

public interface ParameterRegistry
{
    public Enumeration elements ();
    public TemplateOptions lookup (String p_name);

    /**
     * Sets the parameter values from the settings whose keys are the parameter names with the
     * given prefix.
     */
    public void readSettings (Settings p_stgs, String p_prefix);

    /**
     * Stores the parameter values into the settings, under the parameter names with the given
     * prefix.
     */
    public void writeSettings (Settings p_stgs, String p_prefix);
}
