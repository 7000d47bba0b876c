/*
 * Section element of type CALL_STOCK_SECTION that combines the Section behaviour with a
 * StockSectionSelector. An element type is accepted only when both the superclass and the selector
 * accept it. A target exists only when there is a root rule and the selector is valid. copy gives
 * the new element its own selector, built from the source's. allowedTypes reads a table that
 * differs from Picture's at depths 2, 11, 12, 15 and 17.
 */
package com.syrenix.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.template.TemplateException;
import com.syrenix.data.ElementType;

import java.io.IOException;

/**
 * Keeps its extra state in a StockSectionSelector. Each lifecycle method runs the superclass step first
 * and then the helper's, except readProperty, where the helper reads first.
 */
public class PictureElement extends Section {

	private StockSectionSelector helper;


	public PictureElement() {
		this.helper = new StockSectionSelector(this);
	}


	private PictureElement(PictureElement src) {
		super(src);
		this.helper = new StockSectionSelector(this, src.helper);
	}


	public StockSectionSelector getSectionHandler() {
		return this.helper;
	}


	@Override
	public int getType() {
		return CALL_STOCK_SECTION;
	}


	/**
	 * Appends a space and the selector's text to the inherited description.
	 */
	@Override
	protected String describe() {
		String d = super.describe();
		d += ' ' + this.helper.toString();
		return d;
	}


	@Override
	public int getKind() {
		return KIND_CALL_STOCK_SECTION;
	}


	@Override
	public BaseElement copy() {
		return new PictureElement(this);
	}


	/**
	 * The selector is consulted only when the superclass accepts the type.
	 */
	@Override
	public boolean accepts(ElementType et) {
		if(!super.accepts(et))
			return false;

		if(!this.helper.matches(et))
			return false;

		return true;
	}


	@Override
	public boolean hasTarget() {
		return getRootRule() != null && helper.isValid();
	}


	/**
	 * 21 entries, one per depth from 0 to 20; package-private, so other classes in this package
	 * can read it.
	 */
	static final int[][] CALL_KINDS = {
			ParamTraits.DEFAULT,
			ParamTraits.COMMON,
			ParamTraits.PLAIN,
			ParamTraits.DEFAULT,
			ParamTraits.DEFAULT,
			ParamTraits.DEFAULT,
			ParamTraits.DEFAULT,
			ParamTraits.DEFAULT,
			ParamTraits.EXTENDED,
			ParamTraits.PLAIN,
			ParamTraits.PLAIN,
			ParamTraits.DEFAULT,
			ParamTraits.DEFAULT,
			ParamTraits.DEFAULT,
			ParamTraits.DEFAULT,
			ParamTraits.SECTION_BLOCK,
			ParamTraits.DEFAULT,
			ParamTraits.SECTION_TAIL,
			ParamTraits.DEFAULT,
			ParamTraits.DEFAULT,
			ParamTraits.DEFAULT,
		};

	/**
	 * Depths outside 0 to 20 throw ArrayIndexOutOfBoundsException.
	 */
	@Override
	public int[] allowedTypes(int depth) {
		return CALL_KINDS[depth];
	}


	@Override
	public void onEvent(int event, Object[] args) {
		super.onEvent(event, args);
		this.helper.handleEvent(event, args);
	}


	@Override
	public void resolve() throws SyreNixException {
		super.resolve();
		this.helper.resolve();
	}


	@Override
	public boolean readProperty(int id, TemplateReader pl)
	throws TemplateException, IOException {
		if(this.helper.readField(id, pl))
			return true;

		return super.readProperty(id, pl);
	}


	@Override
	protected void writeProperties(TemplateWriter writer) {
		super.writeProperties(writer);
		this.helper.write(writer);
	}
}
