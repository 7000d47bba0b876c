package com.syrenix.api.dsm;

/**
 * Type codes 0 to 13 double as indexes into TYPE_NAMES.
 */
public interface DSMTypeConstants
{
    /**
     * Unknown type.
     */
    public static final int UNKNOWN_TYPE = 0;

    /**
     * The void type (without value).
     */
    public static final int VOID_TYPE = 1;

    /**
     * The string type.
     */
    public static final int STRING_TYPE = 2;

    /**
     * The floating number type.
     */
    public static final int NUMBER_TYPE = 3;

    /**
     * The integer number type.
     */
    public static final int INTEGER_TYPE = 4;

    /**
     * The boolean type.
     */
    public static final int BOOLEAN_TYPE = 5;

    /**
     * The date type.
     */
    public static final int DATE_TYPE = 6;

    /**
     * The time type.
     */
    public static final int TIME_TYPE = 7;

    /**
     * The date_time type.
     */
    public static final int DATE_TIME_TYPE = 8;

    /**
     * The binary type.
     */
    public static final int BINARY_TYPE = 9;

    /**
     * The id attribute type.
     */
    public static final int ID_TYPE = 10;

    /**
     * The idRef attribute type.
     */
    public static final int IDREF_TYPE = 11;

    /**
     * The QName type (namespace prefix and the proper name).
     */
    public static final int QNAME_TYPE = 12;

    /**
     * Type for unknown Java objects.
     */
    public static final int OBJECT_TYPE = 13;


    /**
     * The order must match the codes above, for example TYPE_NAMES[8] is "dateTime" for
     * DATE_TIME_TYPE.
     */
    public static final String [] TYPE_NAMES =
    {
        "unknown", "void", "string", "number", "integer", "boolean", "date", "time", "dateTime",
        "Binary", "ID", "IDREF", "QName", "Object"
    };


    /**
     * KIND_SIMPLE and KIND_MIXED are both 1; they belong to different groups and must not be
     * compared with each other.
     */
    public static final int KIND_SIMPLE = 1;
    public static final int KIND_COMPLEX = 2;


    public static final int KIND_NONE = 0;
    public static final int KIND_MIXED = 1;


    public static final String IMAGE_FORMAT_GIF = "GIF";
    public static final String IMAGE_FORMAT_PNG = "PNG";
    public static final String IMAGE_FORMAT_WMF = "WMF";
    public static final String IMAGE_FORMAT_EMF = "EMF";


    public static final int FORMAT_DEFAULT = 0;
    public static final int FORMAT_EXPLICIT = 1;
    public static final String ANY_ELEMENT_NAME = "<ANY>";


    /**
     * MapDSMElement returns this as the name of every element it creates.
     */
    public static final String CUSTOM_ELEMENT_NAME = "#CUSTOM";

}
