/*
 * Gathers the Designer's icons, colors and fonts from one ButtonFactory, each read once in the
 * constructor into public fields. Colors fall back to built-in defaults, and the fonts are fixed.
 * The constructor builds one NodeAppearance per entry of EditFlags.ICON_NAMES last of all, handing
 * each one this object. Afterwards, lookups go through the Images view for raw icon keys, or
 * through get and getIcon for element kinds.
 */
package com.syrenix.editor;

import com.syrenix.util.ButtonFactory;
import com.syrenix.util.SwingUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * The icons, colors and fonts of the Designer's windows, read once from designer.properties. An
 * icon key names the icon file; a color key holds a color ("#rrggbb"). Keys that are not there
 * give blank icons and the default colors.
 */
public final class Resources
{
    /** Looks up the icons named by the keys of designer.properties */
    public final class Images
    {
        /**
         * Asks the factory on every call, so any key in the properties can be used, not only the
         * ones copied into fields by the constructor.
         */
        public Icon getImage(String key)
        {
            return properties.getIcon(key);
        }
    }

    /**
     * Kept after construction because Images and color need it.
     */
    private final ButtonFactory properties;
    public final Images images = new Images();

    /**
     * Stays null when icon.window gives no icon, or gives one whose width or height is zero.
     */
    public Image windowIcon;

    public Icon enabledIcon, disabledIcon, defaultIcon, nodeIcon, checkedIcon, uncheckedIcon;
    public Icon moveUpIcon, moveDownIcon, moveLeftIcon, moveRightIcon;
    public Icon breakExecuted, breakExecutedDisabled, breakOutput, breakOutputDisabled;
    public Icon expandIcon, selectableExpandIcon, splitIcon, selectableSplitIcon;

    public Color defaultTextColor, defaultHoverColor, defaultBackgroundColor, defaultBorderColor;
    public Color background, defaultBackground, panelBackground, indentBackground, defaultColor;
    public Color textColor, selectedTextColor, detailColor, normalColor, selectedColor, selectableColor;
    public Color focusColor, guideColor, edgeColor, selectionColor, separatorColor1, separatorColor2;

    public Font titleFont, tagFont, nameFont, detailFont, textFont;

    private final NodeAppearance[] appearances;

    public Resources(ButtonFactory properties)
    {
        this.properties = properties;

        Icon icon = properties.getIcon("icon.window");
        // An ImageIcon already wraps an Image and is used as it is. Any other icon is painted once
        // into a transparent ARGB buffer of its own size, so a 16 by 16 icon gives a 16 by 16
        // image.
        if (icon instanceof ImageIcon)
            windowIcon = ((ImageIcon) icon).getImage();
        else if (icon != null && icon.getIconWidth() > 0 && icon.getIconHeight() > 0) {
            windowIcon = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(),
                                           BufferedImage.TYPE_INT_ARGB);
            icon.paintIcon(null, windowIcon.getGraphics(), 0, 0);
        }

        enabledIcon = properties.getIcon("icon.enabled");
        disabledIcon = properties.getIcon("icon.disabled");
        defaultIcon = properties.getIcon("icon.default");
        nodeIcon = properties.getIcon("icon.node");
        checkedIcon = properties.getIcon("icon.checked");
        uncheckedIcon = properties.getIcon("icon.unchecked");
        moveUpIcon = properties.getIcon("icon.move_up");
        moveDownIcon = properties.getIcon("icon.move_down");
        moveLeftIcon = properties.getIcon("icon.move_left");
        moveRightIcon = properties.getIcon("icon.move_right");
        breakExecuted = properties.getIcon("icon.break_executed");
        breakExecutedDisabled = properties.getIcon("icon.break_executed_disabled");
        breakOutput = properties.getIcon("icon.break_output");
        breakOutputDisabled = properties.getIcon("icon.break_output_disabled");
        expandIcon = properties.getIcon("icon.expand");
        selectableExpandIcon = properties.getIcon("icon.expand_selectable");
        splitIcon = properties.getIcon("icon.split");
        selectableSplitIcon = properties.getIcon("icon.split_selectable");

        // The node kinds fill their headers with these (NodeCellRenderer, RowHeaderPanel).
        defaultTextColor = color("color.node_fill", new Color(0xe8eef8));
        defaultHoverColor = color("color.node_hover", new Color(0xccdcf4));
        defaultBackgroundColor = color("color.node_background", Color.white);
        defaultBorderColor = color("color.node_border", Color.gray);
        background = color("color.background", Color.white);
        defaultBackground = color("color.default_background", Color.white);
        panelBackground = color("color.panel_background", new Color(0xf4f4f4));
        indentBackground = color("color.indent_background", new Color(0xe8e8e8));
        defaultColor = color("color.default", Color.white);
        textColor = color("color.text", Color.black);
        selectedTextColor = color("color.selected_text", Color.white);
        detailColor = color("color.detail", Color.darkGray);
        // This is the same Color object as textColor, not a separate key, so both always match.
        normalColor = textColor;
        selectedColor = color("color.selected", new Color(0x000080));
        selectableColor = color("color.selectable", new Color(0x0000cc));
        focusColor = color("color.focus", new Color(0x3366cc));
        guideColor = color("color.guide", Color.lightGray);
        edgeColor = color("color.edge", Color.gray);
        selectionColor = color("color.selection", new Color(0x99bbee));
        separatorColor1 = color("color.separator1", Color.gray);
        separatorColor2 = color("color.separator2", Color.white);

        // deriveFont with an int changes only the style, so titleFont and nameFont are bold Dialog
        // at 12. deriveFont with a float changes only the size, so tagFont is plain Dialog at 11.
        // detailFont is the base font itself.
        Font base = new Font("Dialog", Font.PLAIN, 12);
        titleFont = base.deriveFont(Font.BOLD);
        tagFont = base.deriveFont(11f);
        nameFont = base.deriveFont(Font.BOLD);
        detailFont = base;
        textFont = new Font("Monospaced", Font.PLAIN, 12);

        // Built after every field is assigned, because each NodeAppearance receives this object.
        // The slot index matches the ICON_NAMES index, and the keys are that name plus
        // ".text_color" or ".hover_color". The raw looked-up strings are passed through without
        // parsing here.
        appearances = new NodeAppearance[EditFlags.ICON_NAMES.length];
        for (int i = 0; i < appearances.length; i++)
            appearances[i] = new NodeAppearance(this, i,
                properties.lookup(EditFlags.ICON_NAMES[i] + ".text_color"),
                properties.lookup(EditFlags.ICON_NAMES[i] + ".hover_color"));
    }

    /**
     * The looked-up string and the fallback both go to SwingUtils.parseColor, so a key that is not
     * there yields the given default.
     */
    private Color color(String key, Color defaultColor)
    {
        return SwingUtils.parseColor(properties.lookup(key), defaultColor);
    }

    /** The appearance of the tree nodes of an element kind */
    NodeAppearance get(int kind)
    {
        // kind must lie from 0 to ICON_NAMES.length - 1, or the array access throws
        // ArrayIndexOutOfBoundsException.
        return appearances[kind];
    }

    /** The icon of an element kind (BaseElement.KIND_*) */
    public Icon getIcon(int kind)
    {
        // Delegates to the appearance at that index, passing false, so kind has the same range as
        // in get.
        return appearances[kind].getIcon(false);
    }
}
