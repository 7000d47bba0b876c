/*
 * Renders a stock section into a string and returns it. The section may be called by name alone or
 * with an element node first and the name second, each with an optional single param or param
 * array. When the name is a constant, simplify looks the Section up in the template trailer once,
 * fails early on an unknown name, and replaces this query with SectionCall or ElementSectionCall,
 * which render from that resolved Section. Otherwise evaluate resolves the name on every call and
 * tells the two argument shapes apart by the runtime type of the first value.
 */
package com.syrenix.stocksection;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.flexquery.StringQuery;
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
 * Implements the <code>callStockSection</code> function:
 * renders a stock section and returns its output as a string.
 */
public final class CallStockSection extends StringQuery {

    /**
     * Six overloads: with or without a leading element node, each taking no param, one param, or a
     * param array after the section name.
     */
    public static void register(FunctionRegistry registry) {
        
        registry.register("callStockSection"
            ,new ParamInfo[][] {
                {ElementArgs.SECTION_NAME} // sectionName
               ,{ElementArgs.SECTION_NAME, ElementArgs.PARAM} // sectionName, param
               ,{ElementArgs.SECTION_NAME, ElementArgs.PARAMS} // sectionName, params
               ,{ElementArgs.ELEMENT, ElementArgs.SECTION_NAME} // elementNode, sectionName
               ,{ElementArgs.ELEMENT, ElementArgs.SECTION_NAME, ElementArgs.PARAM} // elementNode, sectionName, param
               ,{ElementArgs.ELEMENT, ElementArgs.SECTION_NAME, ElementArgs.PARAMS} // elementNode, sectionName, params
            }
            ,GeneratorConstants.FUNCTION_GROUP
            ,new CallStockSection()
        );
    }

    public FlexQuery simplify(EvalContext evalContext)
        throws FlexQueryException
    {
        FlexQuery sectionNameQuery;
        FlexQuery firstQuery = arguments[0];
        // The shape is chosen from the static result type: a first argument typed as STRING_CLASS
        // is the section name, and anything else is taken as the element node with the name
        // second.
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
            // The template trailer holds the named sections; an unknown name becomes a
            // FlexQueryException at the name argument's location, so the error surfaces during
            // simplify instead of at render time.
            Section section = ((TemplateImpl)((GOMContext)evalContext.getContext()).getTemplate()).getTrailer().getSection(sectionName);
            if (section == null)
                throw new FlexQueryException(Messages.format("Unknown stock-section '%1%'", sectionName), sectionNameQuery.getLocation());
            
            // Reference identity tells which shape was picked: the same query object means the
            // name came first and any param sits at index 1.
            if (firstQuery == sectionNameQuery)
                //sectionName, param
                return new SectionCall(
                    section
                   ,(argumentCount > 1) ? arguments[1] : null
                );
            
            //The section is resolved now; the element node is still evaluated on each call
            return new ElementSectionCall(
                firstQuery
               ,section
               ,(argumentCount > 2) ? arguments[2] : null
            );
        }
        // A non-constant name leaves this query in place, so evaluate resolves the section by name
        // on every call.
        return this;
    }

    public Object evaluate(EvalContext evalContext) throws SyreNixException {

        FlexQuery elementNodeQuery = arguments[0];
        Object elementNodeOrSectionName = elementNodeQuery.evaluate(evalContext);
        ElementNode elementNode;
        String sectionName;
        Object[] params = null;
        // Unlike simplify, evaluate decides by the runtime value: a String first value is the
        // section name, anything else the element node.
        if (elementNodeOrSectionName instanceof String) {
            elementNode = null;
            sectionName = (String)elementNodeOrSectionName;
            // A param value that is already an Object[] is used as the params array; any other
            // value, null included, is wrapped as a one-element array. For example,
            // callStockSection("head", 7) passes {7}, while callStockSection(node, "row", arr)
            // with arr an Object[] passes arr itself; with no param argument params stays null.
            if (argumentCount > 1) {
                Object paramOrParams = arguments[1].evaluate(evalContext);
                if (paramOrParams instanceof Object[])
                    params = (Object[])paramOrParams;
                else
                    params = new Object[] {paramOrParams};
            }
        } else {
            // A null element node skips rendering and returns null, before the section-name
            // argument is even evaluated.
            if (elementNodeOrSectionName == null)
                return null;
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
        StringBuffer out = new StringBuffer();
        // The stock section is fetched by name from the GenContext on each call, and recycle
        // follows render once the output has been collected in out.
        StockSection section = context.getStockSection(sectionName);
        section.render(
            context
           ,elementNode
           ,params
           ,out
        );
        section.recycle();
        return out.toString();
    }

    /**
     * Replacement built by simplify for a constant name that follows an element node; it keeps the
     * resolved Section and evaluates node and params per call.
     */
    private static final class ElementSectionCall extends FlexQueryBase {

        /**
         * Evaluated on every call; only the section is fixed at simplify time.
         */
        private FlexQuery elementNodeQuery;
        private Section section;
        private FlexQuery paramsQuery;

        ElementSectionCall(FlexQuery elementNodeQuery
                         , Section section
                         , FlexQuery paramsQuery)
        {
            this.elementNodeQuery = elementNodeQuery;
            this.section = section;
            this.paramsQuery = paramsQuery;
        }

        /**
         * Reports the same string result type as the query it replaces.
         */
        public Class getResultClass() {
            return FlexQueryTypes.STRING_CLASS;
        }
        
        public Object evaluate(EvalContext evalContext)
            throws SyreNixException
        {
            ElementNode elementNode = (ElementNode)elementNodeQuery.evaluate(evalContext);
            // Same null-node rule as the general evaluate: nothing is rendered and the result is
            // null.
            if (elementNode == null)
                return null;
            Object[] params;
            if (paramsQuery != null) {
                Object paramOrParams = paramsQuery.evaluate(evalContext);
                if (paramOrParams instanceof Object[])
                    params = (Object[])paramOrParams;
                else
                    params = new Object[] {paramOrParams};
            } else
                params = null;
            StringBuffer out = new StringBuffer();
            // obtain yields a StockSection for the resolved Section, paired with recycle after
            // rendering as on the by-name path.
            StockSection section = StockSection.obtain(this.section);
            section.render(
                (GenContext)evalContext.getContext()
               ,elementNode
               ,params
               ,out
            );
            section.recycle();
            return out.toString();
        }
    }

    /**
     * Replacement built by simplify for a constant name given first; it renders without an element
     * node.
     */
    private static final class SectionCall extends FlexQueryBase {

        private Section section;
        private FlexQuery paramsQuery;

        SectionCall(Section section, FlexQuery paramsQuery)
        {
            this.section = section;
            this.paramsQuery = paramsQuery;
        }

        public Class getResultClass() {
            return FlexQueryTypes.STRING_CLASS;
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
            StringBuffer out = new StringBuffer();
            StockSection section = StockSection.obtain(this.section);
            // The element node is passed as null, matching the name-first shape.
            section.render(
                (GenContext)evalContext.getContext()
               ,null
               ,params
               ,out
            );
            section.recycle();
            return out.toString();
        }
    }
}
