package com.syrenix.javadoc.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.sun.javadoc.AnnotationDesc;

/**
 * @docSummary
 * Searches the annotations of an element for one whose annotation type has the
 * specified qualified name. The annotation type is specified by its qualified name
 * or by an array of qualified names; the first match is returned.
 * <p/>
 * <b>Syntax</b>: findAnnotation([element,] annTypeNames)
 * <p/>
 * <b>Main Args</b>:
 * <ul>
 * <li><i>element</i>: The element whose annotations are searched; the context element if omitted.</li>
 * <li><i>annTypeNames</i>: Reference to an array of annotation type qualified names
 * or a qualified name of an annotation type.</li>
 * </ul>
 */
public final class FindAnnotationFunction extends FlexQueryBase
{
    //Class Functions
    //----------------------------------------------------------
    public static void registerFindAnnotation(FunctionRegistry registry)
    {
        // Same four signatures as hasAnnotation. The one-argument forms search the context
        // element.
        ParamInfo[][] parameters = new ParamInfo[][] {
            { QueryParams.qualifiedNameParam },
            { QueryParams.qualifiedNamesParam },
            { QueryParams.elementParam, QueryParams.qualifiedNameParam },
            { QueryParams.elementParam, QueryParams.qualifiedNamesParam }
        };

        registry.register("findAnnotation", parameters, DocletConstants.elementTypes, new FindAnnotationFunction());
    }

    //Evaluation
    //----------------------------------------------------------
    public Object evaluate(EvalContext queryContext)throws SyreNixException
    {
        //Get Parameters
        GOMElement element;
        Object param;

        if(argumentCount == 1) {
            element = ((GOMContext) queryContext.getContext()).getContextElement();
            param = arguments[0].evaluate(queryContext);
        }
        else {
            element = (GOMElement) arguments[0].evaluate(queryContext);
            param = arguments[1].evaluate(queryContext);
        }

        // A null element yields null. An array is tried name by name in its own order, so the
        // first name that has a match wins, not the first annotation.
        if(element == null) return null;
        else if(param instanceof Object[]) {
            Object[] params = (Object[]) param;

            Object id = element.getId();

            for (int count=params.length, i=0; i<count; i++) {
                Object temp;

                if((temp = params[i]) == null) continue;

                // Each entry is passed through toString, so non-string entries are accepted. Null
                // entries were skipped above.
                AnnotationDesc ann = JavadocDsm.findAnnotation(id, temp.toString());

                if(ann != null) return ann;
            }
        }
        else if(param == null) return null;
        else return JavadocDsm.findAnnotation(element.getId(), (String) param);

        // Reached only when no name in the array matched, which includes an empty array.
        return null;
    }
}
