/*
 * An OptionGroup that owns an OutputHandler built around itself and exposes it as its AuxRule.
 * initialize does nothing for a required element; otherwise it initializes the group and the
 * handler, and sets hasElse when the handler accepts the element type. getHolder creates its
 * ListNumbering once on first use. evaluate yields null when the handler has no actions.
 */
package com.syrenix.expression;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.ListNumbering;
import com.syrenix.element.OptionGroup;

public final class OutputElement extends OptionGroup implements ContextHolder {
  private OutputHandler  handler;
  private ListNumbering holder = null;

  public OutputElement (JavadocGenerator generator) {
    this.handler = new OutputHandler (generator, this);
  }

  public AuxRule getHandler () {
    return handler;
  }

  @Override
  public void initialize () throws SyreNixException {
    if (isRequired ()) {
      return;
    }
    super.initialize ();

    handler.initialize ();
    if (handler.accepts (getElementType ())) {
      handler.hasElse = true;
    }
  }

  ListNumbering getHolder () {
    if (holder == null) {
      holder = new ListNumbering (this);
    }
    return holder;
  }

  Action[] evaluate (GeneratorContext ctx) throws GeneratorException {
    return handler.hasActions () ? handler.buildActions (ctx, false) :
                                   null;
  }
}
