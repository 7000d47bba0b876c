package com.syrenix.api.generator;

/**
 * GOM Hyper Target: a target of hyperlinks, as seen by the expressions of a template.
 *
 */

public interface GOMHyperTarget
{
    public Class TYPE_NAME = GOMHyperTarget.class;
}
