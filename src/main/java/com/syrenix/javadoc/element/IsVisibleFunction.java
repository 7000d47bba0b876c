/*
 * Supplies the query function isVisible, which decides whether a javadoc element should be shown
 * under the data source's visibility threshold. registerIsVisible binds one shared instance under
 * two parameter lists, and evaluate picks the target element from either the context or the
 * argument. The element's id is then resolved to a program element, and its access level is
 * compared with the flags value held by the JavadocDsm.
 */
package com.syrenix.javadoc.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.sun.javadoc.PackageDoc;
import com.sun.javadoc.ProgramElementDoc;
import com.sun.javadoc.Type;

public final class IsVisibleFunction extends FlexQueryBase
{

  public IsVisibleFunction()
  {
    super();
  }

  public static void registerIsVisible(FunctionRegistry registry)
  {
    // The null parameter list pairs with the argumentCount == 0 branch in evaluate, where the
    // context element is used instead of an argument.
    registry.register("isVisible", new ParamInfo[][] {
       (ParamInfo[]) null, { QueryParams.elementParam } },
                      DocletConstants.elementTypes, new IsVisibleFunction());
  }

  public Object evaluate(EvalContext ctx) throws SyreNixException
  {
    GOMContext context = (GOMContext) ctx.getContext();
    GOMElement element;
    if (argumentCount == 0) {
      element = context.getContextElement();
    }
    else {
      element = (GOMElement) arguments[0].evaluate(ctx);
    }
    if (element == null) {
      return Boolean.FALSE;
    }

    // The id is the underlying javadoc object, so visibility is judged from that object and not
    // from the wrapper.
    Object obj = element.getId();
    ProgramElementDoc pelem;
    if (obj instanceof ProgramElementDoc) {
      pelem = (ProgramElementDoc) obj;
    }
    else if (obj instanceof Type) {
      if (((Type) obj).isPrimitive()) {
        // Primitive types are always visible
        return Boolean.TRUE;
      }
      // A non-primitive type is judged by its class declaration; with no ClassDoc behind it, there
      // is nothing to check and it counts as hidden.
      pelem = ((Type) obj).asClassDoc();
      if (pelem == null) {
        return Boolean.FALSE;
      }
    }
    else if (obj instanceof PackageDoc) {
      // packages are always visible
      return Boolean.TRUE;
    }
    else {
      return Boolean.FALSE;
    }

    if (pelem.isPublic()) {
      return Boolean.TRUE;
    }
    // visibility level: 2 = protected, 1 = package-private, 0 = private
    int flags;
    if (pelem.isProtected()) {
      flags = 2;
    }
    else if (pelem.isPackagePrivate()) {
      flags = 1;
    }
    else {
      flags = 0;
    }
    // Only non-public members reach this point. With a threshold of 1, protected (2) and
    // package-private (1) members pass and private (0) members fail.
    return (flags >= ((JavadocDsm) context.getDataSource()).flags) ? Boolean.TRUE
        : Boolean.FALSE;
  }
}
