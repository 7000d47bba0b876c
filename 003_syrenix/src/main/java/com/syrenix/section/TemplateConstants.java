/*
 * Gathers the int constants, name tables and display labels used by the template section code,
 * plus a table of parameter attribute definitions. Several name arrays sit beside int constants
 * that run from zero over the same range as the array indexes. A matching label array, where one
 * exists, has the same length and order.
 */
package com.syrenix.section;

import com.syrenix.util.attr.Attribute;
import com.syrenix.model.Option;

 public interface TemplateConstants {
    public static final String TEMPLATE_FILE_EXT = "tpl";
    /**
     * Built from the extension, so it is ".tpl"; changing TEMPLATE_FILE_EXT changes both.
     */
    public static final String TEMPLATE_FILE_SUFFIX = "." + TEMPLATE_FILE_EXT;
    public static final String UNTITLED_NAME = "Untitled";
    
    /**
     * Holds 273, the same value as BOLD_STYLE below, and TITLE_ID holds 256, the same value as
     * TITLE_FLAG, so each pair names one number twice.
     */
    public static final int BOLD_TITLE_ID = 273;
    public static final int TITLE_ID = 256;
    public static final int PARAM_ID_266 = 266;
    public static final int PARAM_ID_270 = 270;
    public static final int PARAM_ID_272 = 272;
    
    public static final int NONE_VALUE = 0;
    public static final int ONE_VALUE = 1;
    public static final int TWO_VALUE = 2;
    public static final int THREE_VALUE = 3;
    public static final int FOUR_VALUE = 4;
    public static final int FIVE_VALUE = 5;
	public static final int SIX_VALUE = 6;
	public static final int SEVEN_VALUE = 7;
	public static final int EIGHT_VALUE = 8;
	public static final int NINE_VALUE = 9;
    
    public static final int ALL_OFF_MODE = 0;
    public static final int ONE_MODE = 1;
    public static final int TWO_MODE = 2;

    /**
     * Three names at indexes 0 to 2, the same range as ALL_OFF_MODE, ONE_MODE and TWO_MODE above.
     */
    public static final String[] EXECUTION_CONDITIONS = {
        "none", "when-executed", "when-output"};
    
    public static final int ZERO_OUTPUT = 0;
    public static final int ONE_OUTPUT = 1;

	public static final int ZERO_KIND = 0;
	public static final int ONE_KIND = 1;
	public static final int TWO_KIND = 2;
	public static final int THREE_KIND = 3;
	public static final int FOUR_KIND = 4;
	public static final int FIVE_KIND = 5;
	public static final int SIX_KIND = 6;
	
	/**
	 * Seven entries, one for each of ZERO_KIND through SIX_KIND, and IMAGE_SOURCE_LABELS below
	 * keeps the same order, so index 3 gives "dynamic-image" and "Dynamic Image".
	 */
	public static final String[] IMAGE_SOURCE_KINDS = {
		"file-image",
		"url-image",
		"res-image",
		"dynamic-image",
		"element-image",
		"element-small-icon",
		"element-big-icon",
	};

	public static final String[] IMAGE_SOURCE_LABELS = {
		"File Image",
		"URL Image",
		"Resource Image",
		"Dynamic Image",
		"Element Image",
		"Element Small Icon",
		"Element Big Icon",
	};
	
    public static final int ZERO_ORIENT = 0;
    public static final int ONE_ORIENT = 1;

    /**
     * Two entries, for ZERO_ORIENT and ONE_ORIENT.
     */
    public static final String[] LAYOUT_DIRECTIONS = {
            "columns", "rows"};
    
	public static final int ZERO_SELECTION = 0;
	public static final int ONE_SELECTION = 1;
	public static final int TWO_SELECTION = 2;
	public static final int THREE_SELECTION = 3;
	public static final int FOUR_SELECTION = 4;
	public static final int FIVE_SELECTION = 5;
	public static final int SIX_SELECTION = 6;
	public static final int SEVEN_SELECTION = 7;
	public static final int EIGHT_SELECTION = 8;
	public static final int NINE_SELECTION = 9;
	public static final int TEN_SELECTION = 10;
	
	/**
	 * Eleven entries, matching ZERO_SELECTION through TEN_SELECTION; ATTR_SELECTION_LABELS below
	 * holds the same eleven in the same order, so an entry added to one array belongs at the same
	 * index in the other.
	 */
	public static final String[] ATTR_SELECTION_MODES = {
		"enumerated-attrs",
		"selected-attrs",
		"selected-plus-enumerated-attrs",
		"attr-values",
		"current-attr-values",
		"simple-location-rules",
		"advanced-location-rules",
		"sequence",
		"custom",
		"all-attrs",
		"all-plus-selected-attrs",
	};

	public static final String[] ATTR_SELECTION_LABELS = {
		"Enumerated Attributes",
		"Selected Attributes",
		"Selected+Enumerated Attributes",
		"Values of Selected Attribute",
		"Values of Current Attribute",
		"Simple Location Rules",
		"Advanced Location Rules",
		"Sequence",
		"Custom",
		"All Attributes",
		"All+Selected Attributes",
	};
	
	public static final int ZERO_ARG = 0;
	public static final int ONE_ARG = 1;
	public static final int TWO_ARG = 2;
	public static final int THREE_ARG = 3;
	public static final int FOUR_ARG = 4;

    /**
     * Five entries covering ZERO_ARG through FOUR_ARG; VALUE_SOURCE_LABELS and
     * VALUE_SOURCE_SHORT_LABELS list the same five sources in the same order, so index 2 is
     * "location-paths", "Location Paths" and "LPath".
     */
    public static final String[] VALUE_SOURCE_KINDS = {
        "formula",
        "attr",
        "location-paths",
    	"element-value",
    	"doc-field",
    };

    public static final String[] VALUE_SOURCE_LABELS = {
        "Formula", "Element Attribute", "Location Paths",    
        "Element Value", "Document Field"    
    };

    public static final String[] VALUE_SOURCE_SHORT_LABELS = {
        "Formula",
        "Attr",
        "LPath",
    	"element value",
    	"DocField",
    };
    
    public static final int ZERO_PASS = 0;
    public static final int ONE_PASS = 1;

    /**
     * Two modes, for ZERO_PASS and ONE_PASS.
     */
    public static final String[] MODEL_INIT_MODES = {
    	"pass-current-model",
		"init-new-model",
    };
    
	public static final int ZERO_SORT = 0;
	public static final int ONE_SORT = 1;
	public static final int TWO_SORT = 2;
	public static final int THREE_SORT = 3;
	public static final int FOUR_SORT = 4;
	public static final int FIVE_SORT = 5;
	public static final int SIX_SORT = 6;
	public static final int SEVEN_SORT = 7;
    
	/**
	 * Eight kinds for ZERO_SORT through SEVEN_SORT, in the same order as SORT_LABELS.
	 */
	public static final String[] SORT_KINDS = {
		"none",
		"reversed",
		"by-attr",
		"by-lpath",
		"by-expr",
		"by-name",
		"by-value",
		"by-compound-key"
	};
    
	/**
	 * Three labels carry a %1% placeholder in the form Messages.format substitutes, as in
	 * Dimensions.toString, so the words before "attribute", "name" and "value" come from whatever
	 * argument is supplied there.
	 */
	public static final String[] SORT_LABELS = {
		"none  (original order)",
		"reverse original order",
		"by %1%attribute",
		"by location path",
		"by key expression",
		"by %1%name",
		"by %1%value",
		"by compound key"
	};
	
    public static final int ZERO_ORDER = 0;
    public static final int ONE_ORDER = 1;
    /**
     * Indexed by ZERO_ORDER and ONE_ORDER.
     */
    public static final String[] SORT_ORDERS = {
    	"ascending",
    	"descending"
    };

    public static final int DOCUMENT_SCOPE = 0;
    public static final int INCLUDED_SCOPE = 1;
    /**
     * Indexed by DOCUMENT_SCOPE and INCLUDED_SCOPE.
     */
    public static final String[] SCOPE_NAMES = new String[] { "document", "included"};

    public static final int DOCUMENT_TEMPLATE_KIND = 0;
    public static final int FRAMESET_TEMPLATE_KIND = 1;
    public static final int PROCEDURE_TEMPLATE_KIND = 2;

    /**
     * Lists the three kind values in order, and TEMPLATE_CLASS_NAMES and TEMPLATE_LABELS hold the
     * class name and label for each at the same position, so PROCEDURE_TEMPLATE_KIND 2 maps to
     * "ProcedureTemplate" and "Procedure Template".
     */
    public static final int[] TEMPLATE_KIND_VALUES = new int[] {
            DOCUMENT_TEMPLATE_KIND, FRAMESET_TEMPLATE_KIND, PROCEDURE_TEMPLATE_KIND};

    public static final String[] TEMPLATE_CLASS_NAMES = new String[] {
            "DocumentTemplate",
            "FramesetTemplate",
            "ProcedureTemplate",};

    public static final String[] TEMPLATE_LABELS = new String[] {
            "Document Template",
            "Frameset Template",
            "Procedure Template",};
    
    // ------------------------------------------------------------

    public static final int[] TYPE_MAP = {
            0, 1, 2, 3, 4, 5, 6, 7, 8, 4,
    };

    /**
     * Ten names indexed like TYPE_MAP, whose entry at each index is the index itself except index
     * 9, where "int" maps to 4, the position of "integer"; both arrays are passed together in the
     * TYPE_ID definition.
     */
    public static final String[] PARAM_TYPE_NAMES = new String[] {
            "void", "boolean", "string", "number", "integer", "enum",
            "text", "Object", "GOMElement", "int",
    };

    /**
     * Passed with GROUP_STATES in the GROUP_DEFAULT_STATE_ID definition; position 0 holds 1 beside
     * "collapsed" and position 1 holds 0 beside "expanded", so these ints are not the indexes.
     */
    public static final int[] BOOLEAN_DEFAULTS = new int[] {
        1, 0,
    };

    /**
     * The index of "expanded" is 1, the value of EXPANDED_STATE declared below.
     */
    public static final String[] GROUP_STATES = new String[] {
            "collapsed", "expanded",
    };
    
    // ------------------------------------------------------------

    public static final int EXPANDED_STATE = 1;
    /**
     * TITLE_FLAG, BOLD_STYLE and ITALIC_STYLE repeat 256, 273 and 274, the ids of the title, bold
     * and italic entries in PARAM_DEFINITIONS.
     */
    public static final int TITLE_FLAG = 256;
    public static final int BOLD_STYLE = 273;
    public static final int ITALIC_STYLE = 274;
    /**
     * Related ids are numbered up from a shared base: description at 512 and 513, grouping at 768
     * to 770, type options at 1024 to 1042, list options at 1280 to 1283 and default value at 1536
     * to 1538.
     */
    public static final int DESCRIPTION_ID = 512;
    public static final int DESCRIPTION_URL_ID = 513;
    public static final int TWO_FLAG = 2;
    public static final int THREE_FLAG = 3;
    public static final int GROUP_ID = 768;
    public static final int GROUP_DEFAULT_STATE_ID = 769;
    public static final int GROUP_ENABLING_EXPR_ID = 770;
    
    public static final int TYPE_ID = 1024;
    public static final int TRIM_SPACES_ID = 1025;
    public static final int COLLAPSE_SPACES_ID = 1026;
    public static final int NO_EMPTY_STRING_ID = 1027;
    public static final int ENUM_VALUES_ID = 1041;
    public static final int ENUM_DISPLAY_VALUES_ID = 1042;
    
    public static final int LIST_ID = 1280;
    public static final int LIST_SEPARATORS_ID = 1281;
    public static final int LIST_RECOGNIZE_ESCAPES_ID = 1282;
    public static final int LIST_NO_EMPTY_ID = 1283;

    /**
     * SUGGESTED_VALUES_ID, FIXED_ID, AUTO_PASSED_ID and HIDDEN_ID take the small values 4 to 7,
     * and the name and enabling expression entries use the bare literals 1 and 2, so the small
     * values 1, 2 and 4 to 7 are all taken.
     */
    public static final int SUGGESTED_VALUES_ID = 4;
    public static final int DEFAULT_VALUE_ID = 1536;
    public static final int DEFAULT_VALUE_TYPE_ID = 1537;
    public static final int DEFAULT_EXPR_ID = 1538;
    public static final int FIXED_ID = 5;
    public static final int AUTO_PASSED_ID = 6;
    public static final int HIDDEN_ID = 7;

    /**
     * One ParamValue per parameter attribute, each opened by its id and a dotted key string. The
     * arrays it reads, TYPE_MAP, PARAM_TYPE_NAMES, BOOLEAN_DEFAULTS and GROUP_STATES, are declared
     * above, so they are already set when this initializer runs in textual order. The separators
     * entry passes the Java literal "\\n;", which holds a backslash, an n and a semicolon rather
     * than a newline.
     */
    public static final ParamValue[] PARAM_DEFINITIONS = {
        new ParamValue(1,                   "param.name",                   1, 106, new Option(131104)),
        new ParamValue(TITLE_ID,            "param.title",                  1, 106,
                new Option[] {Attribute.ATTR_DEFAULT, new Option(98336),
                new Option(7, "param.displayName")}),
        new ParamValue(BOLD_TITLE_ID,       "param.title.style.bold",       5, Attribute.ATTR_NONE),
        new ParamValue(274,                 "param.title.style.italic",     5, Attribute.ATTR_NONE),
        
        new ParamValue(DESCRIPTION_ID,      "param.description",       2, 
                new Option(8421408)),
        new ParamValue(DESCRIPTION_URL_ID,  "param.description.url",   1, true,
                new Option[] {new Option(295200)}),

        new ParamValue(2,                   "param.enablingExpr",       1, 104, Attribute.ATTR_NONE),

        new ParamValue(GROUP_ID, "param.group", 5, Attribute.ATTR_NONE, Attribute.ATTR_DEFAULT,
                new Option(7, "param.grouping")),
        new ParamValue(GROUP_DEFAULT_STATE_ID, "param.group.defaultState", BOOLEAN_DEFAULTS, GROUP_STATES, Attribute.ATTR_NONE, 
                new Option(7, "param.grouping.defaultState")),
        new ParamValue(GROUP_ENABLING_EXPR_ID,    "param.group.enablingExpr",       1, 104, Attribute.ATTR_NONE),
        
        new ParamValue(TYPE_ID,              "param.type",               TYPE_MAP, PARAM_TYPE_NAMES, Attribute.ATTR_NONE, Attribute.ATTR_DEFAULT),
        new ParamValue(TRIM_SPACES_ID,       "param.type.trimSpaces",    5, Attribute.ATTR_NONE, 
                new Option(6, "param.trimSpaces")),
        new ParamValue(COLLAPSE_SPACES_ID,   "param.type.collapseSpaces",  5, Attribute.ATTR_NONE, 
                new Option(6, "param.collapseSpaces")),
        new ParamValue(NO_EMPTY_STRING_ID,   "param.type.noEmptyString",  5, Attribute.ATTR_NONE, 
                new Option(6, "param.noEmptyString")),
        new ParamValue(ENUM_VALUES_ID,       "param.type.enum.values",  1, true,
                new Option[] {new Option(2392096), 
                new Option(6, "param.enum.values")}),
        new ParamValue(ENUM_DISPLAY_VALUES_ID,       "param.type.enum.displayValues",  1, true,
                new Option[] {new Option(2097184), 
                new Option(6, "param.enum.displayValues")}),
        
        new ParamValue(LIST_ID, "param.list", 5, Attribute.ATTR_NONE, 
                Attribute.ATTR_DEFAULT),
        new ParamValue(LIST_SEPARATORS_ID,   "param.list.separators", 1, 
                    new Option[] {new Option(262176), new Option(2, "\\n;")}),
        new ParamValue(LIST_RECOGNIZE_ESCAPES_ID,   "param.list.recognizeEscapes", 5, Attribute.ATTR_NONE),
        new ParamValue(LIST_NO_EMPTY_ID,   "param.list.noEmptyList", 5, Attribute.ATTR_NONE),

        new ParamValue(SUGGESTED_VALUES_ID, "param.suggestedValues", 1, 106, true, 
            new Option[] {new Option(3145760)}),

        new ParamValue(DEFAULT_VALUE_ID, "param.defaultValue", 1, 106, 
                new Option[] {
                    Attribute.ATTR_NONE,
                    Attribute.ATTR_DEFAULT,
                    new Option(7, new String[] {
                    		"param.default.value",
                    		"param.boolean.default",
                    		"param.string.default",
                    		"param.number.default",
                    		"param.int.default",
                    		"param.enum.default",
                    		"param.text.default",
                    	}
                    )
                    }),
        new ParamValue(DEFAULT_EXPR_ID, "param.defaultValue.expr", 1, 104, 
                new Option[] {
        			Attribute.ATTR_NONE,
                    new Option(7, new String[] {
                    		"param.default.expr",
                    		"param.defaultExpr", 
                   	}),
                    }),
        new ParamValue(FIXED_ID,    "param.fixed", 5, Attribute.ATTR_NONE),
        new ParamValue(AUTO_PASSED_ID, "param.autoPassed", 5, ParamValue.KIND_DEFAULT, Attribute.ATTR_NONE),
        new ParamValue(HIDDEN_ID,   "param.hidden", 5, Attribute.ATTR_NONE),
        
    };

    // ------------------------------------------------------------

    public static final int DOC_LINK_KIND = 0;
    public static final int URL_LINK_KIND = 1;

    /**
     * Indexed by DOC_LINK_KIND and URL_LINK_KIND.
     */
    public static final String[] LINK_KINDS = {"DOC", "URL"};

    // ------------------------------------------------------------

    public static final int SUBSET_RELATION = 0;
    public static final int EQUIV_RELATION = 1;
    public static final int SUPERSET_RELATION = 2;

    /**
     * Indexed by SUBSET_RELATION, EQUIV_RELATION and SUPERSET_RELATION; SET_RELATION_SYMBOLS gives
     * the Unicode subset-or-equal, identical-to and superset-or-equal signs in the same order.
     */
    public static final String[] SET_RELATION_NAMES = new String[] { "sube", "equiv", "supe" };
    public static final String[] SET_RELATION_SYMBOLS = new String[] { "\u2286", "\u2261", "\u2287" };

    // ------------------------------------------------------------

    public static final int PAGE_NUMBER_KIND = 0;
    public static final int NUM_PAGES_KIND = 1;
    public static final int PAGE_HTARGET_KIND = 2;
    public static final int TOC_KIND = 3;

    /**
     * Four kinds in order, parallel with PAGE_REF_NAMES and PAGE_REF_LABELS, so TOC_KIND 3 gives
     * "toc" and "Table of Contents".
     */
    public static final int[] PAGE_REF_KINDS = new int[] {
            PAGE_NUMBER_KIND, NUM_PAGES_KIND, PAGE_HTARGET_KIND, TOC_KIND,
    };

    public static final String[] PAGE_REF_NAMES = new String[] { "page", "num-pages", "page-htarget", "toc", };
    public static final String[] PAGE_REF_LABELS = new String[] {
            "Page Number", "Number of Pages", "Page of Hyperlink Target", "Table of Contents",
    };

    // ------------------------------------------------------------

    public static final String AT_ENABLING_CONDITION_TEXT = "at Enabling Condition";

    /**
     * Takes two placeholders in the %N% form Messages.format fills, the first for the parameter
     * name and the second for the class name.
     */
    public static final String PARAM_VALUE_NOT_INSTANCE_MESSAGE = "The value of template parameter '%1%' is not an instance of '%2%' class";

}
