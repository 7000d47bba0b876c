package com.syrenix.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.template.TemplateException;
import com.syrenix.data.ElementType;

import java.io.IOException;

/**
 * Keeps its extra state in a SectionHelper. Each lifecycle method runs the superclass step first
 * and then the helper's, except readProperty, where the helper reads first.
 */
public class PictureElement extends Section {

	private SectionHelper helper;


	public PictureElement() {
		this.helper = new SectionHelper(this);
	}


	/**
	 * The copy gets its own helper, bound to the copy and seeded from the source's helper, so the
	 * copy and the source do not share one.
	 */
	private PictureElement(PictureElement src) {
		super(src);
		this.helper = new SectionHelper(this, src.helper);
	}


	public SectionHelper getHelper() {
		return this.helper;
	}


	@Override
	public int getKind() {
		return 11;
	}


	@Override
	protected String describe() {
		String d = super.describe();
		d += ' ' + this.helper.toString();
		return d;
	}


	@Override
	public int getTypeIndex() {
		return 4;
	}


	@Override
	public BaseElement copy() {
		return new PictureElement(this);
	}


	@Override
	public boolean appliesTo(ElementType et) {
		if(!super.appliesTo(et))
			return false;

		if(!this.helper.appliesTo(et))
			return false;

		return true;
	}


	@Override
	public boolean hasTarget() {
		// A target alone is not enough; the helper must also report itself complete.
		return getTarget() != null && helper.isComplete();
	}


	private static final int[][] ATTR_KINDS = {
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
	 * There is one row per depth, 0 to 20; any other depth throws ArrayIndexOutOfBoundsException.
	 */
	@Override
	public int[] getAttrKinds(int depth) {
		return ATTR_KINDS[depth];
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
	public boolean readProperty(int id, TemplateReader pl)
	throws TemplateException, IOException {
		// The helper sees each property id first; only ids it does not claim reach the superclass.
		if(this.helper.readProperty(id, pl))
			return true;

		return super.readProperty(id, pl);
	}


	@Override
	protected void writeProperties(TemplateWriter writer) {
		super.writeProperties(writer);
		this.helper.writeProperties(writer);
	}
}
