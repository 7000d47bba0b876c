package com.syrenix.javadoc.element;

import com.syrenix.api.dsm.AbstractDSMType;
import com.syrenix.api.dsm.DSM;
import com.syrenix.api.dsm.DSMElementType;
import com.syrenix.api.dsm.DSMConfig;
import com.syrenix.api.generator.ProgressIndicator;
import com.syrenix.util.DocumentEngine;

import java.io.IOException;
import java.net.URL;

/** DSM type for javadoc.
 *  Creates and holds the element types which represent the javadoc objects.
 */

public class JavadocRootDsm extends AbstractDSMType {	
	DocElement docElement;						  // element type for class Doc
	RootDocType fieldElement;
	PackageDocElement packageElement;			  // element type for class PackageDoc
	ProgramElementDocAdapter classElement;
	ClassDocType classDocElement;				  // element type for class ClassDoc	
	ExecutableMemberElement executableMemberElement; // element for class ExecutableMemberDoc
	ConstructorDocAdapter annotationElement;
	MethodDocAdapter annotationDescElement;
	FieldDocType annotationValueElement;
	TypeElement typeElement;					  // element for class Type
	TagDsmType parameterElement;
	AnnotationDescType tagElement;
	CustomElementType seeTagElement;
	/**
	 * Stays null until register() creates one, unless a registry was passed to the constructor.
	 */
	private DsmRegistry options = null;
	int typeParamMode;
	private DocElementHandler [] elements;

	/** Constructor. Creates an instance of this class.
	 */
	public JavadocRootDsm() { }
	
	/** Constructor. Creates an instance of this class that uses
	 *  the specified registry.
	 */
	public JavadocRootDsm(DsmRegistry options) { this.options = options; }

	/** Registers this DSM in the specified context.
	 *
	 * @param	context	the context in which this DSM is being registered.
	 */
	public void initialize(DSMConfig context) {
		// 0 when the context uses the first known API name, otherwise 1
		typeParamMode = context.getTitle().equals(DocletConstants.apiNames[0])
					? 0 : 1;
		// The context's application is cast to Application, so registration works only within that
		// application.
		DocumentEngine appl = (DocumentEngine)context.getProvider();

		// Without a caller-supplied registry, a new one is created and registered with the
		// application's DSM types together with this class.
		if(options == null) {
			options = new DsmRegistry(false);
			appl.getDataSource().register(options, getClass());
		}
		
		// Runs after typeParamMode is set; the element types created here read it through their
		// root when deciding which attributes are enabled.
		createElements();

		// Register the functions in this DSM.
		options.registerAll(appl.getFunctionRegistry());
		
		// A missing resource is skipped, and an IOException while loading it is ignored, so
		// registration still completes without these properties.
		URL url = getClass().getResource("/com/syrenix/javadoc/resources/dsm.properties");
		if(url != null) {
			try {
				context.loadProperties(url);
			} catch (IOException e) { }
		}
	}

	private void createElements() {
		docElement = new DocElement(this);
		fieldElement = new RootDocType(this);
		packageElement = new PackageDocElement(this);
		classElement = new ProgramElementDocAdapter(this);
		classDocElement = new ClassDocType(this);
		executableMemberElement = new ExecutableMemberElement(this);
		annotationElement = new ConstructorDocAdapter(this);	
		annotationDescElement = new MethodDocAdapter(this);
		annotationValueElement = new FieldDocType(this);
		typeElement = new TypeElement(this);
		parameterElement = new TagDsmType(this);
		tagElement = new AnnotationDescType(this);
		seeTagElement = new CustomElementType(this);

		
		// getElementTypes() returns this order as is. Some types are built inline and are
		// reachable only through this array, not through a field.
		DocElementHandler [] e = {
			docElement,
			fieldElement,
			packageElement,
			classElement,
			classDocElement,
			new MemberDocDsmType(this),
			annotationValueElement,
			executableMemberElement,			
			annotationElement,
			annotationDescElement,
			new ParameterType(this),
			typeElement,
			new ParameterizedTypeType(this),
			new TypeVariableAdapter(this),
			new WildcardTypeDsmType(this),
			parameterElement,
			new ParamTagDsmType(this),
			new ThrowsTagDsmType(this),
			new SeeTagAdapter(this),
			new SerialFieldTagType(this),
			new SourcePositionAdapter(this),
			tagElement,
			new AnnotationDescType.ElementValuePairType(this),
			new AnnotationTypeDocAdapter(this),
			new AnnotationTypeElementDsmType(this),
			new AnnotationValueElement(this),
			seeTagElement
		};
		
		// Until register() runs, elements is null and getElementTypes() returns null.
		elements = e;
	}
	
	/** Returns the root type name associated with this DSM.
	 *
	 * @return the root type name associated with this DSM.
	 */
	public String getRootName() {
		return "RootDoc";
	}

	/** Returns the list of element types associated with this DSM.
	 *
	 * @return the list of element types associated with this DSM
	 */
	public DSMElementType [] getElementTypes() {
		return elements;
	}

	/** Returns an array of java.lang.Class objects
	 *  that represnt types to which this DSM is applicable
	 *
	 * @param	def The class for which this DSM is created
	 *
	 * @return an array of java.lang.Class objects
	 */
	public Class [] getJavaClasses(Class def) {
		// The DSM applies to the class it was created for and also to JavadocDsm.selfClass.
		return new Class [] { def, JavadocDsm.selfClass };
	}

	/** Not supported for the javadoc DSM.
	 *
	 * @return	always null.
	 */
	public DSM createDsm(Object obj[], ProgressIndicator cntxt) {
		return null;
	}
}
