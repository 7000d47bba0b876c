package com.syrenix.javadoc.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.api.generator.GeneratorFunction;

//-------------------------------------------------------------------------
//findProgramElement
//-------------------------------------------------------------------------

/**
 * @docSummary
 * Searches for the program element of the specified name. The element
 * will be searched in the current context or based on the specified
 * element context.
 * <p/>
 * <b>Syntax</b>: findProgramElement([context,] nameSpec)
 * <p/>
 * <b>Main Parameters</b>
 * <ul>
 * <li><i>context</i>: An element context; the current context element if omitted or null.</li>
 * <li><i>nameSpec</i>: The program element name.</li>
 * </ul>
 */
public final class FindProgramElementFunction extends GeneratorFunction
{
    //Class Functions
    //----------------------------------------------------------
    public static void registerFindProgramElement(FunctionRegistry registry)
    {
        // Declared here instead of in QueryParams because the name nameSpec is specific to this
        // function.
        ParamInfo nameParam = new ParamInfo("nameSpec", STRING_CLASS);

        ParamInfo[][] parameters = new ParamInfo[][] {
            { nameParam },
            { new ParamInfo("context", GOMElement.CLASS), nameParam }
        };

        registry.register("findProgramElement", parameters, DocletConstants.elementTypes, new FindProgramElementFunction());
    }

    //Evaluation
    //----------------------------------------------------------
    public Object evaluate(EvalContext queryContext)throws SyreNixException
    {
        //Get Parameters
        GOMContext context = (GOMContext) queryContext.getContext();

        // resolveLink belongs to JavadocDsm, hence the cast of the generator's DSM.
        JavadocDsm dsm = (JavadocDsm) context.getDataSource();

        GOMElement docContext;
        String nameSpec;

        if(argumentCount == 1) {
            docContext = context.getContextElement();
            nameSpec = (String) arguments[0].evaluate(queryContext);
        }
        else {
            docContext = (GOMElement) arguments[0].evaluate(queryContext);

            // A null explicit context falls back to the context element, so passing null behaves
            // like the one-argument form.
            if(docContext == null) docContext = context.getContextElement();

            nameSpec = (String) arguments[1].evaluate(queryContext);
        }

        // The name is resolved against the context element's id. The resulting id is then wrapped
        // into an element of the generator context.
        JavadocElement id = dsm.resolveLink(docContext.getId(), nameSpec);

        return context.createElement(id);
    }
}
