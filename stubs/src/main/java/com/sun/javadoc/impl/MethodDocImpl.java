/*
 * Part of the stand-in for the old doclet API (com.sun.javadoc), which no registry serves: its
 * implementation over the JDK's own javadoc (jdk.javadoc.doclet, javax.lang.model, com.sun.source).
 */
package com.sun.javadoc.impl;

import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.MethodDoc;
import com.sun.javadoc.Type;

import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.TypeElement;
import javax.lang.model.type.DeclaredType;
import javax.lang.model.type.TypeKind;
import javax.lang.model.type.TypeMirror;
import javax.lang.model.util.ElementFilter;

/** A method. What it overrides is looked for up the superclass chain. */
class MethodDocImpl extends ExecutableMemberDocImpl implements MethodDoc {

	MethodDocImpl(DocEnv env, ExecutableElement exec) {
		super(env, exec);
	}

	public boolean isMethod() {
		return true;
	}

	public boolean isAbstract() {
		return isAbstractElement();
	}

	public Type returnType() {
		return env.type(exec.getReturnType());
	}

	/** The superclass declaring the overridden method, with the type arguments its subclass gives it. */
	public Type overriddenType() {
		findOverridden();
		return overriddenIn == null ? null : env.type(overriddenIn);
	}

	public ClassDoc overriddenClass() {
		MethodDoc m = overriddenMethod();
		return m == null ? null : m.containingClass();
	}

	public MethodDoc overriddenMethod() {
		findOverridden();
		return overridden == null ? null : (MethodDoc) env.executableDoc(overridden);
	}

	private boolean searched;
	private ExecutableElement overridden;
	private TypeMirror overriddenIn;

	private void findOverridden() {
		if(searched) return;
		searched = true;
		TypeElement owner = (TypeElement) exec.getEnclosingElement();
		TypeMirror sup = owner.getSuperclass();
		while(sup.getKind() == TypeKind.DECLARED) {
			TypeElement c = (TypeElement) ((DeclaredType) sup).asElement();
			for(ExecutableElement m : ElementFilter.methodsIn(c.getEnclosedElements())) {
				if(env.elements.overrides(exec, m, owner)) {
					overridden = m;
					overriddenIn = sup;
					return;
				}
			}
			sup = c.getSuperclass();
		}
	}

	public boolean overrides(MethodDoc meth) {
		if(!(meth instanceof MethodDocImpl)) return false;
		ExecutableElement other = ((MethodDocImpl) meth).exec;
		return other != exec && env.elements.overrides(exec, other, (TypeElement) exec.getEnclosingElement());
	}
}
