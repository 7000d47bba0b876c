/*
 * An abstract AuxRule whose evaluate wraps the base evaluation with output layout and environment
 * handling taken from the section's format. initialize reads the break level into count and
 * compiles the output expression, which notify later evaluates. A step already visited only
 * delegates to the base. Otherwise evaluate applies scale and translation to a BlockWriter output
 * and adjusts the PageStyle activation. It then runs either a ChoiceRenderer check-and-render or
 * the base evaluation, and restores layout and environment differently for a zero and a non-zero
 * return code.
 */
package com.syrenix.expression;

import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.FormulaControl;

abstract class NotificationNode extends AuxRule {
  private static final String CONTEXT_LABEL = "at Output Notification Expression";

  int          depth;
  int          count;
  FlexQuery    notifyQuery;

  NotificationNode (JavadocGenerator generator, com.syrenix.section.StockSection section) {
    super (generator, section);
    depth = 0;
    notifyQuery = null;
  }

  @Override
  protected void initialize() throws GeneratorException {
    super.initialize ();

    com.syrenix.section.StockSection stockSection = (com.syrenix.section.StockSection) section;

    count = stockSection.getBreakLevel();

    String expr = stockSection.getOutputExpr();
    // notifyQuery stays null for an empty expression.
    if (expr.length () > 0) {
      notifyQuery = compile (expr, CONTEXT_LABEL);
    }
  }

  final void notify (GeneratorContext ctx) throws GeneratorException {
    try {
      ctx.evaluate (notifyQuery);
    } catch (FlexQueryException e) {
      throw new GeneratorException (e, section, CONTEXT_LABEL);
    }
  }

  @Override
  protected int evaluate (GeneratorContext ctx, ElementContext element)
    throws GeneratorException {
    int returnCode = 0;
    LayoutNode outputNode = ctx.step;

    // The format settings below are applied only on a step not yet visited.
    if (outputNode.visited) {
      returnCode = super.evaluate (ctx, element);
    }
    else {
      PageStyle env = ctx.getEnvironment ();

      FormulaControl format = section.getFormat ();

      /****
       * Process display attributes
       ****/

      float offX = 0, offY = 0, oldScale = 0, saveY = 0;
      boolean absolute = false;
      BlockWriter output = null;
      if (outputNode instanceof BlockWriter) {
        // Format kinds 15 and 16 leave output null, so no scale, translation or offset restore
        // happens for them.
        switch (section.getFormatKind ()) {
          case 15:
          case 16:
            break;
          default:
            output = (BlockWriter) outputNode;
            // Save the originals
            saveY = output.getOffset ();

            // scale
            float scale = format.getFloat (235929601);
            oldScale    = format.getFloat (235929602);

            // A value that is not positive leaves the current scale unchanged; the same test
            // guards restoring oldScale later.
            if (scale > 0) {
              output.setScale (scale);
            }

            // translation
            absolute = format.getFlag (236978179);
            // Absolute placement replaces translation, and the offsets then stay 0, so the undo
            // steps later only reset the offset.
            if (absolute) {
              output.markAbsolute ();
            }
            else {
              offX = format.getFloat (236978177);
              offY = format.getFloat (236978178);

              if ((offX > 0) || (offY > 0)) {
                output.translate (offX, offY);
              }
            }
            break;
        }
      }

      boolean reset = false, doOverride = false;

      // Kept so the zero-return path calls restore only when the environment became active during
      // this call.
      boolean wasActive = env.isActive ();

      if (format.getFlag (238026755)) {
        env.activate ();
      }

      /* Check and handle the reset and override flags */
      reset      = format.getFlag (238026753);
      doOverride = format.getFlag (238026754);

      // Reset is applied after the optional activation above, so it takes effect last.
      if (reset) {
        env.deactivate ();
      }

      /****
       * Check the condition and continue if the condition holds
       ****/

      if ((output != null) && (getMode () == 3)) {
        // Mode 3 with a BlockWriter goes through a ChoiceRenderer. filterMode is 0 during the
        // check and 2 afterwards whether or not it passed, and the renderer is released in both
        // cases. A failed check leaves returnCode at 0.
        ChoiceRenderer checker = ctx.obtainKeyStep (output);

        ctx.filterMode = 0;
        if (checker.check (this, element)) {
          ctx.filterMode = 2;
          output.setSection (section);
          output.enterBlock ();

          checker.onStartCount ();
          returnCode = checker.render (this, element);
          checker.onEndCount ();

          output.exitBlock ();
        }
        else {
          ctx.filterMode = 2;
        }

        checker.release ();
      }
      else {
        returnCode = super.evaluate (ctx, element);
      }

      /****
       * Restore the state
       ****/

      if (returnCode != 0) {
        // Non-zero result: the offset is not set back to saveY. A reset environment takes
        // doOverride unless it already has an override, the translation is undone, and a positive
        // oldScale is restored.
        if (reset) {
          env.reset ();
          if (!env.hasOverride ()) {
            env.setOverride (doOverride);
          }
        }
        else if (doOverride) {
          env.setOverride (true);
        }

        if (output != null) {
          if (absolute) {
            output.resetOffset();
          }
          else if ((offX > 0) || (offY > 0)) {
            output.translate (-offX, -offY);
          }
        }

        if (format.getFlag (238026756)) {
          env.activate ();
        }

        if ((output != null) && (oldScale > 0)) {
          output.setScale (oldScale);
        }
      }
      else {
        // Zero result: the offset goes back to saveY and the translation is undone, then the reset
        // and any activation made during this call are reversed.
        if (output != null) {
          output.setOffset (saveY);

          if (absolute) {
            output.resetOffset ();
          }
          else if ((offX > 0) || (offY > 0)) {
            output.translate (-offX, -offY);
          }
        }

        if (reset) {
          env.reset ();
        }

        if (env.isActive () && !wasActive) {
          env.restore ();
        }
      }
    }
    return returnCode;
  }
}
