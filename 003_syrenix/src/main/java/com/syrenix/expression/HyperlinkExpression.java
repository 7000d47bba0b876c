/*
 * Contract for a hyperlink expression: it is initialised against a generator and an element,
 * describes itself as a string, and is evaluated in a generator context with the required flag
 * passed through.
 */
package com.syrenix.expression;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.Element2;

public interface HyperlinkExpression {

  static final String HYPERLINK_TITLE =
      "at Hyperlink Title Expression";

  static final String HYPERLINK_TARGET_FRAME_NAME =
          "at Hyperlink Targeted Frame Name Expression";

  void init(JavadocGenerator elt, Element2 context)
      throws GeneratorException;

  String describe();

  ValueBase evaluate(GeneratorContext context, boolean required)
      throws GeneratorException;
}
