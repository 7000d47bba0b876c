package com.syrenix.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.template.TemplateException;
import com.syrenix.util.Messages;

import java.io.IOException;

/**
 * Section that calls another template ("<TEMPLATE_CALL>"). The call settings are kept in an
 * OutputSettings, as in CallTemplateControl.
 */
public class CallTemplateSection extends Section {

	private OutputSettings callHolder;

	public CallTemplateSection() {
		callHolder = new OutputSettings(this);
	}

	private CallTemplateSection(CallTemplateSection src) {
		super(src);
		// The copy gets its own call settings, bound to itself and built from those of src.
		callHolder = new OutputSettings(this, src.callHolder);
	}

	protected String describe() {
		String s = callHolder.getResolvedTemplatePath();
		return Messages.format("Call Template '%1%'", s != null ? s : "???");
	}

	public OutputSettings getCallHolder() {
		return callHolder;
	}

	public int getType() {
		return CALL_TEMPLATE;
	}

	public int getKind() {
		return KIND_CALL_TEMPLATE;
	}

	public BaseElement copy() {
		return new CallTemplateSection(this);
	}

	public int[] allowedTypes(int depth) {
		return PictureElement.CALL_KINDS[depth];
	}

	public void onEvent(int eventId, Object[] data) {
		super.onEvent(eventId, data);
		callHolder.applyAction(eventId, data);
	}

	public boolean readProperty(int key, TemplateReader tr)
		throws TemplateException, IOException {
		// The call settings get each key first; keys they read never reach super.
		if (callHolder.readField(key, tr))
			return true;
		return super.readProperty(key, tr);
	}

	protected void writeProperties(TemplateWriter writer) {
		super.writeProperties(writer);
		callHolder.writeFields(writer);
	}
}
