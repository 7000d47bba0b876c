/*
 * Holds a text-constant option whose template value is kept as the raw string read back. It is
 * written as one escaped "name=value;" line whose name and value also feed the writer's digest,
 * and NamedStyle values are unwrapped before use.
 */
package com.syrenix.element;

import com.syrenix.api.template.TemplateException;

import java.io.IOException;

/**
 * 'Text constant' element.
 */
public final class ConstantElement extends TemplateProperty {

    public ConstantElement(int typeCode, String baseName, int constType) {
        // Built with KIND_DEFAULT, so getStyleKind reports 0 unless limit is changed later.
        super(typeCode, baseName, KIND_DEFAULT, constType);
    }

	private ConstantElement(ConstantElement target) {
		super(target);
	}

	public Object clone() {
		return new ConstantElement(this);
	}

	/**
	 * Any limit other than 100 maps to 1; for example KIND_LINE (101) gives 1.
	 */
	public int getStyleKind() { return (limit == KIND_DEFAULT) ? 0 : 1; }

    // no default value
    protected Object defaultValue() {
        return null;
    }

    public Object getStoredValue() {
        Object result = super.getStoredValue();
        if (result instanceof NamedStyle)
            result = ((NamedStyle)result).self();
        return result;
    }

	void write(TemplateWriter out) {
		String name = getName();
		Object valueObj = getEffectiveValue();
		// A NamedStyle effective value is written as the text of its linked object, while
		// getStoredValue unwraps a stored one through self() instead.
		String value = (valueObj instanceof NamedStyle) ?
		    ((NamedStyle)valueObj).getLinkedObject().toString() :
		    valueObj.toString();

		StringBuffer buf = new StringBuffer();
		buf.append(name).append('=').append(out.escape(value)).append(';');
		out.println(buf.toString());

		out.impl.digestLine(name);
		out.impl.digestLine(value);
	}

    void read(TemplateReader in) throws TemplateException, IOException {
        // The text is not parsed here, so storedValue keeps whatever it held before.
        invalidValue = in.readString(); // value read from template
    }
}
