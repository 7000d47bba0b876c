package com.syrenix.javadoc.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.api.flexquery.ParamInfo;
import com.sun.javadoc.MethodDoc;

/** Implements the isOverriddenBy() function in the javadoc
 *  DSM. This function returns true if the method <b>overridingMethod</b>
 *  overrides the method <b>method</b>.
 *  
 *  <p>The function can be called in two ways:
 *  <br/>1. With one argument: <br/>
 *  &nbsp;&nbsp;isOverriddenBy(overridingMethod), where the context
 *  element is used as <b>method</b>.
 *  <br/>2. With both arguments <br/>
 *  &nbsp;&nbsp;isOverriddenBy(method, overridingMethod)<br/>
 *  </p>
 */
public final class IsOverriddenByFunction extends FlexQueryBase {
	public static void register(FunctionRegistry reg) {
		// One parameter object is shared by both forms, so the overriding method is always the
		// last argument.
		ParamInfo overridingMethod = new ParamInfo("overridingMethod", GOMElement.CLASS);
		reg.register("isOverriddenBy", new ParamInfo [][] {
				new ParamInfo [] { overridingMethod },
				new ParamInfo [] {
						new ParamInfo("method", GOMElement.CLASS),
						overridingMethod
				}
		}, DocletConstants.elementTypes, new IsOverriddenByFunction());
	}
	
	public Object evaluate(EvalContext ctx)
	throws SyreNixException {
		GOMElement thisMethod, overridingMethod;
		
		// argumentCount selects the form: one argument uses the context element as the overridden
		// method.
		if(this.argumentCount == 1) {
			thisMethod = ((GOMContext)ctx.getContext()).getContextElement();
			overridingMethod = (GOMElement)arguments[0].evaluate(ctx);
		}
		else {
			thisMethod = (GOMElement)arguments[0].evaluate(ctx);
			overridingMethod = (GOMElement)arguments[1].evaluate(ctx);
		}
		
		// A null argument, or an element that does not wrap a MethodDoc (a constructor or field,
		// for instance), gives false rather than an error.
		if(thisMethod != null && overridingMethod != null) {
			Object thisDoc = thisMethod.getId();
			Object overridingDoc = overridingMethod.getId();
			
			if(thisDoc instanceof MethodDoc
					&& overridingDoc instanceof MethodDoc) {
				// The direction matters: this asks whether overridingDoc overrides thisDoc, not the reverse.
				return ((MethodDoc)overridingDoc).overrides((MethodDoc)thisDoc) 
							? Boolean.TRUE : Boolean.FALSE;
			}
		}

		return Boolean.FALSE;
	}
}
