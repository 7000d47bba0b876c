/*
 * Part of the stand-in for the old doclet API (com.sun.javadoc), which no registry serves: its
 * implementation over the JDK's own javadoc (jdk.javadoc.doclet, javax.lang.model, com.sun.source).
 */
package com.sun.javadoc.impl;

import com.sun.javadoc.FieldDoc;
import com.sun.javadoc.SerialFieldTag;
import com.sun.javadoc.Tag;
import com.sun.javadoc.Type;

import java.util.ArrayList;
import java.util.List;

import javax.lang.model.element.ElementKind;
import javax.lang.model.element.Modifier;
import javax.lang.model.element.VariableElement;

/** A field or an enum constant. */
final class FieldDocImpl extends MemberDocImpl implements FieldDoc {

	private final VariableElement field;

	FieldDocImpl(DocEnv env, VariableElement field) {
		super(env, field);
		this.field = field;
	}

	public Type type() {
		return env.type(field.asType());
	}

	public boolean isField() {
		return field.getKind() == ElementKind.FIELD;
	}

	public boolean isEnumConstant() {
		return field.getKind() == ElementKind.ENUM_CONSTANT;
	}

	public boolean isTransient() {
		return field.getModifiers().contains(Modifier.TRANSIENT);
	}

	public boolean isVolatile() {
		return field.getModifiers().contains(Modifier.VOLATILE);
	}

	public SerialFieldTag[] serialFieldTags() {
		List<SerialFieldTag> list = new ArrayList<>();
		for(Tag t : tags())
			if(t instanceof SerialFieldTag) list.add((SerialFieldTag) t);
		return list.toArray(new SerialFieldTag[list.size()]);
	}

	/** The value of a constant (a boxed primitive or a String), else null. */
	public Object constantValue() {
		return field.getConstantValue();
	}

	/** The constant value as Java source, e.g. "\"text\"" or "10L"; null for no constant. */
	public String constantValueExpression() {
		Object v = field.getConstantValue();
		return v == null ? null : env.elements.getConstantExpression(v);
	}
}
