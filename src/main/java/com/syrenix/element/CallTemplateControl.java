/*
 * A template control whose call settings live in an OutputSettings holder; events, property reads
 * and extra writes go to that holder alongside the inherited handling.
 */
package com.syrenix.element;

import com.syrenix.api.template.TemplateException;

import java.io.IOException;

public class CallTemplateControl extends AltFormulaElement {

	/*
	 * Initialized in constructors with a reference
	 * to this control.
	 */
	private OutputSettings callHolder;

	// -----------------------------------------------------

	public CallTemplateControl() {
		callHolder = new OutputSettings(this);
	}

	private CallTemplateControl(CallTemplateControl src) {
		super(src);
		// The copy gets its own holder, bound to the new control rather than to the source.
		callHolder = new OutputSettings(this, src.callHolder);
	}

	/*
	 * Returns the display title of this control.
	 */
	protected String describe() {
		String s = this.callHolder.getResolvedTemplatePath();
		// When no template path resolves, the title shows '???' in its place.
		return com.syrenix.util.Messages.format("Call Template '%1%' Control",
			s != null ? s : "???");
	}
	
	public OutputSettings getCallHolder() {
		return callHolder;
	}

	public int getKind() {
		return KIND_CALL_TEMPLATE_CONTROL;
	}
	
	public BaseElement copy() {
		return new CallTemplateControl(this);
	}

	public void onEvent(int eventId, Object[] data) {
		super.onEvent(eventId, data);
		callHolder.applyAction(eventId, data);
	}
	
	public boolean readProperty(int key, TemplateReader tr)
		throws TemplateException, IOException
	{
		// The holder sees each key first; only keys it doesn't claim reach the inherited reader.
		if(callHolder.readField(key, tr))
			return true;
		return super.readProperty(key, tr);
	}

	protected void writeExtra(TemplateWriter tp) {
		callHolder.writeFields(tp);
	}
}
