package com.syrenix.editor;

import com.syrenix.element.AnchorTarget;
import com.syrenix.element.BaseLink;
import com.syrenix.element.BorderFormat;
import com.syrenix.element.HyperKey;
import com.syrenix.element.StyledElement;

/**
 * Tables of the Designer indexed by element kind (BaseElement.KIND_*) or template kind
 * (ParamConstants.KIND_*): the icon keys of designer.properties and what happens when a new
 * element of a kind is added.
 */
public final class EditFlags
{
    /** Icon keys by element kind, in the order of BaseElement.ALL_KINDS */
    public static final String[] KIND_ICONS =
    {
        "icon.area_section",
        "icon.folder_section",
        "icon.element_iterator",
        "icon.attribute_iterator",
        "icon.call_stock_section",
        "icon.call_template",
        "icon.control_group",
        "icon.horizontal_rule",
        "icon.vertical_spacer",
        "icon.label_control",
        "icon.text_control",
        "icon.data_control",
        "icon.delimiter_control",
        "icon.image_control",
        "icon.panel_control",
        "icon.call_stock_section_control",
        "icon.call_template_control",
        "icon.include_text_control"
    };

    /** Icon keys of the tree nodes, indexed by element kind */
    public static final String[] ICON_NAMES = KIND_ICONS;

    /** Icon keys of the stock-section kinds, in the order of the section kinds of the Stock menu */
    public static final String[] STOCK_ICONS =
    {
        "icon.area_section",
        "icon.folder_section",
        "icon.element_iterator",
        "icon.attribute_iterator",
        "icon.call_stock_section",
        "icon.call_template"
    };

    public static final String[] SECTION_ICON_KEYS = STOCK_ICONS;

    /** Icon keys of the root tab, indexed by template kind */
    public static final String[] TYPE_ICONS =
    {
        "icon.document_template",
        "icon.frameset_template",
        "icon.procedure_template"
    };

    /**
     * By element kind: a new element opens its properties dialog at once (it is not complete
     * without them).
     */
    public static final boolean[] OPEN_PROPERTIES =
    {
        false,  // area section
        false,  // folder section
        true,   // element iterator
        true,   // attribute iterator
        true,   // call stock-section
        true,   // call template
        false,  // control group
        false,  // horizontal rule
        false,  // vertical spacer
        false,  // label control
        false,  // text control
        true,   // data control
        false,  // delimiter control
        true,   // image control
        false,  // panel control
        true,   // call stock-section control
        true,   // call template control
        true    // include-text control
    };

    /**
     * By element kind: a new element stays marked as new until its properties are first
     * confirmed (so that cancelling them removes it again).
     */
    public static final boolean[] KEEP_NEW = OPEN_PROPERTIES;

    /** The clipboard contents that can be pasted as a control of a paragraph */
    public static final Class[] CONTROL = { BorderFormat.class };

    /** The clipboard contents that can be pasted as a row of an area */
    public static final Class[] AREA_ROW = { StyledElement.class };

    /** The clipboard contents that can be pasted as hyperlink keys */
    public static final Class HYPER_KEY = HyperKey.class;

    /** The clipboard contents that can be pasted as hypertext targets */
    public static final Class HYPER_TARGET = AnchorTarget.class;

    /** The clipboard contents that can be pasted as hyperlinks */
    public static final Class[] CLIPBOARD_TYPE = { BaseLink.class };

    private EditFlags()
    {
    }
}
