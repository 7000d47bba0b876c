package com.syrenix.api.dsm;

import com.syrenix.api.flexquery.TypeConstants;

/**
 * Default DSMType behaviour: no collection, no converter, and a fixed mapping between
 * DSMTypeConstants codes and Java classes.
 */
public abstract class AbstractDSMType implements DSMType
{
    public boolean isCollection()
    {
        return false;
    }


    public ValueConverter getConverter()
    {
        return null;
    }


    public Class getJavaClass(int typeCode)
    {
        Class result;

        // STRING_TYPE has no case of its own and falls to default, so it maps to Object, as do ID,
        // IDREF, QName and Object.
        switch (typeCode)
        {
            case DSMTypeConstants.NUMBER_TYPE:
            {
                result = TypeConstants.NUMBER_CLASS; break;
            }
            case DSMTypeConstants.INTEGER_TYPE:
            {
                result = TypeConstants.INTEGER_CLASS; break;
            }
            case DSMTypeConstants.BOOLEAN_TYPE:
            {
                result = TypeConstants.BOOLEAN_CLASS; break;
            }
            case DSMTypeConstants.DATE_TYPE:
            case DSMTypeConstants.TIME_TYPE:
            case DSMTypeConstants.DATE_TIME_TYPE:
            {
                result = TypeConstants.DATE_CLASS; break;
            }
            case DSMTypeConstants.BINARY_TYPE:
            {
                result = TypeConstants.BINARY_CLASS; break;
            }
            // Types without a value have no Java class, so null is returned at once.
            case DSMTypeConstants.VOID_TYPE:
            case DSMTypeConstants.UNKNOWN_TYPE:
            {
                return null;
            }
            default:
            {
                result = TypeConstants.OBJECT_CLASS;
            }
        } // end switch

        return result;
    }


    public int getTypeCode(Class varClass)
    {
        int code;

        // The Integer test has to come before the Number test, or Integer would be caught by
        // isAssignableFrom and reported as NUMBER_TYPE.
        if (varClass == TypeConstants.STRING_CLASS) code = DSMTypeConstants.STRING_TYPE;
        else if (varClass == TypeConstants.BOOLEAN_CLASS) code = DSMTypeConstants.BOOLEAN_TYPE;
        else if (varClass == TypeConstants.INTEGER_CLASS) code = DSMTypeConstants.INTEGER_TYPE;
        else if (TypeConstants.NUMBER_CLASS.isAssignableFrom(varClass)) code = DSMTypeConstants.NUMBER_TYPE;
        else if (TypeConstants.DATE_CLASS.isAssignableFrom(varClass)) code = DSMTypeConstants.DATE_TYPE;
        else if (TypeConstants.BINARY_CLASS.isAssignableFrom(varClass)) code = DSMTypeConstants.BINARY_TYPE;
        else code = DSMTypeConstants.OBJECT_TYPE;

        return code;
    }


    public int getPrecision()
    {
        return 4;  // default precision
    }


    public int getMinOccurs()
    {
        return 0;
    }

}
