package com.syrenix.javadoc.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.api.generator.GeneratorFunction;
import com.sun.javadoc.AnnotationDesc;
import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.PackageDoc;
import com.sun.javadoc.Parameter;
import com.sun.javadoc.ProgramElementDoc;
import com.sun.javadoc.Type;

/**
 * The `getAnnotation` flex-query for Javadoc.
 * 
 *
 */
public final class GetAnnotationFunction extends GeneratorFunction {

	/**
	 * Creates this func object and registers it.
	 * 
	 * @param registry The query registry.
	 */
	public static void register(FunctionRegistry registry) {		
		registry.register(
			"getAnnotation",
			new ParamInfo[][] { {QueryParams.qualifiedNameParam}, {QueryParams.elementParam, QueryParams.qualifiedNameParam}},
			
			DocletConstants.elementTypes,
			new GetAnnotationFunction());
	}
	
	/**
	 * Constructor.
	 */
	public GetAnnotationFunction() {
	}
	
	/**
	 * Evaluates this function.
	 */
	public Object evaluate(EvalContext qctx) throws SyreNixException {
		GOMContext context = (GOMContext)qctx.getContext();
		GOMElement element;
		
		String name;
		// With one argument the current context element is searched; with two, the given element.
		if (argumentCount == 1) {
			element = context.getContextElement();
			
			name = (String)arguments[0].evaluate(qctx);

		} else {
			//	Get the object on which to look for an annotation.
			element = (GOMElement)arguments[0].evaluate(qctx);

			//	Get the annotation name.
			name = (String)arguments[1].evaluate(qctx);
		}
		
		Object elementId;
        // A null element, or one without an id, yields null, the same as no match.
        if ((element != null) && ((elementId = element.getId()) != null)) {
        	AnnotationDesc []descs = null;
        	
        	// Unlike JavadocDsm.findAnnotation, no enclosing class is searched; only the element's
        	// own annotations count. An id of another kind yields null.
        	if (elementId instanceof ProgramElementDoc) {
        		ProgramElementDoc elementDoc = (ProgramElementDoc)elementId;
        		
        		descs = elementDoc.annotations();
				
			} else if (elementId instanceof PackageDoc) {
				//	Look into the package descriptor.
				descs = ((PackageDoc)elementId).annotations();				
				
			} else if (elementId instanceof Parameter) {
				//	Look into the parameter's annotations.
				descs = ((Parameter)elementId).annotations();				

			} else if (elementId instanceof Type) {
				Type typeElement = (Type)elementId;
				ClassDoc cls = typeElement.asClassDoc();
				
				if (cls != null) {
					//	Check in the annotation of the class, not containing class.
					descs = cls.annotations();
				}
			}
        	
        	//	Look thru them.
        	if (descs != null) {
        		// Scanned from the end, so when one annotation type repeats, the last declared
        		// wins.
        		for (int a = descs.length; --a >= 0; ) {
        			AnnotationDesc annot = descs[a];
        			
        			if (annot.annotationType().qualifiedName().equals(name)) {
        				//	Found one.
        				JavadocDsm tdsm = (JavadocDsm)context.getDataSource();
        				
        				// The pooled JavadocElement is wrapped into the caller's GOM context.
        				return context.createElement(tdsm.createElement(annot, tdsm.annotationDescElement));
        			}
        		}
        	}
        }
        
        return null;
	}
}
