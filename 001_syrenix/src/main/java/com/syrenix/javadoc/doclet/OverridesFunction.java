/*
 * Registers isOverriddenBy and decides whether one method overrides another. The checks run
 * cheapest first: both ids must be MethodDocs, names and signatures must match, and access must
 * allow overriding. Last, the class of the overriding method must be a subtype of the class of the
 * other method. Any failed test returns FALSE.
 */
package com.syrenix.javadoc.doclet;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.MethodDoc;

public final class OverridesFunction extends FlexQueryBase {

	public static void registerIsOverriddenBy(FunctionRegistry registry) {
		ParamInfo overridingMethod = new ParamInfo("overridingMethod", GOMElement.CLASS);
		// There are two forms. With one argument the method comes from the context element, and
		// with two arguments both methods are given. Both parameter lists share the
		// overridingMethod parameter.
		registry.register("isOverriddenBy", new ParamInfo[][] {
				{ overridingMethod },
				{ new ParamInfo("method", GOMElement.CLASS), overridingMethod } },
				DocletConstants.docTypes, new OverridesFunction());
	}

	@Override
	public Object evaluate(EvalContext call)
			throws SyreNixException {
		GOMElement method;
		GOMElement overridingMethod;
		if (argumentCount == 1) {
			// the context element is the overridden method
			method = ((GOMContext) call.getContext()).getContextElement();
			overridingMethod = (GOMElement) arguments[0].evaluate(call);
		} else {
			method = (GOMElement) arguments[0].evaluate(call);
			overridingMethod = (GOMElement) arguments[1].evaluate(call);
		}
		if (method == null || overridingMethod == null) {
			return Boolean.FALSE;
		}
		Object element1 = method.getId();
		Object element2 = overridingMethod.getId();
		if (!(element1 instanceof MethodDoc)
				|| !(element2 instanceof MethodDoc)) {
			return Boolean.FALSE;
		}
		MethodDoc method1 = (MethodDoc) element1;
		MethodDoc method2 = (MethodDoc) element2;
		// name, signature
		if (!method1.name().equals(method2.name())
				|| !method1.signature().equals(method2.signature())) {
			return Boolean.FALSE;
		}
		// private methods never override; package-private ones only within the same package
		if ((method1.isPrivate() || method2.isPrivate())
				|| ((method1.isPackagePrivate() || method2.isPackagePrivate()) && method1
						.containingPackage() != method2.containingPackage())) {
			return Boolean.FALSE;
		}
		ClassDoc class1 = method1.containingClass();
		ClassDoc class2 = method2.containingClass();
		// Example: Base.draw() and Circle.draw(), where Circle extends Base, match by name and
		// signature and are both public. The answer then rests on isSubtypeOf(Circle, Base).
		if (JavadocDsm.isSubtypeOf(class2, class1)) {
			return Boolean.TRUE;
		} else {
			return Boolean.FALSE;
		}
	}

}
