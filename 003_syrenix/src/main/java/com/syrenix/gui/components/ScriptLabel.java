/*
 * Sizes and paints a toggle label whose font, check and underline flags, colours and opacity come
 * from a PropertyReader, with an optional sub- or superscript mode. configure, also reached
 * through load, sets scriptMode and originalFont. getPreferredSize then uses the full-size font to
 * set the height and record baseHeight. paintComponent uses baseHeight to shift the smaller text
 * down or up.
 */
package com.syrenix.gui.components;

import com.syrenix.util.ToggleLabel;
import com.syrenix.model.PropertyReader;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;

/**
 * A CellLabel that takes its font, colours and sub/superscript mode
 * from a property reader.
**/
public class ScriptLabel extends ToggleLabel
{
    private int scriptMode;
    private Font originalFont;
    private int baseHeight;

    public ScriptLabel()
    {
        super();
    }

    public ScriptLabel(String text)
    {
        super(text);
    }

    /** Applies selected elements of the properties reader settings */
    public void configure(PropertyReader props, boolean active)
    {
        String fontName = props.getString(34603009);
        int fontSize = props.getInt(34668545);
        int fontStyle = 0;
        if (props.getBoolean(34734081)) fontStyle |= Font.BOLD;
        if (props.getBoolean(34734082)) fontStyle |= Font.ITALIC;
        Font font = new Font(fontName, (fontStyle != 0 ? fontStyle : Font.PLAIN), fontSize);
        setFont(font);

        scriptMode = props.getInt(35651587);
        if (scriptMode != 0) { // 1 = sub-script, 2 = super-script
            originalFont = font;
            // Script text is drawn at three quarters of the configured size, so a 12-point font
            // becomes 9 points.
            setFont(font.deriveFont(fontSize * 3.0f / 4.0f));
            // vertical alignment
            setVerticalAlignment(scriptMode == 2 ? TOP : BOTTOM);
        }
        else {
            setVerticalAlignment(CENTER);
            originalFont = null;
        }

        labelUI.setChecked(props.getBoolean(35651585));
        labelUI.setUnderlined(props.getBoolean(35651586));

        setForeground(props.getColor(36700161));
        // Only an active label takes the configured background and opacity.
        if (active) {
            setBackground(props.getColor(36700163));
            setOpaque(props.getBoolean(36700162));
        }
        else {
            // Needs to be properly transparent
            setOpaque(false);
        }
    }

    /** Applies the selected preferences */
    public void load(PropertyReader props)
    {
        configure(props, true);
    }

    public Dimension getPreferredSize()
    {
        Dimension size = super.getPreferredSize();
        if (scriptMode != 0 && size != null) {
            Font thisFont = getFont();
            // the height and the vertical offset depend on the non-script font
            setFont(originalFont);
            size.height = baseHeight = super.getPreferredSize().height;
            // Restoring the reduced font keeps painting at script size.
            setFont(thisFont);
        }
        return size;
    }

    protected void paintComponent(Graphics g)
    {
        switch (scriptMode) {
        case 1: { // sub-script: shifted down
            // With baseHeight 24, sub-script text moves down 1 pixel. Until getPreferredSize has
            // run, baseHeight is 0 and there is no shift.
            int dy = baseHeight / 24;
            g.translate(0, dy);
            super.paintComponent(g);
            g.translate(0, -dy);
            break;
        }
        case 2: { // super-script: shifted up
            // With baseHeight 24, super-script text moves up 2 pixels.
            int dy = baseHeight / 12;
            g.translate(0, -dy);
            super.paintComponent(g);
            g.translate(0, dy);
            break;
        }
        default: {
            super.paintComponent(g);
            break;
        }
        }
    }
}
