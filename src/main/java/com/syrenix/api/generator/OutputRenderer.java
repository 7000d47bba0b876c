package com.syrenix.api.generator;

/**
 * A renderer of the formatted output of template components.
 *
 */

public interface OutputRenderer
{
}
