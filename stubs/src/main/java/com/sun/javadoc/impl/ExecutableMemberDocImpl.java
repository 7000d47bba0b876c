/*
 * Part of the stand-in for the old doclet API (com.sun.javadoc), which no registry serves: its
 * implementation over the JDK's own javadoc (jdk.javadoc.doclet, javax.lang.model, com.sun.source).
 */
package com.sun.javadoc.impl;

import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.ExecutableMemberDoc;
import com.sun.javadoc.ParamTag;
import com.sun.javadoc.Parameter;
import com.sun.javadoc.Tag;
import com.sun.javadoc.ThrowsTag;
import com.sun.javadoc.Type;
import com.sun.javadoc.TypeVariable;

import java.util.ArrayList;
import java.util.List;

import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.Modifier;
import javax.lang.model.element.TypeParameterElement;
import javax.lang.model.type.TypeMirror;

/** A method or constructor. */
abstract class ExecutableMemberDocImpl extends MemberDocImpl implements ExecutableMemberDoc {

	final ExecutableElement exec;

	ExecutableMemberDocImpl(DocEnv env, ExecutableElement exec) {
		super(env, exec);
		this.exec = exec;
	}

	public ClassDoc[] thrownExceptions() {
		List<? extends TypeMirror> thrown = exec.getThrownTypes();
		List<ClassDoc> list = new ArrayList<>();
		for(TypeMirror t : thrown) {
			ClassDoc c = env.classDocOf(t);
			if(c != null) list.add(c);
		}
		return list.toArray(new ClassDoc[list.size()]);
	}

	public Type[] thrownExceptionTypes() {
		return env.types(exec.getThrownTypes());
	}

	public boolean isNative() {
		return exec.getModifiers().contains(Modifier.NATIVE);
	}

	public boolean isSynchronized() {
		return exec.getModifiers().contains(Modifier.SYNCHRONIZED);
	}

	public boolean isVarArgs() {
		return exec.isVarArgs();
	}

	private Parameter[] parameters;

	public Parameter[] parameters() {
		if(parameters == null) {
			parameters = new Parameter[exec.getParameters().size()];
			for(int i = 0; i < parameters.length; i++)
				parameters[i] = new ParameterImpl(env, exec.getParameters().get(i));
		}
		return parameters.clone();
	}

	public ThrowsTag[] throwsTags() {
		List<ThrowsTag> list = new ArrayList<>();
		for(Tag t : tags())
			if(t instanceof ThrowsTag) list.add((ThrowsTag) t);
		return list.toArray(new ThrowsTag[list.size()]);
	}

	public ParamTag[] paramTags() {
		return paramTags(false);
	}

	public ParamTag[] typeParamTags() {
		return paramTags(true);
	}

	private ParamTag[] paramTags(boolean typeParams) {
		List<ParamTag> list = new ArrayList<>();
		for(Tag t : tags())
			if(t instanceof ParamTag && ((ParamTag) t).isTypeParameter() == typeParams)
				list.add((ParamTag) t);
		return list.toArray(new ParamTag[list.size()]);
	}

	/** The parameter types with packages: "(int, java.util.List<java.lang.String>, java.lang.String...)" */
	public String signature() {
		return signature(true);
	}

	/** The parameter types without packages: "(int, List, String...)" */
	public String flatSignature() {
		return signature(false);
	}

	private String signature(boolean qualified) {
		StringBuilder b = new StringBuilder("(");
		Parameter[] params = parameters();
		for(int i = 0; i < params.length; i++) {
			if(i > 0) b.append(", ");
			Type t = params[i].type();
			String s = qualified ? t.toString() : t.typeName() + t.dimension();
			if(i == params.length - 1 && exec.isVarArgs() && s.endsWith("[]"))
				s = s.substring(0, s.length() - 2) + "...";
			b.append(s);
		}
		return b.append(')').toString();
	}

	public TypeVariable[] typeParameters() {
		List<? extends TypeParameterElement> tps = exec.getTypeParameters();
		TypeVariable[] r = new TypeVariable[tps.size()];
		for(int i = 0; i < r.length; i++)
			r[i] = (TypeVariable) env.type(tps.get(i).asType());
		return r;
	}

	public String toString() {
		return qualifiedName() + flatSignature();
	}
}
