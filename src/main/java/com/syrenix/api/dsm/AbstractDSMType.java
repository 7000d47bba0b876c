/*
 * Default DSMType parts: not strict, no image provider, fixed entry status and ID, and a two-way
 * mapping between DSMTypeConstants codes and FlexQueryTypes classes. The mapping is not a round
 * trip for every code, since several codes share one class.
 */
package com.syrenix.api.dsm;

import com.syrenix.api.flexquery.FlexQueryTypes;

public abstract class AbstractDSMType implements DSMType
{
    public boolean isStrict()
    {
        return false;
    }


    public DSMImageProvider getImageProvider()
    {
        return null;
    }


    public boolean supportsClass(String className)
    {
        DSMImageProvider provider = getImageProvider();
        // Compares the provider's exact runtime class name, so a subclass of the named class gives
        // false, as does a missing provider.
        return provider != null && provider.getClass().getName().equals(className);
    }


    public Class getClassForType(int typeCode)
    {
        Class result;

        // ID, IDREF, QName and Object have no case of their own and fall to default, so they map
        // to Object.
        switch (typeCode)
        {
            case DSMTypeConstants.STRING_TYPE:
            {
                result = FlexQueryTypes.STRING_CLASS; break;
            }
            case DSMTypeConstants.NUMBER_TYPE:
            {
                result = FlexQueryTypes.NUMBER_CLASS; break;
            }
            case DSMTypeConstants.INTEGER_TYPE:
            {
                result = FlexQueryTypes.INTEGER_CLASS; break;
            }
            case DSMTypeConstants.BOOLEAN_TYPE:
            {
                result = FlexQueryTypes.BOOLEAN_CLASS; break;
            }
            // Date, time and dateTime all map to DATE_CLASS, so TIME_TYPE (7) comes back from
            // getTypeForClass as DATE_TYPE (6).
            case DSMTypeConstants.DATE_TYPE:
            case DSMTypeConstants.TIME_TYPE:
            case DSMTypeConstants.DATE_TIME_TYPE:
            {
                result = FlexQueryTypes.DATE_CLASS; break;
            }
            case DSMTypeConstants.BINARY_TYPE:
            {
                result = FlexQueryTypes.BINARY_CLASS; break;
            }
            case DSMTypeConstants.VOID_TYPE:
            case DSMTypeConstants.UNKNOWN_TYPE:
            {
                // These two codes give no class at all rather than Object.
                return null;
            }
            default:
            {
                result = FlexQueryTypes.OBJECT_CLASS;
            }
        } // end switch

        return result;
    }


    public int getTypeForClass(Class varClass)
    {
        int code;

        // Exact checks run before the isAssignableFrom ones, so Integer gets INTEGER_TYPE while
        // Double and Long fall to NUMBER_TYPE; a class matching none, such as Vector, gets
        // OBJECT_TYPE. A null class passes the first three tests and makes isAssignableFrom throw
        // NullPointerException.
        if (varClass == FlexQueryTypes.STRING_CLASS) code = DSMTypeConstants.STRING_TYPE;
        else if (varClass == FlexQueryTypes.BOOLEAN_CLASS) code = DSMTypeConstants.BOOLEAN_TYPE;
        else if (varClass == FlexQueryTypes.INTEGER_CLASS) code = DSMTypeConstants.INTEGER_TYPE;
        else if (FlexQueryTypes.NUMBER_CLASS.isAssignableFrom(varClass)) code = DSMTypeConstants.NUMBER_TYPE;
        else if (FlexQueryTypes.DATE_CLASS.isAssignableFrom(varClass)) code = DSMTypeConstants.DATE_TYPE;
        else if (FlexQueryTypes.BINARY_CLASS.isAssignableFrom(varClass)) code = DSMTypeConstants.BINARY_TYPE;
        else code = DSMTypeConstants.OBJECT_TYPE;

        return code;
    }


    public int getEntryStatus()
    {
        return 4;  // default precision
    }


    public int getEntryId()
    {
        return 0;
    }

}
