package com.syrenix.api.generator;

import com.syrenix.api.template.Template;

import java.awt.Window;

/**
 * Runs a template from the designer, in a generator window of its own, for the data source
 * types it is registered for.
 *
 */

public interface TemplateRunner
{
    public void run (Window p_parent, Template p_template);
}
