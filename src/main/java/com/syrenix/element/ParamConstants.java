/*
 * Gathers the constants for template parameters in one interface, so that any class implementing
 * it can use them without qualifying them. Most groups are int ids that index parallel arrays of
 * keyword names and display titles. PARAM_SPECS builds one TemplateProperty per parameter
 * property, keyed by the hex ids declared just above it. Every field in an interface is implicitly
 * public, static and final, so the explicit modifiers change nothing. For the arrays, final fixes
 * only the reference: the entries can still be written, and every user shares them.
 */
package com.syrenix.element;

import com.syrenix.model.AttributeDef;
import com.syrenix.model.Option;

/**
 * Most groups pair int ids with NAMES/TITLES arrays indexed by those ids, so array order must
 * follow the id values. For example, ATTR_MODE_NAMES[ATTR_CUSTOM] is "custom" at index 8.
 */
public interface ParamConstants {
   
   /**
    * TPL_SUFFIX is TPL_TYPE with a leading dot; change them together.
    */
   static final String TPL_TYPE = "tpl";
   static final String TPL_SUFFIX = ".tpl";
   
   static final String UNTITLED_NAME = "Untitled";
   
// Title Style  
      
   static final int PARAM_TITLE_UNDERLINE = 0x113;
   /**
    * PARAM_TITLE_FLAG has the same value, 0x100, as ELEMENT_FLAG_256. The numeric suffixes in the
    * option names are the decimal forms of their values; for example, 0x10a is 266 and 0x110 is
    * 272.
    */
   static final int PARAM_TITLE_FLAG = 0x100;
   static final int PARAM_TITLE_OPTION_266 = 0x10a;
   static final int PARAM_TITLE_OPTION_270 = 0x10e;
   static final int PARAM_TITLE_OPTION_272 = 0x110;
   /**
    * This has the same value, 0x112, as ELEMENT_FLAG_274.
    */
   static final int PARAM_TITLE_ITALIC = 0x112;

// Location Type  
  
   static final int REF_NONE = 0;
   static final int REF_ONE = 1;
   static final int REF_TWO = 2;
   static final int REF_THREE = 3;
   static final int REF_FOUR = 4;
   static final int REF_FIVE = 5;
   static final int REF_SIX = 6;
   static final int REF_SEVEN = 7;
   static final int REF_EIGHT = 8;
   static final int REF_NINE = 9;

   static final int MODE_ZERO = 0;
   static final int MODE_ONE = 1;
   static final int MODE_TWO = 2;
   
// Section Condition  
  
   static final String[] WHEN_NAMES = {
      "none", "when-executed", "when-output"
   };
   
   /**
    * These ids index WHEN_NAMES, so WHEN_NAMES[WHEN_EXECUTED] is "when-executed". The entry at
    * index 2, "when-output", has no named id in this interface.
    */
   static final int WHEN_NONE = 0;
   static final int WHEN_EXECUTED = 1;
   
// Image Params  
   static final int SOURCE_FILE = 0;
   /**
    * SOURCE_FILE through SOURCE_BIG_ICON run from 0 to 6 and index the seven entries of
    * IMAGE_SOURCE_NAMES and IMAGE_SOURCE_TITLES. For example, SOURCE_DYNAMIC is 3, which gives
    * "dynamic-image" and "Dynamic Image".
    */
   static final int SOURCE_URL = 1;
   static final int SOURCE_RESOURCE = 2;
   
   static final int SOURCE_DYNAMIC = 3;
   static final int SOURCE_ELEMENT = 4;
   
   static final int SOURCE_SMALL_ICON = 5;
   static final int SOURCE_BIG_ICON = 6;

   /**
    * These names are parallel to IMAGE_SOURCE_TITLES. A new source needs an entry in both arrays,
    * placed at the index equal to its id.
    */
   static final String[] IMAGE_SOURCE_NAMES = {
      "file-image", "url-image", "res-image", 
         "dynamic-image", "element-image", 
         "element-small-icon", "element-big-icon"
   };
   
   static final String[] IMAGE_SOURCE_TITLES = {
      "File Image", "URL Image", "Resource Image", 
         "Dynamic Image", "Element Image", 
         "Element Small Icon", "Element Big Icon"
   };
   
// Elements Params  
  
   static final int LAYOUT_COLUMNS = 0;
   /**
    * LAYOUT_NAMES[LAYOUT_ROWS] is "rows".
    */
   static final int LAYOUT_ROWS = 1;
   
   static final String[] LAYOUT_NAMES = {
      "columns", "rows"
   };

   /**
    * The ATTR_ and RULES_ ids share one range, 0..10, which indexes the 11 entries of
    * ATTR_MODE_NAMES and ATTR_MODE_TITLES.
    */
   static final int ATTR_ENUMERATED = 0;
   static final int ATTR_SELECTED = 1;
   static final int ATTR_SELECTED_PLUS_ENUMERATED = 2;
   static final int ATTR_VALUES = 3;
   static final int ATTR_CURRENT_VALUES = 4;
   /**
    * The two RULES_ ids sit at 5 and 6, between ATTR_CURRENT_VALUES and ATTR_SEQUENCE. The ATTR_
    * ids on their own therefore do not form a contiguous run.
    */
   static final int RULES_SIMPLE = 5;
   static final int RULES_ADVANCED = 6;
   static final int ATTR_SEQUENCE = 7;
   static final int ATTR_CUSTOM = 8;
   static final int ATTR_ALL = 9;
   static final int ATTR_ALL_PLUS_SELECTED = 10;

   /**
    * Each position matches the id of the same value. For example, index 5,
    * "simple-location-rules", is RULES_SIMPLE, and index 10, "all-plus-selected-attrs", is
    * ATTR_ALL_PLUS_SELECTED.
    */
   static final String[] ATTR_MODE_NAMES = {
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
         "all-plus-selected-attrs"
   };
   
   /**
    * Display text for the same ids; for example, ATTR_MODE_TITLES[ATTR_VALUES], at index 3, is
    * "Values of Selected Attribute".
    */
   static final String[] ATTR_MODE_TITLES = {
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
         "All+Selected Attributes"
   };
      
   /**
    * Ids 0..4 index KEY_TYPE_NAMES, KEY_TYPE_TITLES and KEY_TYPE_LABELS in parallel.
    */
   static final int KEY_FORMULA = 0;
   static final int KEY_ATTR = 1;
   static final int KEY_LOCATION_PATHS = 2;
   static final int KEY_ELEMENT_VALUE = 3;
   static final int KEY_DOC_FIELD = 4;
   
   static final String[] KEY_TYPE_NAMES = {
      "formula", "attr", "location-paths", "element-value", "doc-field"
   };
   
   static final String[] KEY_TYPE_TITLES = {
      "Formula", "Element Attribute", "Location Paths", "Element Value", "Document Field"
   };

   /**
    * Shorter forms of the titles at the same positions; for example, KEY_LOCATION_PATHS, which is
    * 2, gives the label "LPath" next to the title "Location Paths".
    */
   static final String[] KEY_TYPE_LABELS = {
      "Formula", "Attr", "LPath", "element value", "DocField"
   };

   /**
    * These ids index MODEL_MODE_NAMES, so INIT_NEW_MODEL, which is 1, is "init-new-model".
    */
   static final int PASS_CURRENT_MODEL = 0;
   static final int INIT_NEW_MODEL = 1;
  
   static final String[] MODEL_MODE_NAMES = {
      "pass-current-model", "init-new-model"
   };
   
   /**
    * SORT_NONE through SORT_BY_COMPOUND_KEY run from 0 to 7 and index the eight entries of
    * SORT_MODE_NAMES and SORT_MODE_TITLES.
    */
   static final int SORT_NONE = 0;
   static final int SORT_REVERSED = 1;
   static final int SORT_BY_ATTR = 2;
   static final int SORT_BY_LPATH = 3;
   static final int SORT_BY_EXPR = 4;
   static final int SORT_BY_NAME = 5;
   static final int SORT_BY_VALUE = 6;
   static final int SORT_BY_COMPOUND_KEY = 7;

   /**
    * For example, SORT_MODE_NAMES[SORT_BY_LPATH], at index 3, is "by-lpath", and its title is "by
    * location path".
    */
   static final String[] SORT_MODE_NAMES = {
      "none", "reversed", 
         "by-attr", "by-lpath", "by-expr", "by-name", "by-value", 
         "by-compound-key"
   };
   
   /**
    * "%1%" is a placeholder in the same style as the TextUtil.format patterns used elsewhere.
    */
   static final String[] SORT_MODE_TITLES = {
      "none  (original order)", "reverse original order", 
         "by %1%attribute", "by location path", "by key expression", 
         "by %1%name", "by %1%value", "by compound key"
   };
      
   /**
    * ORDER_NAMES[ORDER_DESCENDING] is "descending".
    */
   static final int ORDER_ASCENDING = 0;
   static final int ORDER_DESCENDING = 1;
  
   static final String[] ORDER_NAMES = {"ascending", "descending"};
   
// List Params  
  
   static final int SCOPE_DOCUMENT = 0;
   /**
    * SCOPE_NAMES[SCOPE_INCLUDED] is "included".
    */
   static final int SCOPE_INCLUDED = 1;
  
   static final String[] SCOPE_NAMES = {"document", "included"};
   
// Basic Params  

   static final int KIND_DOCUMENT = 0;
   static final int KIND_FRAMESET = 1;
   static final int KIND_PROCEDURE = 2;
  
   /**
    * Lists the kind ids in the same order as KIND_NAMES and KIND_TITLES.
    */
   static final int[] KIND_IDS = {KIND_DOCUMENT, KIND_FRAMESET, KIND_PROCEDURE};
   
   /**
    * KIND_NAMES[KIND_PROCEDURE], at index 2, is "ProcedureTemplate", and KIND_TITLES gives
    * "Procedure Template" at the same index.
    */
   static final String[] KIND_NAMES = {
      "DocumentTemplate", "FramesetTemplate", "ProcedureTemplate"
   };

   static final String[] KIND_TITLES = {
      "Document Template", "Frameset Template", "Procedure Template"
   };

   /**
    * Pairs with TYPE_NAMES by position. The last entry maps "int" to 4, the same id as "integer",
    * so one id has two names.
    */
   static final int[] TYPE_IDS = {
      0,
         1,
         2,
         3,
         4,
         5,
         6,
         7,
         8,
         4  
   };
   
   /**
    * A name's position matches its id for the first nine entries, 0 to 8, but not for "int", which
    * sits at index 9 with id 4. Converting between names and ids therefore has to go through
    * TYPE_IDS by position. A scan of TYPE_IDS for id 4 first stops at index 4, so it yields
    * "integer", never "int".
    */
   static final String[] TYPE_NAMES = {
      "void", "boolean", "string", "number", "integer", 
         "enum", "text",
         "Object", "GOMElement",
         "int" 
   };
   
   /**
    * The ids and names pair by position, and they are swapped relative to the index: "collapsed",
    * at index 0, carries id 1, and "expanded", at index 1, carries id 0.
    */
   static final int[] DEFAULT_STATE_IDS = {1, 0};
   static final String[] DEFAULT_STATE_NAMES = {"collapsed", "expanded"};
   
   static final int DEFAULT_STATE_EXPANDED = 1;

   /**
    * Declared without modifiers, yet it is still a public static final constant, because it is an
    * interface field.
    */
   String ENABLING_CONDITION_TITLE = "at Enabling Condition";
      
   /**
    * Each hex block keys a family of PARAM_SPECS entries. A sub-property shares the high byte of
    * its parent; for example, 0x301 "param.group.defaultState" belongs under 0x300 "param.group".
    */
   static final int ELEMENT_FLAG_256 = 0x100;
   /**
    * As with the title options, the suffixes are the decimal forms of the values: 0x111 is 273 and
    * 0x112 is 274. These ids key "param.title.style.bold" and "param.title.style.italic" under the
    * 0x100 "param.title" entry.
    */
   static final int ELEMENT_FLAG_273 = 0x111;
   static final int ELEMENT_FLAG_274 = 0x112;
   
   static final int ELEMENT_FLAG_512 = 0x200;
   static final int ELEMENT_FLAG_513 = 0x201;
      
   static final int LEVEL_TWO = 2;
   static final int LEVEL_THREE = 3;
   
   /**
    * The 0x300 block keys "param.group", and 0x301 and 0x302 key its defaultState and enablingExpr
    * sub-properties.
    */
   static final int GROUP_768 = 0x300;
   static final int GROUP_769 = 0x301;
   static final int GROUP_770 = 0x302;
      
   /**
    * 0x400 keys "param.type". Its space-handling flags use 0x401 to 0x403, while the enum values
    * and display values use 0x411 and 0x412; all of them keep the 0x4 high byte.
    */
   static final int TYPE_1024 = 0x400;
   static final int TYPE_1025 = 0x401;
   static final int TYPE_1026 = 0x402;
   static final int TYPE_1027 = 0x403;
      
   static final int TYPE_1041 = 0x411;
   static final int TYPE_1042 = 0x412;
      
   /**
    * 0x500 keys "param.list", and 0x501 to 0x503 key its separators, recognizeEscapes and
    * noEmptyList sub-properties.
    */
   static final int LIST_1280 = 0x500;
   static final int LIST_1281 = 0x501;
   static final int LIST_1282 = 0x502;
   static final int LIST_1283 = 0x503;
      
   /**
    * A small id like 1 and 2, not part of a hex block. It keys "param.suggestedValues" and cannot
    * collide with the blocks, which start at 0x100.
    */
   static final int CHAR_FOUR = 4;

   /**
    * "param.defaultValue" uses 0x600, and "param.defaultValue.expr" uses 0x602.
    */
   static final int DEFAULT_1536 = 0x600;
   static final int DEFAULT_1537 = 0x601;
   static final int DEFAULT_1538 = 0x602;
      
   /**
    * The small ids 5, 6 and 7 key the "param.fixed", "param.autoPassed" and "param.hidden" flags
    * in PARAM_SPECS.
    */
   static final int FIXED_FIVE = 5;
   static final int AUTO_PASSED_SIX = 6;
   static final int HIDDEN_SEVEN = 7;

   /**
    * One TemplateProperty per parameter property, each keyed by an id and a dotted property name.
    * "param.name" and "param.enablingExpr" use the literal ids 1 and 2. Ids must stay distinct
    * from one another for the keys to identify a property.
    */
   static final TemplateProperty[] PARAM_SPECS = {

    new TemplateProperty(1, "param.name",
      1,
      106,
      new AttributeDef(131104)
    ),

    new TemplateProperty(ELEMENT_FLAG_256, "param.title",
      1,
      106, 
      new AttributeDef[] {
        Option.INT_ZERO,
        new AttributeDef(98336),
        new AttributeDef(8, "param.displayName")
      }),

    new TemplateProperty(ELEMENT_FLAG_273, "param.title.style.bold",
        5,
        Option.FLAG_HIDDEN
    ),

    new TemplateProperty(ELEMENT_FLAG_274, "param.title.style.italic",
        5,
        Option.FLAG_HIDDEN
    ),

    new TemplateProperty(ELEMENT_FLAG_512, "param.description",
      2,
      new AttributeDef(16810016)
    ),
    
    new TemplateProperty(ELEMENT_FLAG_513, "param.description.url",
        1,
        true,
        new AttributeDef[] {
            new AttributeDef(295200)
        }
    ),

    new TemplateProperty(2, "param.enablingExpr",
      1,
      104,
      Option.FLAG_HIDDEN
    ),

    new TemplateProperty(GROUP_768, "param.group",
        5,
        Option.FLAG_HIDDEN, 
        Option.INT_ZERO,
        new AttributeDef(8,
          "param.grouping")
    ),
    
    new TemplateProperty(GROUP_769, "param.group.defaultState",
        DEFAULT_STATE_IDS,
        DEFAULT_STATE_NAMES,
        Option.FLAG_HIDDEN,
        new AttributeDef(
          8,
          "param.grouping.defaultState")
    ),
    
    new TemplateProperty(GROUP_770, "param.group.enablingExpr",
        1,
        104,
        Option.FLAG_HIDDEN
    ),

    new TemplateProperty(TYPE_1024, "param.type",
        TYPE_IDS,
        TYPE_NAMES,
        Option.FLAG_HIDDEN,
        Option.INT_ZERO
    ),
    
    new TemplateProperty(TYPE_1025, "param.type.trimSpaces",
        5,
        Option.FLAG_HIDDEN,
        new AttributeDef(
          7,
          "param.trimSpaces")
    ),
    
    new TemplateProperty(TYPE_1026, "param.type.collapseSpaces",
        5,
        Option.FLAG_HIDDEN,
        new AttributeDef(
          7,
          "param.collapseSpaces")
    ),
    
    new TemplateProperty(TYPE_1027, "param.type.noEmptyString",
        5,
        Option.FLAG_HIDDEN,
        new AttributeDef(
          7,
          "param.noEmptyString")
    ),
    
    new TemplateProperty(TYPE_1041, "param.type.enum.values",
        1,
        true,
        new AttributeDef[] {
          new AttributeDef(4489248),
          new AttributeDef(
            7,
            "param.enum.values")
        }
    ),

    new TemplateProperty(TYPE_1042, "param.type.enum.displayValues",
        1,
        true,
        new AttributeDef[] {
          new AttributeDef(4194336),
          new AttributeDef(
            7,
            "param.enum.displayValues")
        }
    ),

    new TemplateProperty(LIST_1280, "param.list",
        5,
        Option.FLAG_HIDDEN,
        Option.INT_ZERO
    ),

    new TemplateProperty(LIST_1281, "param.list.separators",
        1,
        new AttributeDef[] {
          new AttributeDef(262176),
          new AttributeDef(3, "\\n;")
        }
    ),    

    new TemplateProperty(LIST_1282, "param.list.recognizeEscapes",
        5,
        Option.FLAG_HIDDEN
    ),
        
    new TemplateProperty(LIST_1283, "param.list.noEmptyList",
        5,
        Option.FLAG_HIDDEN
    ),
        
    new TemplateProperty(CHAR_FOUR, "param.suggestedValues",
        1,
        106,
        true,
        new AttributeDef[] {
          new AttributeDef(5242912)
        }
    ),
    
    new TemplateProperty(DEFAULT_1536, "param.defaultValue",
      1,
      106,
      new AttributeDef[] {
        Option.FLAG_HIDDEN,
        Option.INT_ZERO,
        new AttributeDef(
          8,
          new String[] {
            "param.default.value",  // 0
            "param.boolean.default",  // 1
            "param.string.default",   // 2
            "param.number.default",   // 3
            "param.int.default",    // 4
            "param.enum.default",   // 5
            "param.text.default"    // 6
          }
        )
      }
    ),

    new TemplateProperty(DEFAULT_1538, "param.defaultValue.expr",
        1,
          104,
        new AttributeDef[] {
          Option.FLAG_HIDDEN,
          new AttributeDef(
            8,
            new String[] {
                "param.default.expr",
                "param.defaultExpr"
            }
          )
        }
    ),

    new TemplateProperty(FIXED_FIVE, "param.fixed",
      5,
      Option.FLAG_HIDDEN
    ),
    
    new TemplateProperty(AUTO_PASSED_SIX, "param.autoPassed",
        5,
      TemplateProperty.AUTO_PASSED_FLAGS,
        Option.FLAG_HIDDEN
    ),

    new TemplateProperty(HIDDEN_SEVEN, "param.hidden",
        5,
        Option.FLAG_HIDDEN
    )
  };

  /**
   * These share the values 0 and 1 with the image SOURCE_FILE and SOURCE_URL ids, so the two
   * groups must not be mixed.
   */
  static final int SOURCE_DOC = 0;
  static final int SOURCE_URL_ID = 1;

  /**
   * Indexed by SOURCE_DOC and SOURCE_URL_ID, so index 1 is "URL".
   */
  static final String[] SOURCE_NAMES = {"DOC", "URL"};
  
  /**
   * These ids index SUBSET_NAMES and SUBSET_SYMBOLS in parallel; for example, SUBSET_SUPE, which
   * is 2, gives "supe" and the superset-or-equal sign.
   */
  static final int SUBSET_SUBE = 0;
  static final int SUBSET_EQUIV = 1;
  static final int SUBSET_SUPE = 2;
  
  static final String[] SUBSET_NAMES = {"sube", "equiv", "supe"};
  /**
   * Parallel to SUBSET_NAMES: the subset-or-equal, identical and superset-or-equal signs.
   */
  static final String[] SUBSET_SYMBOLS = {
      "\u2286", 
      "\u2261", 
      "\u2287" 
  };

  /**
   * %1% takes the parameter name and %2% takes the class name.
   */
  static final String PARAM_NOT_INSTANCE_MESSAGE =     
    "The value of template parameter '%1%' is not an instance of '%2%' class";
  
// Number Params  
  
  static final int NUM_PAGE = 0;
  static final int NUM_PAGES = 1;
  static final int NUM_PAGE_HTARGET = 2;
  static final int NUM_TOC = 3;
  static final int NUM_INCLUDE_TEXT = 4;
  
  /**
   * Same order as NUM_NAMES and NUM_TITLES.
   */
  static final int[] NUM_IDS = {
      NUM_PAGE, 
      NUM_PAGES, 
      NUM_PAGE_HTARGET, 
      NUM_TOC,
      NUM_INCLUDE_TEXT
  };
  
  /**
   * NUM_NAMES[NUM_PAGE_HTARGET], at index 2, is "page-htarget", and NUM_TITLES gives "Page of
   * Hyperlink Target" at the same index.
   */
  static final String[] NUM_NAMES = {
      "page", 
      "num-pages", 
      "page-htarget", 
      "toc",
      "include-text"
  };

  /**
   * Five titles, one for each id from NUM_PAGE (0) to NUM_INCLUDE_TEXT (4). A new id needs an
   * entry here, in NUM_NAMES and in NUM_IDS at the same index.
   */
  static final String[] NUM_TITLES = {
      "Page Number", 
      "Number of Pages", 
      "Page of Hyperlink Target", 
      "Table of Contents",
      "Include Text"
  };

}
