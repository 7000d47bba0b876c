package com.syrenix.api.dsm;

import com.syrenix.api.generator.ProgressIndicator;

public interface DSMType
{
    public static Class CLASS = DSMType.class;

    public void initialize(DSMConfig config) throws DSMException;

    public String getRootName();

    public DSMElementType[] getElementTypes();

    public boolean isStrict();

    /**
     * Codes used by getClassForType and getTypeForClass are the DSMTypeConstants type codes.
     */
    public Class[] getJavaClasses(Class varClass);

    public DSM createDsm(Object[] data, ProgressIndicator progress) throws DSMException;

    public DSMImageProvider getImageProvider();

    /**
     * True if the type's image provider is of the named class.
     */
    public boolean supportsClass(String className);

    public Class getClassForType(int typeCode);

    public int getTypeForClass(Class varClass);

    /**
     * The licence entry status of the type's product (its image provider), as the engine gives
     * it. AbstractDSMType returns 4 here and 0 from getEntryId.
     */
    public int getEntryStatus();

    public int getEntryId();
}
