/*
 * Wraps one Area in a Section and passes the section's work on to it. onEvent and resolve run the
 * inherited step first and then the area's. accepts needs both the inherited check and
 * area.matches, and isFixed and hasTarget are answered by the area's break and source checks. On
 * reading, one token hands the reader to area.readItems, which consumes entries until its closing
 * token; writeTail writes only the area.
 */
package com.syrenix.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.template.TemplateException;
import com.syrenix.data.ElementType;

import java.io.IOException;

/**
 * Container element holding an {@link Area}.
 */
public class AreaContainer extends Section {

	private Area area;

	public AreaContainer(ModelFactory factory) {
		area = factory.createArea(this);
	}

	private AreaContainer(AreaContainer src) {
		super(src);
		// Copies the area with this new container as its context, so the copy does not share the
		// source's Area.
		this.area = (Area)src.area.copy(this);
	}

	public Area getArea() {
		return area;
	}

	boolean isFixed() {
		return area.hasBreak();
	}

	public int getType() {
		return AREA_SECTION;
	}

	public int getKind() {
		return KIND_AREA_SECTION;
	}

	public BaseElement copy() {
		return new AreaContainer(this);
	}

	public boolean accepts(ElementType value) {
		if(!super.accepts(value)) return false;
		if(!area.matches(value)) return false;
		return true;
	}

	public boolean hasTarget() {
		return area.hasSource();
	}

		// Allowed child types, indexed by group
		private final static int[][] childTypes = new int[][] {
			Constants.NONE, Constants.NONE, Constants.ENTRY, Constants.NONE, Constants.NONE, Constants.NONE,
			Constants.NONE, Constants.NONE, Constants.ITEM, Constants.KEY, Constants.KEY, Constants.LIST, Constants.LIST,
			Constants.NONE, Constants.NONE, Constants.INTEGER, Constants.NONE, Constants.STRING, Constants.NONE,
			Constants.NONE, Constants.NONE,
		};

	public int[] allowedTypes(int group) {
		// The table has 21 rows, so group must be 0 to 20; any other value throws
		// ArrayIndexOutOfBoundsException.
		return childTypes[group];
	}

	public void onEvent(int id, Object[] args) {
		super.onEvent(id, args);
		area.onEvent(id, args);
	}

	public void resolve() throws SyreNixException {
		super.resolve();
		area.resolve();
	}

	public boolean readProperty(int token, TemplateReader reader)
							throws TemplateException, IOException {
		if(token == 1780289173) {
			area.readItems(reader);
			return true;
		}
		return super.readProperty(token, reader);
	}

	public void writeTail(TemplateWriter writer) {
		area.writeTo(writer);
	}
}
