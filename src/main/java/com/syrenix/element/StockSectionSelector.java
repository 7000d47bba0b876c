/*
 * Records how an element picks a stock section to output. Mode 0 binds a Section directly, with
 * sectionName keeping its name, and mode 1 holds a name expression; optional passed-element and
 * parameter expressions and an element type filter travel alongside. handleEvent keeps the direct
 * binding in step with the template by name, readField and write carry the fields to and from
 * template text, and isValid checks that the chosen mode has what it needs.
 */
package com.syrenix.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.template.TemplateException;
import com.syrenix.data.ElementType;
import com.syrenix.data.UnionElementType;
import com.syrenix.util.Messages;

import java.io.IOException;
import java.util.HashMap;

/**
 * Encapsulates information used to output a stock section at runtime.
 *
 */
public class StockSectionSelector {

	private BaseElement	owner = null;

	// by-name by default
	private int mode = 0;

	// direct
	private Section stockSection = null;
	private String  sectionName  = Messages.EMPTY;

	// by-expression
	private String nameExpr = Messages.EMPTY;

	// "passed element" features
	private String passedExpr = Messages.EMPTY;
	private ElementType etsMatch = null; // + list of element types

	// contextual parameters
	private String paramsExpr = Messages.EMPTY;

	public StockSectionSelector(BaseElement elem) {
		owner = elem;
	}

	StockSectionSelector(BaseElement elem, StockSectionSelector source) {
		owner = elem;

		mode = source.mode;
		// A bound source section is shared, not cloned, and its current name replaces the stored
		// one.
		if (source.stockSection != null) {
			stockSection = source.stockSection;
			sectionName = stockSection.getName();
		} else
			sectionName = source.sectionName;

		nameExpr = source.nameExpr;
		passedExpr = source.passedExpr;
		etsMatch = source.etsMatch;
		paramsExpr = source.paramsExpr;
	}

	public int getMode() { return mode; }

	// direct binding
	public Section getStockSection() { return stockSection; }
	public void setStockSection(Section section) {
		stockSection = section;
		mode = 0;
	}

	/**
	 * Reads only the bound section, so a name loaded by readField shows as "???" until handleEvent
	 * binds it.
	 */
	public String getSectionName() {
		return (stockSection != null) ? stockSection.getName() : "???";
	}

	// expression binding
	public String getNameExpr() {
		return nameExpr;
	}
	public void setNameExpr(String expr) {
		nameExpr = expr;
		mode = 1;
	}

	public String getPassedExpr() { return passedExpr; }
	public void setPassedExpr(String expr) { passedExpr = expr; }

	public void setEts(ElementType et) { etsMatch = et; }
	public ElementType getEts() { return etsMatch; }

	public String getParamsExpr() { return paramsExpr; }
	public void setParamsExpr(String expr) { paramsExpr = expr.trim(); }

	public BaseElement getOwner() { return owner; }

	/**
	 * With no bound section, every element type is accepted.
	 */
	boolean matches(ElementType et) {
		return (stockSection != null) ? stockSection.accepts(et) : true;
	}

	public boolean isValid() {
		// Modes other than 0 and 1 count as valid, and toString returns null for them.
		switch (mode) {
			case 0:
				return stockSection != null && stockSection.hasTarget();
			case 1:
				return nameExpr.length() > 0;
			default:
				return true;
		}
	}

	public String toString() {
		String modeStr = null;
		switch (mode) {
			case 0:
				modeStr = Messages.format("'%1%'", getSectionName());
				break;
			case 1:
				modeStr = "<by expr>";
				break;
		}
		return modeStr;
	}

	void handleEvent(int eventType, Object[] args) {
		// Expression mode has no direct binding to refresh or collect.
		if (mode == 1) {
			return;
		}

		switch (eventType) {
			case 3:
			case 4:
				if (stockSection != null) {
					// The name is taken from the bound section first, so a section renamed before
					// this event is found again under its new name.
					sectionName = stockSection.getName();
				}
				TemplateImpl template = owner.getTemplate();
				if (template != null) {
					// Rebinding through the trailer swaps in whatever section now carries that
					// name.
					stockSection = (template.getTrailer())
					    .getSection(sectionName);
				}
				break;

			case 5:
				// args[0] collects sections by name; a section already in it is neither added nor
				// sent the event again, so a shared section is visited once.
				HashMap stockSections = (HashMap)args[0];
				if (stockSection != null &&
				    ! stockSections.containsKey(stockSection.getName())) {
					stockSections.put(stockSection.getName(), stockSection);
					stockSection.onEvent(eventType, args);
				}
				break;
		}
	}

	void resolve() throws SyreNixException {
		// Checking resolved keeps a section shared by several selectors from being resolved more
		// than once.
		if (stockSection != null && ! stockSection.resolved) {
			stockSection.resolve();
        }
	}

	boolean readField(int id, TemplateReader in)
	    throws TemplateException, IOException
    {
		// Reading a name or a name expression also sets the mode, so whichever comes last in the
		// template decides it. False tells the caller that the id is not a selector field.
		switch (id) {
			case -1180263158:
				sectionName = in.readPath();
				mode = 0;
                return true;

			case 1566532618:
				nameExpr = in.readPath();
				mode = 1;
                return true;

			case -1694194457:
				passedExpr = in.readPath();
                return true;

			case 110505215:
				etsMatch = in.readRuleBinding();
                return true;

			case -869305548:
				etsMatch = in.readRuleBindings();
                return true;

			case -395116274:
				paramsExpr = in.readPath();
                return true;

			default:
				return false;
		}
	}

	void write(TemplateWriter out) {
		switch (mode) {
			case 0:
                // Refreshing the name here means a renamed section is written under its current
                // name.
                if (stockSection != null)
					sectionName = stockSection.getName();
				out.writeString(sectionName, "SS_NAME");
				break;

			case 1:
				out.writeString(nameExpr, "SS_NAME_EXPR");
				break;
		}

		if (Messages.hasText(passedExpr)) {
			out.writeString(passedExpr, "PASSED_ELEMENT_EXPR");
			// The type filter is written only together with a passed expression, so a filter set
			// without one is not saved.
			if (etsMatch != null) {
				if (etsMatch.isUnion()) {
                    out.writeList(((UnionElementType)etsMatch)
                        .enumerateGlobalNames(), "PASSED_ELEMENT_MATCHING_ETS");
                } else {
                    out.writeAttr(etsMatch.getGlobalName(), "PASSED_ELEMENT_MATCHING_ET");
                }
            }
		}

		if (Messages.hasText(paramsExpr)) {
			out.writeString(paramsExpr, "PARAMS_EXPR");
        }
	}
}
