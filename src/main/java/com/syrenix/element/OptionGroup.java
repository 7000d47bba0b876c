package com.syrenix.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.template.TemplateException;
import com.syrenix.util.ElementList;

import java.io.IOException;

/**
 * Control group ("<CTRL_GROUP>"): a row of controls (BorderFormat) within an area. The controls
 * are kept in their own list ("<CTRLS>" ... "</CTRLS>"), whose context is this group; each
 * control takes the group as its style set.
 */
public class OptionGroup extends StyledElement {

	private ElementBase controls;

	public OptionGroup() {
		super();
		controls = new ElementBase(this, TagConstants.CTRLS_OPEN, TagConstants.CTRLS_CLOSE, -2044314839);
	}

	private OptionGroup(OptionGroup from) {
		super(from);
		controls = from.controls.copy(this);
	}

	/**
	 * The list that holds the controls; it is the container of each control.
	 */
	public ElementBase getOwner() {
		return controls;
	}

	public ElementList getControls() {
		return controls.getChildList();
	}

	public void insertControl(int position, BorderFormat control) {
		controls.insert(position, control);
	}

	public int getKind() {
		return KIND_CONTROL_GROUP;
	}

	public BaseElement copy() {
		return new OptionGroup(this);
	}

	public int[] allowedTypes(int tableLevel) {
		return Constants.DEFAULT_TYPES;
	}

	public void onEvent(int eventId, Object[] args) {
		super.onEvent(eventId, args);
		controls.onEvent(eventId, args);
	}

	public void resolve() throws SyreNixException {
		super.resolve();
		controls.resolve();
	}

	public boolean readProperty(int code, TemplateReader tr) throws TemplateException, IOException {
		if (code == -586106574) { // <CTRLS>
			controls.read(tr);
			return true;
		}
		return super.readProperty(code, tr);
	}

	protected void writeTail(TemplateWriter tw) {
		controls.writeTo(tw);
	}
}
