/*
 * Tells whether a stock section produces output, returning Boolean.TRUE or Boolean.FALSE from
 * StockSection.evaluate instead of rendering text. Arguments take the same shapes as
 * callStockSection: an optional leading element node, a section name, and an optional param or
 * param array. A constant name is resolved against the template trailer in simplify, which then
 * substitutes SectionCheck or ElementSectionCheck built on that Section; otherwise evaluate
 * resolves the name on every call. A null element node answers false without evaluating the
 * section.
 */
package com.syrenix.stocksection;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.BooleanQuery;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.element.Section;
import com.syrenix.element.TemplateImpl;
import com.syrenix.generator.element.ElementNode;
import com.syrenix.generator.element.GenContext;
import com.syrenix.generator.element.GeneratorConstants;
import com.syrenix.generator.element.StockSection;
import com.syrenix.generator.element.functions.ElementArgs;
import com.syrenix.util.Messages;

/**
 * Implements the <code>checkStockSectionOutput</code> function:
 * evaluates a stock section and returns whether it produces output.
 */
public final class CheckStockSectionOutput extends BooleanQuery {

    /**
     * Six overloads mirror callStockSection: an optional element node first, then the section
     * name, then nothing, one param, or a param array.
     */
    public static void register(FunctionRegistry registry) {
        
        registry.register("checkStockSectionOutput"
            ,new ParamInfo[][] {
                {ElementArgs.SECTION_NAME} // sectionName
               ,{ElementArgs.SECTION_NAME, ElementArgs.PARAM} // sectionName, param
               ,{ElementArgs.SECTION_NAME, ElementArgs.PARAMS} // sectionName, params
               ,{ElementArgs.ELEMENT, ElementArgs.SECTION_NAME} // elementNode, sectionName
               ,{ElementArgs.ELEMENT, ElementArgs.SECTION_NAME, ElementArgs.PARAM} // elementNode, sectionName, param
               ,{ElementArgs.ELEMENT, ElementArgs.SECTION_NAME, ElementArgs.PARAMS} // elementNode, sectionName, params
            }
            ,GeneratorConstants.FUNCTION_GROUP
            ,new CheckStockSectionOutput()
        );
    }

    public FlexQuery simplify(EvalContext evalContext)
        throws FlexQueryException
    {
        FlexQuery sectionNameQuery;
        FlexQuery firstQuery = arguments[0];
        // The static result type decides the shape: a STRING_CLASS first argument is the name; any
        // other type is the element node, and the name is the second argument.
        if (firstQuery.getResultClass() == STRING_CLASS) {
            sectionNameQuery = firstQuery;
        } else {
            sectionNameQuery = arguments[1];
        }
        if (sectionNameQuery.isConstant(evalContext)) {
            //CONST: sectionName
            String sectionName;
            try {
                sectionName = (String)sectionNameQuery.evaluate(evalContext);
            } catch (SyreNixException e) { throw new FlexQueryException(e, sectionNameQuery.getLocation()); }
            // An unknown constant name is reported as a FlexQueryException at the name's location
            // while simplifying, not when the check later runs.
            Section section = ((TemplateImpl)((GOMContext)evalContext.getContext()).getTemplate()).getTrailer().getSection(sectionName);
            if (section == null)
                throw new FlexQueryException(Messages.format("Unknown stock-section '%1%'", sectionName), sectionNameQuery.getLocation());
            
            // The same query reference means the name was first, so a param, if any, is
            // arguments[1]; otherwise it is arguments[2].
            if (firstQuery == sectionNameQuery)
                //sectionName, param
                return new SectionCheck(
                    section
                   ,(argumentCount > 1) ? arguments[1] : null
                );
            
            //The section is resolved now; the element node is still evaluated on each call
            return new ElementSectionCheck(
                firstQuery
               ,section
               ,(argumentCount > 2) ? arguments[2] : null
            );
        }
        // With a name computed at run time, no substitution is possible and evaluate performs the
        // lookup on each call.
        return this;
    }

    public Object evaluate(EvalContext evalContext) throws SyreNixException {

        FlexQuery elementNodeQuery = arguments[0];
        Object elementNodeOrSectionName = elementNodeQuery.evaluate(evalContext);
        ElementNode elementNode;
        String sectionName;
        Object[] params = null;
        // The runtime type of the first value selects the shape here, whereas simplify used the
        // declared result type.
        if (elementNodeOrSectionName instanceof String) {
            elementNode = null;
            sectionName = (String)elementNodeOrSectionName;
            // An Object[] param is passed through unchanged; any other value, null included,
            // becomes a one-element array, so checkStockSectionOutput("body", x) passes {x}.
            // Without a param argument params stays null.
            if (argumentCount > 1) {
                Object paramOrParams = arguments[1].evaluate(evalContext);
                if (paramOrParams instanceof Object[])
                    params = (Object[])paramOrParams;
                else
                    params = new Object[] {paramOrParams};
            }
        } else {
            // A null element node answers false at once, without evaluating the section-name
            // argument.
            if (elementNodeOrSectionName == null)
                return Boolean.FALSE;
            elementNode = (ElementNode)elementNodeOrSectionName;
            sectionName = (String)arguments[1].evaluate(evalContext);
            if (argumentCount > 2) {
                Object paramOrParams = arguments[2].evaluate(evalContext);
                if (paramOrParams instanceof Object[])
                    params = (Object[])paramOrParams;
                else
                    params = new Object[] {paramOrParams};
            }
        }
        GenContext context = (GenContext)evalContext.getContext();
        // Fetched by name from the GenContext each call; recycle is called only after evaluate has
        // produced the boolean.
        StockSection section = context.getStockSection(sectionName);
        boolean nonEmpty = section.evaluate(
            context
           ,elementNode
           ,params
        );
        section.recycle();
        return nonEmpty ? Boolean.TRUE : Boolean.FALSE;
    }

    /**
     * Replacement built by simplify for a constant name after an element node; the Section is
     * fixed while the node and params are evaluated on each call.
     */
    private static final class ElementSectionCheck extends FlexQueryBase {

        /**
         * Re-evaluated on every call, so the check follows whichever node the argument currently
         * yields.
         */
        private FlexQuery elementNodeQuery;
        private Section section;
        private FlexQuery paramsQuery;

        ElementSectionCheck(FlexQuery elementNodeQuery
                          , Section section
                          , FlexQuery paramsQuery)
        {
            this.elementNodeQuery = elementNodeQuery;
            this.section = section;
            this.paramsQuery = paramsQuery;
        }

        public Class getResultClass() {
            // Keeps the boolean result type of the query it replaces.
            return FlexQueryTypes.BOOLEAN_CLASS;
        }
        
        public Object evaluate(EvalContext evalContext)
            throws SyreNixException
        {
            ElementNode elementNode = (ElementNode)elementNodeQuery.evaluate(evalContext);
            // Matches the general path: a null node gives false and the section is not evaluated.
            if (elementNode == null)
                return Boolean.FALSE;
            Object[] params;
            if (paramsQuery != null) {
                Object paramOrParams = paramsQuery.evaluate(evalContext);
                if (paramOrParams instanceof Object[])
                    params = (Object[])paramOrParams;
                else
                    params = new Object[] {paramOrParams};
            } else
                params = null;
            // obtain wraps the Section resolved during simplify, and recycle follows evaluation as
            // on the by-name path.
            StockSection section = StockSection.obtain(this.section);
            boolean nonEmpty = section.evaluate(
                (GenContext)evalContext.getContext()
               ,elementNode
               ,params
            );
            section.recycle();
            return nonEmpty ? Boolean.TRUE : Boolean.FALSE;
        }
    }

    /**
     * Replacement built by simplify for a constant name given first; it checks the section without
     * an element node.
     */
    private static final class SectionCheck extends FlexQueryBase {

        private Section section;
        private FlexQuery paramsQuery;

        SectionCheck(Section section, FlexQuery paramsQuery)
        {
            this.section = section;
            this.paramsQuery = paramsQuery;
        }

        public Class getResultClass() {
            return FlexQueryTypes.BOOLEAN_CLASS;
        }
        
        public Object evaluate(final EvalContext evalContext)
            throws SyreNixException
        {
            Object[] params;
            if (paramsQuery != null) {
                Object paramOrParams = paramsQuery.evaluate(evalContext);
                if (paramOrParams instanceof Object[])
                    params = (Object[])paramOrParams;
                else
                    params = new Object[] {paramOrParams};
            } else
                params = null;
            StockSection section = StockSection.obtain(this.section);
            // Passing a null element node corresponds to the name-first shape, where no node
            // argument exists.
            boolean nonEmpty = section.evaluate(
                (GenContext)evalContext.getContext()
               ,null
               ,params
            );
            section.recycle();
            return nonEmpty ? Boolean.TRUE : Boolean.FALSE;
        }
    }
}
