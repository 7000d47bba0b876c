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
	RootDocType rootDocElement;
	PackageDocElement packageElement;			  // element type for class PackageDoc
	ProgramElementDocAdapter programElement;
	ClassDocType classDocElement;				  // element type for class ClassDoc	
	ExecutableMemberElement executableMemberElement; // element for class ExecutableMemberDoc
	ConstructorDocAdapter constructorElement;
	MethodDocAdapter methodElement;
	FieldDocType fieldElement;
	TypeElement typeElement;					  // element for class Type
	TagDsmType tagElement;
	AnnotationDescType annotationDescElement;
	CustomElementType customElement;
	/**
	 * Stays null until register() creates one, unless a registry was passed to the constructor.
	 */
	private DsmRegistry registry = null;
	int typeParamMode;
	private DocElementHandler [] elements;

	/** Constructor. Creates an instance of this class.
	 */
	public JavadocRootDsm() { }
	
	/** Constructor. Creates an instance of this class that uses
	 *  the specified registry.
	 */
	public JavadocRootDsm(DsmRegistry registry) { this.registry = registry; }

	/** Registers this DSM in the specified context.
	 *
	 * @param	context	the context in which this DSM is being registered.
	 */
	public void initialize(DSMConfig context) {
		// 0 when the context uses the first known API name, otherwise 1
		typeParamMode = context.getTitle().equals(DocletConstants.apiNames[DocletConstants.version1Index])
					? 0 : 1;
		// The context's application is cast to Application, so registration works only within that
		// application.
		DocumentEngine appl = (DocumentEngine)context.getProvider();

		// Without a caller-supplied registry, a new one is created and registered with the
		// application's DSM types together with this class.
		if(registry == null) {
			registry = new DsmRegistry(false);
			appl.getDataSource().register(registry, getClass());
		}
		
		// Runs after typeParamMode is set; the element types created here read it through their
		// root when deciding which attributes are enabled.
		createElements();

		// Register the functions in this DSM.
		registry.registerAll(appl.getFunctionRegistry());
		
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
		rootDocElement = new RootDocType(this);
		packageElement = new PackageDocElement(this);
		programElement = new ProgramElementDocAdapter(this);
		classDocElement = new ClassDocType(this);
		executableMemberElement = new ExecutableMemberElement(this);
		constructorElement = new ConstructorDocAdapter(this);	
		methodElement = new MethodDocAdapter(this);
		fieldElement = new FieldDocType(this);
		typeElement = new TypeElement(this);
		tagElement = new TagDsmType(this);
		annotationDescElement = new AnnotationDescType(this);
		customElement = new CustomElementType(this);

		
		// getElementTypes() returns this order as is. Some types are built inline and are
		// reachable only through this array, not through a field.
		DocElementHandler [] e = {
			docElement,
			rootDocElement,
			packageElement,
			programElement,
			classDocElement,
			new MemberDocDsmType(this),
			fieldElement,
			executableMemberElement,			
			constructorElement,
			methodElement,
			new ParameterType(this),
			typeElement,
			new ParameterizedTypeType(this),
			new TypeVariableAdapter(this),
			new WildcardTypeDsmType(this),
			tagElement,
			new ParamTagDsmType(this),
			new ThrowsTagDsmType(this),
			new SeeTagAdapter(this),
			new SerialFieldTagType(this),
			new SourcePositionAdapter(this),
			annotationDescElement,
			new AnnotationDescType.ElementValuePairType(this),
			new AnnotationTypeDocAdapter(this),
			new AnnotationTypeElementDsmType(this),
			new AnnotationValueElement(this),
			customElement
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
