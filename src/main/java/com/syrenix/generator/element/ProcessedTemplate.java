/*
 * Returns its own resolved text from evaluateText, while a StockCondition built with the generator
 * and this element serves as its content expression. resolve does nothing for a splittable
 * element. Otherwise it resolves the base element, stores the text (an empty text becomes null)
 * and then initializes the condition.
 */
package com.syrenix.generator.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.element.ListNumbering;
import com.syrenix.element.TextElement;

public final class ProcessedTemplate extends TextElement implements
	HyperTargetProvider {
  private StockCondition processor;

  private String content;

	// -------------------------------------------------------------------------

  public ProcessedTemplate(XmlGeneratorBase generator) {
    processor = new StockCondition(generator, this);
  }

	// -------------------------------------------------------------------------

  public AbstractElementExpression getContent() {
    return processor;
  }

	// -------------------------------------------------------------------------

  public void resolve() throws SyreNixException {
    if (isSplittable())
      return;

    super.resolve();

    content = getText();

    if (content.length() == 0)
      content = null;

    processor.initialize();
  }

  // -------------------------------------------------------------------------

  public final boolean isRequired2() {
    return true;
  }

	// -------------------------------------------------------------------------

  public final boolean isFirstOnly() {
    // Negates a boolean read from format under a fixed numeric key.
    return !format.getBoolean(304152580);
  }

	// -------------------------------------------------------------------------

  public final boolean isApplicable(GenContext context) {
    // Never applicable, whatever the context.
    return false;
  }

	// -------------------------------------------------------------------------

  public final ListNumbering getHyperTarget() {
    return null;
  }

	// -------------------------------------------------------------------------

  public String evaluateText(GenContext context) {
    // Null when the text was empty, or when resolve has not run or returned early.
    return content;
  }

	// -------------------------------------------------------------------------

  public String[] evaluateTexts(GenContext context) {
    return null;
  }

	// -------------------------------------------------------------------------
}
