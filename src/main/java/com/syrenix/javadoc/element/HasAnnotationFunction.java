/*
 * Implements the hasAnnotation query function. Registration binds four argument shapes, and
 * evaluate uses the context element when only one argument is given. It then reads the annotations
 * of whichever doc kind the element's id is, and compares each annotation type's qualified name
 * with the given name or names. It returns Boolean.TRUE on the first match, and Boolean.FALSE for
 * every missing input or for an id that is not one of the handled kinds.
 */
package com.syrenix.javadoc.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.sun.javadoc.AnnotationDesc;
import com.sun.javadoc.AnnotationTypeDoc;
import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.PackageDoc;
import com.sun.javadoc.Parameter;
import com.sun.javadoc.ProgramElementDoc;
import com.sun.javadoc.Type;

/**
 * @docSummary
 * Tests whether a program element, package, parameter or type carries an annotation
 * whose type has the given qualified name (or any of the given qualified names).
 */
public final  class HasAnnotationFunction extends FlexQueryBase
{
    //Class Functions
    //----------------------------------------------------------
    public static void registerHasAnnotation(FunctionRegistry registry)
    {
        // Shapes of one and two parameters are told apart by argumentCount in evaluate. The
        // single-name and name-array forms sit in the same position, so evaluate separates them
        // with instanceof String.
        ParamInfo[][] parameters = new ParamInfo[][] {
            { QueryParams.qualifiedNameParam },
            { QueryParams.qualifiedNamesParam },
            { QueryParams.elementParam, QueryParams.qualifiedNameParam },
            { QueryParams.elementParam, QueryParams.qualifiedNamesParam }
        };

        registry.register("hasAnnotation", parameters, DocletConstants.elementTypes, new HasAnnotationFunction());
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

        // A null element or a null name gives false, not an error.
        if(element == null || param == null) return Boolean.FALSE;

        AnnotationDesc[] annotations = null;

        Object id = element.getId();

        // An id matching none of these branches leaves annotations null, so the function answers
        // false.
        if(id instanceof ProgramElementDoc) {
            annotations = ((ProgramElementDoc) id).annotations();
        }
        else if(id instanceof PackageDoc) {
            annotations = ((PackageDoc) id).annotations();
        }
        else if(id instanceof Parameter) {
            annotations = ((Parameter) id).annotations();
        }
        else if(id instanceof Type) {
            // A Type is checked through its ClassDoc; when asClassDoc returns null, annotations
            // stays null.
            ClassDoc clsDoc = ((Type) id).asClassDoc();

            if(clsDoc != null) annotations = clsDoc.annotations();
        }

        if(annotations == null) return Boolean.FALSE;

        if(param instanceof String) {
            String className = (String) param;

            // Scans from the last annotation down; the order does not change the answer, since any
            // match returns true at once.
            for (int size=annotations.length, i=size; --i>=0;) {
                AnnotationTypeDoc ann = annotations[i].annotationType();

                if(ann.qualifiedName().equals(className)) return Boolean.TRUE;
            }
        }
        else {
            // Any parameter that is not a String is taken as the qualifiedNames array form.
            Object[] classNames = (Object[]) param;

            for (int pcount=classNames.length, acount=annotations.length, i=0; i<pcount; i++) {
                Object temp;

                // Null entries are skipped and the others are compared through toString; for
                // example, {null, "java.lang.Deprecated"} checks only the second entry.
                if((temp = classNames[i]) == null) continue;

                String className = temp.toString();

                // Each name is tested against every annotation before the next name is tried, so
                // the cost is names times annotations.
                for(int j=acount; --j>=0;) {
                    AnnotationTypeDoc ann = annotations[j].annotationType();

                    if(ann.qualifiedName().equals(className)) return Boolean.TRUE;
                }
            }
        }
        return Boolean.FALSE;
    }
}
