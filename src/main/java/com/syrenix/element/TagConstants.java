/*
 * Holds the text of the tag and property tokens of the template format. Bracketed strings come in
 * open and close pairs that frame nested blocks; for example StyleSheet.writeTo writes
 * STYLES_OPEN, indents, writes each style, unindents and writes STYLES_CLOSE. Bare words name
 * properties or values inside those blocks. All are compile-time constant strings, so classes that
 * use them carry the text in their own class files and must be recompiled when a string changes.
 */
package com.syrenix.element;

/**
 * Interface fields are implicitly public, static and final; being package-private, the interface
 * is visible only inside com.syrenix.element.
 */
interface TagConstants {

/**
 * The two root open tags end without '>', unlike the other open tags here, so the bracket is left
 * open for text that follows the name; their close tags are complete.
 */
String SYRENIX_TEMPLATE_OPEN			= "<SYRENIX_TEMPLATE";
String SYRENIX_TEMPLATE_CLOSE			= "</SYRENIX_TEMPLATE>";
String DOCFLEXTOR_TEMPLATE_OPEN			= "<DOCFLEXTOR_TEMPLATE";
String DOCFLEXTOR_TEMPLATE_CLOSE		= "</DOCFLEXTOR_TEMPLATE>";

/**
 * Entry i of this array and entry i of CONTROL_CLOSE_TAGS belong to the same control, so an
 * addition or reordering must be made in both arrays at the same position; each holds 18 entries.
 */
String CONTROL_OPEN_TAGS[] = {
	"<AREA_SEC>",
	"<FOLDER>",
	"<ELEMENT_ITER>",
	"<ATTR_ITER>",
	"<SS_CALL>",
	"<TEMPLATE_CALL>",
	"<CTRL_GROUP>",
	"<HR>",
	"<SPACER>",
	"<LABEL>",
	"<TEXT_CTRL>",
	"<DATA_CTRL>",
	"<DELIMITER>",
	"<IMAGE_CTRL>",
	"<PANEL>",
	"<SS_CALL_CTRL>",
	"<TEMPLATE_CALL_CTRL>",
	"<INCLUDETEXT_CTRL>",
};

/**
 * For example, index 5 pairs <TEMPLATE_CALL> with </TEMPLATE_CALL>, and index 16 pairs the
 * TEMPLATE_CALL_CTRL tags.
 */
String CONTROL_CLOSE_TAGS[] = {
	"</AREA_SEC>",
	"</FOLDER>",
	"</ELEMENT_ITER>",
	"</ATTR_ITER>",
	"</SS_CALL>",
	"</TEMPLATE_CALL>",
	"</CTRL_GROUP>",
	"</HR>",
	"</SPACER>",
	"</LABEL>",
	"</TEXT_CTRL>",
	"</DATA_CTRL>",
	"</DELIMITER>",
	"</IMAGE_CTRL>",
	"</PANEL>",
	"</SS_CALL_CTRL>",
	"</TEMPLATE_CALL_CTRL>",
	"</INCLUDETEXT_CTRL>",
};

/**
 * Each close tag here is its open tag with '/' inserted after '<'.
 */
String AREA_OPEN				= "<AREA>";
String AREA_CLOSE				= "</AREA>";
String ROOT_OPEN				= "<ROOT>";
String ROOT_CLOSE				= "</ROOT>";
String STOCK_SECTIONS_OPEN		= "<STOCK_SECTIONS>";
String STOCK_SECTIONS_CLOSE		= "</STOCK_SECTIONS>";
String PAGE_HEADER_OPEN			= "<PAGE_HEADER>";
String PAGE_HEADER_CLOSE		= "</PAGE_HEADER>";
String PAGE_FOOTER_OPEN			= "<PAGE_FOOTER>";
String PAGE_FOOTER_CLOSE		= "</PAGE_FOOTER>";
String BODY_OPEN				= "<BODY>";
String BODY_CLOSE				= "</BODY>";
String HEADER_OPEN				= "<HEADER>";
String HEADER_CLOSE				= "</HEADER>";
String FOOTER_OPEN				= "<FOOTER>";
String FOOTER_CLOSE				= "</FOOTER>";
String ELSE_OPEN				= "<ELSE>";
String ELSE_CLOSE				= "</ELSE>";
String CTRLS_OPEN				= "<CTRLS>";
String CTRLS_CLOSE				= "</CTRLS>";
String TEMPLATE_PARAMS_OPEN		= "<TEMPLATE_PARAMS>";
String TEMPLATE_PARAMS_CLOSE	= "</TEMPLATE_PARAMS>";
String STYLES_OPEN				= "<STYLES>";
String STYLES_CLOSE				= "</STYLES>";
String DOC_HLINK_OPEN			= "<DOC_HLINK>";
String DOC_HLINK_CLOSE			= "</DOC_HLINK>";
String URL_HLINK_OPEN			= "<URL_HLINK>";
String URL_HLINK_CLOSE			= "</URL_HLINK>";
String HTARGET_OPEN				= "<HTARGET>";
String HTARGET_CLOSE			= "</HTARGET>";
String FRAME_OPEN				= "<FRAME>";
String FRAME_CLOSE				= "</FRAME>";
String FRAMESET_OPEN			= "<FRAMESET>";
String FRAMESET_CLOSE			= "</FRAMESET>";

/**
 * From here on the strings carry no brackets; they are names and values written inside the blocks
 * above, and most upper-case constants hold their own name as text.
 */
String ALT_FORMULA				= "ALT_FORMULA";
String ALT_HLINK				= "ALT_HLINK";
String ALT_TEXT_EXPR			= "ALT_TEXT_EXPR";
String ALWAYS_PROC_HDRFTR		= "ALWAYS_PROC_HDRFTR";
String ARRAY					= "array";
String BREAK_PARENT_BLOCK		= "BREAK_PARENT_BLOCK";
String COLLAPSED				= "COLLAPSED";
String CONTEXT_ELEMENT_EXPR		= "CONTEXT_ELEMENT_EXPR";
String DESCR					= "DESCR";
/**
 * DISABLED and DISABLED_LOWER differ only by case, as do LPATH and lpath or EXPR and expr, so a
 * case-insensitive comparison could not tell these tokens apart.
 */
String DISABLED					= "DISABLED";
String DISABLED_LOWER			= "disabled";
String DOCFIELD					= "DOCFIELD";

String DSM_MODE					= "DSM_MODE";
String DSM_INIT_PARAMS_EXPR		= "DSM_INIT_PARAMS_EXPR";
String DSM_ROOT_ELEMENT_ID_EXPR	= "DSM_ROOT_ELEMENT_ID_EXPR";
String DSM_TYPE_ID				= "DSM_TYPE_ID";

String ATTR						= "ATTR";
String ATTR_LIST				= "ATTR_LIST";
String ELEMENT_ENUM_EXPR		= "ELEMENT_ENUM_EXPR";
String ELEMENT_EXPR				= "ELEMENT_EXPR";
String ELEMENT_VALUE			= "ELEMENT_VALUE";
String COND						= "COND";
String EXCL_PASSED				= "EXCL_PASSED";
String EXPR						= "EXPR";
/**
 * FALSE and TRUE hold the same lower-case text that Boolean.toString produces.
 */
String FALSE					= "false";
String FILE_PATH_EXPR			= "FILE_PATH_EXPR";
String FILE_URL_EXPR			= "FILE_URL_EXPR";
String FILTER					= "FILTER";
String FILTER_BY_KEY			= "FILTER_BY_KEY";
String FILTER_BY_KEY_COND		= "FILTER_BY_KEY_COND";
String FINISH_EXPR				= "FINISH_EXPR";
String FIRST_ELEMENT_EXPR		= "FIRST_ELEMENT_EXPR";
String FIRST_ITEM_ONLY			= "FIRST_ITEM_ONLY";
String FORMULA					= "FORMULA";
String FMT						= "FMT";
String FRAMESET_FILE			= "FRAMESET_FILE";
String GLOBAL					= "global";
String GROUPING_KEY_EXPR		= "GROUPING_KEY_EXPR";
String HTML_HEAD_EXPR			= "HTML_HEAD_EXPR";
String HKEY						= "HKEY";
String HKEYS					= "HKEYS";
String HKEYS_MATCHING			= "HKEYS_MATCHING";

String TARGET_KEYS				= "TARGET_KEYS";

String IMAGE_TYPE				= "IMAGE_TYPE";
String FILE						= "FILE";
String RES_EXPR					= "RES_EXPR";
String URL_EXPR					= "URL_EXPR";
String OBJ_EXPR					= "OBJ_EXPR";
String INCLUDED_FILE_EXPR		= "INCLUDED_FILE_EXPR";
String INIT_EXPR				= "INIT_EXPR";
String INPUT_FILES_PATH_EXPR	= "INPUT_FILES_PATH_EXPR";
String LAYOUT					= "LAYOUT";
String RULE						= "RULE";
String RULES					= "RULES";
String LPATH					= "LPATH";
String MATCHING_ET				= "MATCHING_ET";
String MATCHING_ETS				= "MATCHING_ETS";
String NAME						= "NAME";
String NAME_EXPR				= "NAME_EXPR";
String NEXT_ELEMENT_EXPR		= "NEXT_ELEMENT_EXPR";
String NONE						= "none";
String ONLOAD_EXPR				= "ONLOAD_EXPR";
String ONLY_UNKN				= "ONLY_UNKN";
String ON_OUTPUT_EXPR			= "ON_OUTPUT_EXPR";
String OUTPUT_CHECKER_EXPR		= "OUTPUT_CHECKER_EXPR";
String OUTPUT_DIR_EXPR			= "OUTPUT_DIR_EXPR";
String OUTPUT_FILE_NAME_EXPR	= "OUTPUT_FILE_NAME_EXPR";

String FILE_NAME_EXPR			= "FILE_NAME_EXPR";
String ASSOCIATED_FILES_DIR_EXPR= "ASSOCIATED_FILES_DIR_EXPR";

String OUTPUT_TYPE				= "OUTPUT_TYPE";
String PARAM					= "PARAM";
String PARAMS_EXPR				= "PARAMS_EXPR";
String PASSED_ELEMENT_EXPR		= "PASSED_ELEMENT_EXPR";
String PASSED_ELEMENT_MATCHING_ET	= "PASSED_ELEMENT_MATCHING_ET";
String PASSED_ELEMENT_MATCHING_ETS	= "PASSED_ELEMENT_MATCHING_ETS";
String PASSED_ROOT_ELEMENT_EXPR	= "PASSED_ROOT_ELEMENT_EXPR";
String PASSED_PARAMS			= "PASSED_PARAMS";
String PATTERN					= "PATTERN";
String PERCENT_SIZE				= "PERCENT_SIZE";
String PLAIN_TEXT_FILE			= "PLAIN_TEXT_FILE";
String RECURSIVE				= "recursive";
String REQUIRED					= "required";
String REVERSE_SCOPE			= "REVERSE_SCOPE";
String ROOT_ET					= "ROOT_ET";
String ROOT_ETS					= "ROOT_ETS";
String SCOPE					= "SCOPE";
String SORTING					= "SORTING";
String SORTING_COND				= "SORTING_COND";
String SORTING_KEY				= "SORTING_KEY";
String SORTING_KEYS				= "SORTING_KEYS";
String SORTING_EXPR				= "SORTING_EXPR";
String SORTING_REVERSED			= "SORTING_REVERSED";
String SORTING_BY_NAME			= "SORTING_BY_NAME";
String SORTING_BY_VALUE			= "SORTING_BY_VALUE";
String SOURCE_EXPR				= "SOURCE_EXPR";
String SS_NAME					= "SS_NAME";
String SS_NAME_EXPR				= "SS_NAME_EXPR";
String STEP_EXPR				= "STEP_EXPR";
String STRICT					= "STRICT";
String PAR_STYLE				= "PAR_STYLE";
String CHAR_STYLE				= "CHAR_STYLE";
String STYLE_OVERRIDES			= "STYLE_OVERRIDES";

/**
 * Lower-case tokens named by their exact text; LPATH and EXPR above hold the same words in upper
 * case.
 */
String lpath					= "lpath";
String expr						= "expr";
String case_sensitive			= "case_sensitive";
String unique					= "unique";

String SUPPRES_FORMATTING		= "SUPPRES_FORMATTING";
String SUPPRESS_EMPTY_FILE		= "SUPPRESS_EMPTY_FILE";

String TARGET_ET				= "TARGET_ET";
String TARGET_ETS				= "TARGET_ETS";
String TARGET_FRAME_EXPR		= "TARGET_FRAME_EXPR";
String TARGET_FRAME_ALWAYS		= "TARGET_FRAME_ALWAYS";
String TEMPLATE_FILE			= "TEMPLATE_FILE";
String TEMPLATE_TYPE			= "TEMPLATE_TYPE";
String TEXT						= "TEXT";
String TITLE_EXPR				= "TITLE_EXPR";
String TRUE						= "true";
String UNTIL_FIRST_OUTPUT		= "UNTIL_FIRST_OUTPUT";
/**
 * URL_EXPR_2 holds the same text as URL_EXPR, so both constants match one token; changing either
 * string would make them differ.
 */
String URL_EXPR_2				= "URL_EXPR";
String VER						= "VER";
}
