package com.syrenix.javadoc.element;

import com.syrenix.api.ApiException;
import com.syrenix.api.flexquery.AbstractFlexQuery;
import com.syrenix.api.flexquery.FlexQueryRegistry;
import com.syrenix.api.flexquery.QueryContext;
import com.syrenix.api.flexquery.QueryParam;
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
public final class FindAnnotationFunction extends AbstractFlexQuery
{
    //Class Functions
    //----------------------------------------------------------
    public static void registerFindAnnotation(FlexQueryRegistry registry)
    {
        // Same four signatures as hasAnnotation. The one-argument forms search the context
        // element.
        QueryParam[][] parameters = new QueryParam[][] {
            { QueryParams.qualifiedNameParam },
            { QueryParams.qualifiedNamesParam },
            { QueryParams.elementParam, QueryParams.qualifiedNameParam },
            { QueryParams.elementParam, QueryParams.qualifiedNamesParam }
        };

        registry.register("findAnnotation", parameters, DocletConstants.elementTypes, new FindAnnotationFunction());
    }

    //Evaluation
    //----------------------------------------------------------
    public Object evaluate(QueryContext queryContext)throws ApiException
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
