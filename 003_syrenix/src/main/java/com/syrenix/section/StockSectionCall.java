/*
 * Stock-section call element that keeps its section settings in a SectionHelper and forwards each
 * lifecycle step to it. Parameter events and verification run the superclass step first, then the
 * helper's. Property reading asks the helper first, and saving extra data writes only the helper's
 * properties.
 */
package com.syrenix.section;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.template.TemplateException;
import com.syrenix.data.ElementType;
import com.syrenix.util.Messages;

import java.io.IOException;

public class StockSectionCall extends FormulaElement {

	private SectionHelper helper;


	public StockSectionCall() {
		this.helper = new SectionHelper(this);
	}


	private StockSectionCall(StockSectionCall src) {
		super(src);
		// The copy gets its own helper, bound to the new element and seeded from the source's
		// helper.
		this.helper = new SectionHelper(this, src.helper);
	}


	@Override
	protected String describe() {
		return Messages.format("Call Stock-Section %1% Control",
			this.helper.toString());
	}


	public SectionHelper getHelper() {
		return this.helper;
	}


	@Override
	public int getTypeIndex() {
		return 15;
	}


	@Override
	public SectionElement copy() {
		return new StockSectionCall(this);
	}


	@Override
	public boolean appliesTo(ElementType et) {
		return this.helper.appliesTo(et);
	}


	/**
	 * Needs both a target and a complete helper.
	 */
	@Override
	public boolean hasTarget() {
		return getTarget() != null && helper.isComplete();
	}


	@Override
	public void applyParams(int event, Object[] args) {
		super.applyParams(event, args);
		this.helper.applyParams(event, args);
	}


	@Override
	public void verify() throws SyreNixException {
		super.verify();
		this.helper.verify();
	}


	@Override
	public boolean readProperty(int id, ParamLoader pl)
	throws TemplateException, IOException {
		if(this.helper.readProperty(id, pl))
			return true;

		return super.readProperty(id, pl);
	}


	@Override
	protected void saveExtra(AttrWriter writer) {
		this.helper.writeProperties(writer);
	}
}
