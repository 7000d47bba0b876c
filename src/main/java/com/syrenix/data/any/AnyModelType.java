/*
 * Plugs the any data source into the DSM type framework. It names the type and points help at a
 * bundled document. After initialize it exposes one custom element type and hands out a single
 * shared AnyDataSource. initialize must run before getRootName, getElementTypes or createDsm,
 * since those read the fields it sets.
 */
package com.syrenix.data.any;

import com.syrenix.api.dsm.DSM;
import com.syrenix.api.dsm.DSMConfig;
import com.syrenix.api.dsm.DSMElementType;
import com.syrenix.api.dsm.AbstractDSMType;
import com.syrenix.api.generator.ProgressIndicator;
import com.syrenix.api.util.Settings;

/**
 * {@link DSMType} plugin for the any data sources.
 */
public class AnyModelType extends AbstractDSMType
{
    private final static String docUrl =
        "res:/com/syrenix/resources/doc/refs/any_model_type.htm";

    DSMElementType elementType;
    CustomElementType customType;
    private AnyDataSource dsm = null;

    public AnyModelType() {
    }

    public String getTypeKey() {
        return "#any";
    }

    public String getDisplayName() {
        return "Any Data Source";
    }

    public Settings getHelp() {
        Settings s = new Settings();
        s.put("doc.url", docUrl);
        return s;
    }

    public void initialize(DSMConfig config) {
        this.elementType = config.getRootType();
        customType = new CustomElementType();
    }

    public String getRootName() {
        return elementType.getDisplayName();
    }

    public DSMElementType[] getElementTypes() {
        return new DSMElementType[] { customType };
    }

    public Class[] getJavaClasses(Class currentDsm) {
        return new Class[] { currentDsm, AnyDataSource.class };
    }

    public DSM createDsm(Object[] initargs, ProgressIndicator unused) {
        // Created on the first call and reused afterwards; the arguments are not read, so every
        // call returns the same instance.
        if (dsm == null) {
            dsm = new AnyDataSource(this);
        }
        return dsm;
    }
}
