package com.syrenix.api.generator;

/**
 * GOM Output Info: the generator and the output it is writing, as seen by the expressions of
 * a template.
 *
 */

public interface GOMOutputInfo
{
    public Class CLASS = GOMOutputInfo.class;
}
