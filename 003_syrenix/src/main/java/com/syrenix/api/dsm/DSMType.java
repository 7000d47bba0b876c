package com.syrenix.api.dsm;

import com.syrenix.api.generator.GeneratorContext;

public interface DSMType
{
    public static Class dsmTypeClass = DSMType.class;

    public void register(DSMTypeRegistry var) throws DSMException;

    public String getTypeName();

    public DSMElementType[] getElementTypes();

    public boolean isCollection();

    /**
     * Codes used by getJavaClass and getTypeCode are the DSMTypeConstants type codes.
     */
    public Class[] getCompatibleClasses(Class varClass);

    public DSM createDSM(Object[] data, GeneratorContext schemaGenerator) throws DSMException;

    public ValueConverter getConverter();

    public Class getJavaClass(int typeCode);

    public int getTypeCode(Class varClass);

    /**
     * AbstractDSMType returns 4 here and 0 from getMinOccurs.
     */
    public int getPrecision();

    public int getMinOccurs();
}
