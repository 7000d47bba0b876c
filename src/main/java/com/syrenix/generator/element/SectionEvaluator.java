/*
 * Evaluates a stock section as a condition or counter for a given data element and parameter
 * array. attachTo compiles the selector's expressions and must run first. Each evaluation then
 * finds the data element, obtains a StockSection, computes the parameters and delegates. The
 * StockSection is either the selector's fixed one or one looked up by an evaluated name. One
 * StockSection is kept in cachedEvaluator between calls so that a new one need not be obtained
 * each time.
 */
package com.syrenix.generator.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.BaseElement;
import com.syrenix.element.Section;
import com.syrenix.element.StockSectionSelector;
import com.syrenix.util.Messages;

/**
 * Invokes a stock-section with a passed context element and parameters.
 */
public class SectionEvaluator
    implements CellContainer
{
    SectionEvaluator(StockSectionSelector spec, XmlGeneratorBase ec)
    {
        this.section = spec;
        // The selector's owner is the location reported in every wrapped error.
        this.location = spec.getOwner();
        this.context = ec;
    }

    /* ---------------------------------------------------------------------- */

    private StockSectionSelector section;
    private BaseElement location;

    /* content parameter data */
    private FlexQuery sectionNameExpr = null;
    private FlexQuery parametersExpr = null;
    private FlexQuery contextElementExpr = null;

    /**
     * Copied from the selector's mode in attachTo: 0 uses the selector's fixed stock section, 1
     * evaluates sectionNameExpr, and any other value yields no section.
     */
    private int sourceKind;

    /**
     * Holds a StockSection that was reset after use; resolveEvaluator takes it and clears the
     * field, and the finally blocks put one back.
     */
    private StockSection cachedEvaluator = null;

    private XmlGeneratorBase context;

    /* ---------------------------------------------------------------------- */

	private static final String STOCK_SECTION_LOCATION =
			"at Expression for Stock-Section Name";

	private static final String CONTEXT_ELEMENT_LOCATION =
			"at Expression for Passed Context Element";

	private static final String PARAMETERS_LOCATION =
			"at Expression for Passed Parameters";

    /* ---------------------------------------------------------------------- */

    public void attachTo(AbstractElementExpression content)
        throws GeneratorException
    {
    	this.sourceKind = this.section.getMode();
    	if (this.sourceKind == 1) {
    		this.sectionNameExpr =
    			content.compileFinish(
    				this.section.getNameExpr(),
    				STOCK_SECTION_LOCATION);
    	}
    	// Parameters are always compiled, typed as an object array, while the name is compiled
    	// only in mode 1.
    	this.parametersExpr =
    		content.compileTyped(
    			this.section.getParamsExpr(),
    			FlexQueryTypes.OBJECT_ARRAY_CLASS,
    			PARAMETERS_LOCATION);
    	// Without a passed-element expression, resolveContext falls back to the current element.
    	if (Messages.isNotEmpty(this.section.getPassedExpr())) {
    		this.contextElementExpr =
    			content.compileContext(
    				this.section.getPassedExpr(),
    				CONTEXT_ELEMENT_LOCATION);
    	}
    }

	/* ---------------------------------------------------------------------- */

    public boolean hasContent()
    {
    	final Section stockSection = this.section.getStockSection();
    	// Reports the repeating flag of the stock section's content, which must be a
    	// ContentProvider; no stock section gives false.
    	return ((stockSection != null)
    			? ((ContentProvider)stockSection).getContent().repeating
    			: false);
    }

	/* ---------------------------------------------------------------------- */

    private StockSection resolveEvaluator(GenContext ingress)
    	throws GeneratorException
    {
		StockSection sec = null;
		switch (this.sourceKind) {
			case 0:
				sec = ((this.cachedEvaluator != null)
						? this.cachedEvaluator
						: StockSection.obtain(this.section.getStockSection()));
				// Clearing the field transfers ownership of the cached instance to this call.
				this.cachedEvaluator = null;
				break;
			case 1:
				String name;
				Section stockSection = null;
				if (this.sectionNameExpr != null) {
					try {
						name = ingress.evaluateAsString(this.sectionNameExpr).trim();
					} catch (FlexQueryException e) {
						throw FlexQueryUtils.wrapException(e, this.location,
							STOCK_SECTION_LOCATION);
					}
					// A blank name after trimming selects no section, so the callers return false
					// or 0 rather than throwing.
					if (name.length() > 0) {
						// Names are looked up in the generator's parameters map; an unknown
						// non-blank name is an error.
						stockSection = (Section)this.context.parameters.get(name);
						if (stockSection == null) {
							throw new GeneratorException(
								Messages.format(
									"Unknown stock-section '%1%'", name),
								this.location,
								STOCK_SECTION_LOCATION);
						}
					}
				}
				if (stockSection != null) {
					if (this.cachedEvaluator != null) {
						sec = this.cachedEvaluator;
						this.cachedEvaluator = null;
						// Reuses the cached instance by rebinding it to the looked-up section
						// instead of obtaining a new one.
						sec.rebind(stockSection);
					} else {
						sec = StockSection.obtain(stockSection);
					}
				}
				break;
		}
		return sec;
    }

    private ElementNode resolveContext(GenContext ingress)
    	throws GeneratorException
    {
    	ElementNode dataElement;
    	if (this.contextElementExpr != null) {
    		try {
    			dataElement = ingress.findElement(this.contextElementExpr, this.section.getEts());
    		} catch (SyreNixException e) {
    			throw FlexQueryUtils.wrapException(e, this.location,
    				CONTEXT_ELEMENT_LOCATION);
    		}
    	} else {
    		dataElement = ingress.currentElement();
    	}
    	return dataElement;
    }

    private Object[] resolveParams(GenContext ingress)
    	throws GeneratorException
    {
    	Object params[] = null;
    	if (this.parametersExpr != null) {
			try {
				// The evaluated result is cast to Object[], so a value of another type throws
				// ClassCastException.
				params = (Object[])ingress.evaluateObject(this.parametersExpr);
			} catch (FlexQueryException e) {
				throw FlexQueryUtils.wrapException(e, this.location,
					PARAMETERS_LOCATION);
			}
    	}
    	return params;
    }

    /* ---------------------------------------------------------------------- */

	public boolean evaluateSingle(GenContext ingress)
    	throws GeneratorException
    {
    	final ElementNode dataElement = resolveContext(ingress);
    	if (dataElement == null)
    		return false;
    	final StockSection sec = resolveEvaluator(ingress);
    	if (sec == null)
    		return false;
		boolean success;
		try {
			// resolveParams runs inside the try, so a failure there still releases sec in the
			// finally block.
			success =
				sec.evaluateWith(ingress,
					this.location,
					dataElement,
					resolveParams(ingress));
		} finally {
			// If nothing refilled the cache during evaluation, as a nested call could, sec is
			// reset and kept; otherwise it is recycled.
			if (this.cachedEvaluator == null) {
				sec.reset();
				this.cachedEvaluator = sec;
			} else {
				sec.recycle();
			}
		}
		return success;
    }

    public boolean evaluate(GenContext ingress, boolean passingFirst)
    	throws GeneratorException
    {
    	final ElementNode dataElement = resolveContext(ingress);
    	if (dataElement == null)
    		return false;
    	final StockSection sec = resolveEvaluator(ingress);
    	if (sec == null)
    		return false;
		boolean success;
		try {
			success =
				sec.evaluateWithFlag(ingress,
					this.location,
					dataElement,
					resolveParams(ingress),
					passingFirst);
		} finally {
			// Same release rule as evaluateSingle, with passingFirst forwarded to the stock
			// section.
			if (this.cachedEvaluator == null) {
				sec.reset();
				this.cachedEvaluator = sec;
			} else {
				sec.recycle();
			}
		}
		return success;
    }

    public int count(GenContext ingress)
    	throws GeneratorException
    {
    	final ElementNode dataElement = resolveContext(ingress);
    	// A missing data element or section counts as zero matches.
    	if (dataElement == null)
    		return 0;
    	final StockSection sec = resolveEvaluator(ingress);
    	if (sec == null)
    		return 0;
		int count;
		try {
			count =
				sec.countMatches(ingress,
					this.location,
					dataElement,
					resolveParams(ingress));
		} finally {
			// Same release rule as in evaluateSingle.
			if (this.cachedEvaluator == null) {
				sec.reset();
				this.cachedEvaluator = sec;
			} else {
				sec.recycle();
			}
		}
		return count;
    }
}
