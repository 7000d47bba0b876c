/*
 * A base element iterator that yields nothing: subclasses override hasNext, next and reset, and
 * EMPTY is a shared instance of the base. collect, count, first and any consume the iterator,
 * optionally filtering with a FlexQuery. Each element becomes the context's current element inside
 * a pushed scope and the query is evaluated. The scope is popped on return and when a
 * FlexQueryException propagates, after the exception's context label is set. Elements a method
 * does not hand back to its caller are released.
 */
package com.syrenix.expression;

import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FlexQueryEvaluator;
import com.syrenix.util.ArrayUtil;
import java.util.Enumeration;
import java.util.Vector;

public class ElementIterator {
  static final ElementIterator EMPTY = new ElementIterator();

  public ElementIterator () {}

  public boolean hasNext () throws DSMException {
    return false;
  }

  public ElementContext next () throws DSMException {
    return null;
  }

  public void reset () {
  }

  /**
   * hasNext is tested first so the do-while loops below may call next at once, and an empty
   * iterator returns the shared EMPTY_ENUMERATION. The caller owns the kept elements. On a query
   * error, those already kept are released before the rethrow.
   */
  public final Enumeration collect (GeneratorContext ctx, FlexQuery query)
    throws FlexQueryException, DSMException {
    if (!hasNext ()) {
      return ArrayUtil.EMPTY_ENUMERATION;
    }
    Vector filtered = new Vector ();
    if (query != null) {
      ctx.pushScope ();

      try {
        FlexQueryEvaluator queryHandler = ctx.queryHandler;

        do {
          ElementContext element = next ();
          ctx.setCurrentElement (element);

          if (queryHandler.evaluateBoolean (query)) {
            filtered.add (element);
          }
          else {
            element.release ();
          }
        } while (hasNext ());
      } catch (FlexQueryException e) {
        e.context = "at Filter Expression";
        for (int i = 0; i < filtered.size (); i++) {
          ((ElementContext) filtered.get (i)).release ();
        }
        ctx.popScope ();
        throw e;
      }

      ctx.popScope ();
    }
    else {
      do {
        filtered.add (next ());
      } while (hasNext ());
    }
    return filtered.elements ();
  }

  /**
   * Every visited element is released, since none is kept; without a query this just counts the
   * remaining elements.
   */
  public final int count (GeneratorContext ctx, FlexQuery query)
    throws FlexQueryException, DSMException {
    int     result    = 0;
    if (query != null) {
      ctx.pushScope ();

      try {
        FlexQueryEvaluator queryHandler = ctx.queryHandler;

        while (hasNext ()) {
          ElementContext element = next ();
          ctx.setCurrentElement (element);

          if (queryHandler.evaluateBoolean (query)) {
            ++result;
          }
          element.release ();
        }
      } catch (FlexQueryException e) {
        e.context = "at Filter Expression";
        ctx.popScope ();
        throw e;
      }

      ctx.popScope ();
    }
    else {
      while (hasNext ()) {
        next ().release ();
        ++result;
      }
    }
    return result;
  }

  /**
   * Stops at the first match and returns it unreleased for the caller to own, leaving the iterator
   * just past that element. Returns null when nothing matches or the iterator is empty.
   */
  public ElementContext first (GeneratorContext ctx, FlexQuery query)
    throws FlexQueryException, DSMException {
    ElementContext result = null;
    if (query != null) {
      ctx.pushScope ();

      try {
        FlexQueryEvaluator queryHandler = ctx.queryHandler;

        while (hasNext ()) {
          ElementContext element = next ();
          ctx.setCurrentElement (element);

          if (queryHandler.evaluateBoolean (query)) {
            result = element;
            break;
          }
          element.release ();
        }
      } catch (FlexQueryException e) {
        e.context = "at Filter Expression";
        ctx.popScope ();
        throw e;
      }

      ctx.popScope ();
    }
    else if (hasNext ()) {
      result = next ();
    }
    return result;
  }

  /**
   * With a query, the matching element is released before returning, as only the yes or no answer
   * is needed. Without a query no element is consumed, and hasNext alone answers.
   */
  public boolean any (GeneratorContext ctx, FlexQuery query)
    throws FlexQueryException, DSMException {
    if (query != null) {
      ctx.pushScope ();

      try {
        FlexQueryEvaluator queryHandler = ctx.queryHandler;

        while (hasNext ()) {
          ElementContext element = next ();
          ctx.setCurrentElement (element);

          if (queryHandler.evaluateBoolean (query)) {
            element.release ();
            ctx.popScope ();
            return true;
          }
          element.release ();
        }
      } catch (FlexQueryException e) {
        e.context = "at Filter Expression";
        ctx.popScope ();
        throw e;
      }

      ctx.popScope ();
      return false;
    }
    else {
      return hasNext ();
    }
  }
}
