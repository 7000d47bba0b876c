package com.syrenix.javadoc.element;

import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.template.TemplateParamContext;

/**
 * <p>
 * Defines the various constants used by the Javadoc DSM and its flex query functions.
 * </p>
 */
public interface DocletConstants
{
    /**
    * Types passed on registration of flex query functions evaluated in a generator context.
    */
    public static final Class[] elementTypes = new Class[] {JavadocDsm.selfClass, GOMContext.CLASS };

    /**
    * Types passed on registration of flex query functions evaluated in a template parameter context.
    */
    public static final Class[] templateTypes = new Class[] {JavadocDsm.selfClass, TemplateParamContext.CLASS };



    /**
    * Path of the flexquery properties resource.
    */
    public static final String flexqueryPropertiesPath = "/com/syrenix/javadoc/resources/flexquery.properties";

    /**
    * Path of the dsm properties resource.
    */
    public static final String dsmPropertiesPath = "/com/syrenix/javadoc/resources/dsm.properties";

    /**
     * Holds the leading dot, so it is appended directly to a base name.
     */
    public static final String htmlExtension = ".html";

    /**
    * Query string marking a link as external.
    */
    public static final String externalUrlQuery = "?is-external=true";

    /**
    * Index of the Javadoc API version 1.
    */
    public static final int version1Index = 0;

    /**
    * Index of the Javadoc API version 2.
    */
    public static final int version2Index = 1;

    /**
    * The APIs defined by the DSM.
    */
    public static final String apiNames[] = new String[] {"javadoc", "javadoc2"};

    /**
     * Indexed in parallel with apiNames and docReferencePaths through version1Index and
     * version2Index. All three arrays must keep the same order and length.
     */
    public static final String apiDescriptions[] = new String[] {
                                                "Javadoc Doclet API, Version 1",
                                                "Javadoc Doclet API, Version 2"};

    /**
    * Resource paths of the reference documentation for each Javadoc API.
    */
    public static final String docReferencePaths[] = new String[] {
                                                "/com/syrenix/javadoc/resources/doc/refs/doclet_dsm1.htm",
                                                "/com/syrenix/javadoc/resources/doc/refs/doclet_dsm2.htm"
                                            };

    public static final String docUrlProperty = "doc.url";
}
