/*
 * Builds the schema for the Javadoc document model. initialize chooses mode from the DSM title,
 * makes sure a JavadocDsmDefinition exists, creates every element kind, configures the definition
 * from the engine's settings and loads an optional properties resource. getElementTypes returns
 * the array that createKinds fills, so it gives null until initialize has run.
 */
package com.syrenix.javadoc.doclet;

import com.syrenix.api.dsm.DSM;
import com.syrenix.api.dsm.DSMConfig;
import com.syrenix.api.dsm.DSMElementType;
import com.syrenix.api.dsm.AbstractDSMType;
import com.syrenix.api.generator.ProgressIndicator;
import com.syrenix.util.DocumentEngine;

import java.io.IOException;
import java.net.URL;

public class RootSchema extends AbstractDSMType {

	DocKind docKind;

	RootDocType classKind;

	PackageDocKind packageKind;

	ProgramElementDocDsmType memberKind;

	ClassDocDsmType programElementKind;

	ExecutableMemberDocKind executableMemberKind;

	ConstructorDocDsmType parameterKind;

	MethodDocType fieldKind;

	FieldDocElement typeKind;

	TagKind tagKind;

	TagDsmType sourcePositionKind;

	AnnotationDescType rootKind;

	SeeTagKind seeTagKind;

	private JavadocDsmDefinition definition = null;

	/**
	 * 0 when the DSM title equals the first doclet name, otherwise 1. ExecutableMemberDocKind
	 * reads it to choose between its typeParameters attribute and its TypeVariable child.
	 */
	int mode;

	private ElementKind[] kinds;

	public RootSchema() {
	}

	public RootSchema(JavadocDsmDefinition definition) {
		this.definition = definition;
	}

	public void initialize(DSMConfig dsm) {
		mode = dsm.getTitle().equals(DocletConstants.docletNames[0]) ? 0 : 1;
		DocumentEngine context = (DocumentEngine) dsm.getProvider();
		// When the constructor supplied no definition, a default one is built and registered with
		// the data source under this class. A supplied definition is used without being registered
		// here.
		if (definition == null) {
			definition = new JavadocDsmDefinition(false);
			context.getDataSource().register(definition, getClass());
		}
		createKinds();
		definition.configure(context.getSettings());
		URL resource = getClass().getResource(
				"/com/syrenix/javadoc/resources/dsm.properties");
		// A missing resource is skipped, which leaves the DSM without those properties.
		if (resource != null) {
			try {
				dsm.loadProperties(resource);
			} catch (IOException e) {
			}
		}
	}

	private void createKinds() {
		docKind = new DocKind(this);
		classKind = new RootDocType(this);
		packageKind = new PackageDocKind(this);
		memberKind = new ProgramElementDocDsmType(this);
		programElementKind = new ClassDocDsmType(this);
		executableMemberKind = new ExecutableMemberDocKind(this);
		parameterKind = new ConstructorDocDsmType(this);
		fieldKind = new MethodDocType(this);
		typeKind = new FieldDocElement(this);
		tagKind = new TagKind(this);
		sourcePositionKind = new TagDsmType(this);
		rootKind = new AnnotationDescType(this);
		seeTagKind = new SeeTagKind(this);
		// Every kind kept in a field is also in this array, and the rest are created only here.
		// getElementTypes exposes the array in this order.
		kinds = new ElementKind[] {
				docKind,
				classKind,
				packageKind,
				memberKind,
				programElementKind,
				new MemberDocDsmType(this),
				typeKind,
				executableMemberKind,
				parameterKind,
				fieldKind,
				new ParameterType(this),
				tagKind,
				new ConstructorDocKind(this),
				new TypeVariableDsmType(this),
				new TypeParameterKind(this),
				sourcePositionKind,
				new ParamTagKind(this),
				new ThrowsTagKind(this),
				new TypeParamTagKind(this),
				new ThrowsTypeKind(this),
				new SourcePositionType(this),
				rootKind,
				new AnnotationDescType.ElementValuePairType(this),
				new AnnotationTypeDocDsmType(this),
				new AnnotationTypeElementDsmType(this),
				new AnnotationDescKind(this),
				seeTagKind };
	}

	public String getRootName() {
		return "RootDoc";
	}

	public DSMElementType[] getElementTypes() {
		return kinds;
	}

	/**
	 * Pairs the requested class with JavadocDsm.dsmClass.
	 */
	public Class[] getJavaClasses(Class type) {
		return new Class[] { type, JavadocDsm.dsmClass };
	}

	public DSM createDsm(Object[] args, ProgressIndicator generator) {
		return null;
	}
}
