/*
 * Contract for content that can produce hyper targets: flags, an applicability test for a context,
 * the target numbering, and its text as one string or several.
 */
package com.syrenix.generator.element;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.ListNumbering;

public interface HyperTargetProvider extends ContentProvider
{
	public boolean isRequired2();
	public boolean isFirstOnly();

	public boolean isApplicable(GenContext content);
	public ListNumbering getHyperTarget();

	public String evaluateText(GenContext content) throws GeneratorException;
	public String[] evaluateTexts(GenContext content) throws GeneratorException;
}
