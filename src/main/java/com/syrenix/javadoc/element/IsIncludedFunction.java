package com.syrenix.javadoc.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.api.flexquery.ParamInfo;
import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.Doc;
import com.sun.javadoc.Type;

/** Implements isIncluded() function, which takes an optional
 *  argument. This argument specifies the documentation
 *  element for which its isIncluded() property is to be checked;
 *  without it, the context element is checked.
 *
 *  <p>For Type elements, the result is that of the
 *  ClassDoc the type stands for, or false if there is none.
 */
public final class IsIncludedFunction extends FlexQueryBase {
	public static void register(FunctionRegistry reg) {
		// The null entry declares the zero-argument form, which checks the context element.
		reg.register("isIncluded", new ParamInfo [][] {
				null, new ParamInfo [] { QueryParams.elementParam }
		}, DocletConstants.elementTypes, new IsIncludedFunction());
	}
	
	public Object evaluate(EvalContext ctx)
	throws SyreNixException {
		GOMContext gctx = (GOMContext)ctx.getContext();
		
		// argumentCount selects the form: with no argument, the context element is checked.
		GOMElement el = this.argumentCount == 0 
				? gctx.getContextElement() : (GOMElement)arguments[0].evaluate(ctx);
		if(el != null) {
			Object obj = el.getId();
			
			if(obj instanceof Doc) {
				return ((Doc)obj).isIncluded() ? Boolean.TRUE : Boolean.FALSE;
			}
			else if(obj instanceof Type) {
				// A primitive type has no ClassDoc, so the result is false for it.
				ClassDoc cDoc = ((Type)obj).asClassDoc();
				return cDoc != null && cDoc.isIncluded()
					? Boolean.TRUE : Boolean.FALSE;
			}
		}
		
		// A null element, or one wrapping neither a Doc nor a Type, gives false.
		return Boolean.FALSE;
	}
}
