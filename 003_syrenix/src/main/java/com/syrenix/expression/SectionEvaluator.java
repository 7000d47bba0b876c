/*
 * Evaluates a stock-section reference described by a SectionHelper. bind sets the mode and
 * compiles the optional name, parameter and context queries the evaluate methods use. Each
 * evaluate method resolves the context element, then the StockSectionCall, then runs the match or
 * count with the parameters, returning false or 0 when either is missing. One StockSectionCall is
 * kept in cachedEvaluator. resolveSection takes it out of that slot; after use it is reset and put
 * back if the slot is empty, or released otherwise.
 */
package com.syrenix.expression;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.util.Messages;
import com.syrenix.element.BaseElement;
import com.syrenix.section.SectionHelper;

public class SectionEvaluator implements Evaluation {
  private static final String SECTION_NAME_CONTEXT =
    "at Expression for Stock-Section Name";
  private static final String CONTEXT_ELEMENT_CONTEXT =
    "at Expression for Passed Context Element";
  private static final String PARAMS_CONTEXT =
    "at Expression for Passed Parameters";

  private SectionHelper       descriptor;
  private BaseElement                 node;
  private JavadocGenerator   generator;
  private int                mode;
  private FlexQuery           sectionNameQuery  = null;
  private FlexQuery           paramsQuery       = null;
  private FlexQuery           contextQuery      = null;
  private StockSectionCall   cachedEvaluator   = null;

  SectionEvaluator (SectionHelper ref, JavadocGenerator generator) {
    this.descriptor = ref;
    this.node       = ref.getNode ();
    this.generator  = generator;
  }

  public void bind (AuxRule client) throws GeneratorException {
    // Only mode 1 looks the section up by name on each call, so only it needs the name query; mode
    // 0 uses the helper's fixed stock-section.
    mode = descriptor.getMode ();

    if (mode == 1) {
      sectionNameQuery = client.compileName (descriptor.getNameExpression (),
                                             SECTION_NAME_CONTEXT);
    }

    paramsQuery = client.compileTyped (descriptor.getParamsExpression (),
                                       FlexQueryTypes.OBJECT_ARRAY_CLASS,
                                       PARAMS_CONTEXT);

    // Without a context expression, contextQuery stays null and the current element is used.
    if (Messages.isNotEmpty (descriptor.getContextExpression ())) {
      contextQuery = client.compileContext (descriptor.getContextExpression (),
                                            CONTEXT_ELEMENT_CONTEXT);
    }
  }

  public boolean hasElse () {
    com.syrenix.section.StockSection target = descriptor.getStockSection ();
    // Answers from the target section's handler, so the target must implement ContextHolder;
    // without a target the answer is false.
    return (target != null) ? ((ContextHolder) target).getHandler ().hasElse :
                              false;
  }

  private StockSectionCall resolveSection (GeneratorContext ctx) throws GeneratorException {
    StockSectionCall result = null;
    switch (mode) {
      case 0: /* Fixed stock-section; a cached call object is reused when available */
        // Taking the cached object clears the slot, so a nested call during its use gets a fresh
        // object from StockSectionCall.obtain.
        if (cachedEvaluator != null) {
          result          = cachedEvaluator;
          cachedEvaluator = null;
        }
        else {
          result = StockSectionCall.obtain (descriptor.getStockSection ());
        }
        break;

      case 1: { /* Stock-section looked up by the name the expression yields */
        com.syrenix.section.StockSection childSection = null;

        if (sectionNameQuery != null) {
          String id = null;

          try {
            // The name is trimmed; an empty result leaves childSection null, and the evaluate
            // methods then return false or 0.
            id = ctx.evaluateToString (sectionNameQuery).trim ();
          } catch (FlexQueryException e) {
            throw ErrorUtil.wrap(e, node, SECTION_NAME_CONTEXT);
          }

          if (id.length () > 0) {
            // Names resolve through generator.variableCache, and an unknown name raises an error
            // instead of yielding null.
            childSection = (com.syrenix.section.StockSection) generator.variableCache.get (id);
            if (childSection == null) {
              String msg = Messages.format ("Unknown stock-section '%1%'", id);
              throw new GeneratorException (msg, node, SECTION_NAME_CONTEXT);
            }
          }
        }

        if (childSection != null) {
          if (cachedEvaluator != null) {
            result          = cachedEvaluator;
            cachedEvaluator = null;
            // A reused object is rebound to the section just looked up, since the name may differ
            // between calls.
            result.bind (childSection);
          }
          else {
            result = StockSectionCall.obtain (childSection);
          }
        }
        break;
      }
    }
    // Null for an empty name or for a mode other than 0 or 1.
    return result;
  }

  private ElementContext resolveContext (GeneratorContext ctx) throws GeneratorException {
    ElementContext target;

    if (contextQuery != null) {
      try {
        // Selection starts from the helper's context node.
        target = ctx.selectElement (contextQuery, descriptor.getContextNode ());
      } catch (SyreNixException e) {
        throw ErrorUtil.wrap (e, node, CONTEXT_ELEMENT_CONTEXT);
      }
    }
    else {
      target = ctx.getElement ();
    }
    return target;
  }

  private Object[] resolveParams (GeneratorContext ctx) throws GeneratorException {
    Object[] params = null;

    // Without a params query, the section receives null parameters.
    if (paramsQuery != null) {
      try {
        params = (Object[]) ctx.evaluate (paramsQuery);
      } catch (FlexQueryException e) {
        throw ErrorUtil.wrap (e, node, PARAMS_CONTEXT);
      }
    }

    return params;
  }

  public boolean evaluateElse (GeneratorContext ctx) throws GeneratorException {
    // The context is resolved first, so a null context returns before any call object is taken
    // from the cache.
    ElementContext target = resolveContext (ctx);
    if (target == null) {
      return false;
    }
    StockSectionCall referredObj = resolveSection (ctx);
    if (referredObj == null) {
      return false;
    }
    boolean result;
    try {
      // The params are resolved inside the try, so a params error still returns the call object to
      // the slot or the pool.
      result = referredObj.matchWithIterator (ctx, node, target,
                                              resolveParams (ctx));
    } finally {
      // If a nested call refilled the slot meanwhile, this object is released instead, so at most
      // one object stays cached.
      if (cachedEvaluator == null) {
        referredObj.reset  ();
        cachedEvaluator = referredObj;
      }
      else {
        referredObj.release ();
      }
    }

    return result;
  }

  /**
   * Same sequence as evaluateElse, passing checkCase on to the flag match.
   */
  public boolean evaluateFlagged (GeneratorContext ctx, boolean checkCase) throws GeneratorException {
    ElementContext target = resolveContext (ctx);
    if (target == null) {
      return false;
    }
    StockSectionCall referredObj = resolveSection (ctx);
    if (referredObj == null) {
      return false;
    }
    boolean result;
    try {
      result = referredObj.matchWithIteratorFlag (ctx, node, target,
                                                  resolveParams (ctx),
                                                  checkCase);
    } finally {
      if (cachedEvaluator == null) {
        referredObj.reset  ();
        cachedEvaluator = referredObj;
      }
      else {
        referredObj.release ();
      }
    }

    return result;
  }

  /**
   * Same sequence as evaluateElse, returning 0 where that method returns false.
   */
  public int evaluateCount (GeneratorContext ctx) throws GeneratorException {
    ElementContext target = resolveContext (ctx);
    if (target == null) {
      return 0;
    }
    StockSectionCall referredObj = resolveSection (ctx);
    if (referredObj == null) {
      return 0;
    }
    int result;
    try {
      result = referredObj.countWithIterator (ctx, node, target,
                                              resolveParams (ctx));
    } finally {
      if (cachedEvaluator == null) {
        referredObj.reset  ();
        cachedEvaluator = referredObj;
      }
      else {
        referredObj.release ();
      }
    }

    return result;
  }
}
