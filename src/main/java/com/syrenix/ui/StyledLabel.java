package com.syrenix.ui;

import com.syrenix.util.ToggleLabel;
import com.syrenix.model.TypedValueScope;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;

/**
 * This class shows a text style, including its font attributes, text
 * decorations, colors and a vertical shift.
 */
public class StyledLabel extends ToggleLabel {

    /**
     * 0 is normal, 1 is shifted down, and 2 is shifted up.
     */
    private int shiftMode;
    /**
     * Set only by getPreferredSize; paintComponent uses the last value computed there.
     */
    private int shiftHeight;
    private Font normalFont;


    public StyledLabel() { 
        super(); 
    }
    public StyledLabel(String text) { 
        super(text); 
    }

/**
 * Apply style values to this styled label.
 * @param    applyBackground  whether to apply the background color and opacity
 */
    public void applyStyle(TypedValueScope style, boolean applyBackground) {
        String fontFamily = style.getString(34603009);
        int fontSize = style.getInt(34668545);
        int fontStyle = Font.PLAIN;
        if (style.getBoolean(34734081))
            fontStyle |= Font.BOLD;
        if (style.getBoolean(34734082))
            fontStyle |= Font.ITALIC;
        Font font = new Font(fontFamily, fontStyle, fontSize);
        setFont(font);
            
        shiftMode = style.getInt(35651587);
        // Shifted text uses three quarters of the size, for example 12 becomes 9.0.
        if (shiftMode != 0) {
            // The full-size font is kept so the preferred height can be measured with it.
            normalFont = font;
            font = font.deriveFont(3.0f * fontSize / 4.0f);
            setFont(font);
            // Mode 2 aligns the text to the top; any other nonzero mode aligns it to the bottom.
            setVerticalAlignment((shiftMode == 2)
                 ? javax.swing.SwingConstants.TOP
                 : javax.swing.SwingConstants.BOTTOM);
        }
        else {
            setVerticalAlignment(javax.swing.SwingConstants.CENTER);
            normalFont = null;
        }

        labelUI.setChecked(style.getBoolean(35651585));
        labelUI.setUnderlined(style.getBoolean(35651586));

        setForeground(style.getColor(36700161));
        // Without the background, the label is always transparent.
        if (applyBackground) {
            setBackground(style.getColor(36700163));
            setOpaque(style.getBoolean(36700162));
        }
        else
            setOpaque(false);
    }

/**
 * Apply style values including the background.
 * @param    style            TypedValueScope
 */
    public void applyStyle(TypedValueScope style) {
        applyStyle(style, true);
    }

/**
 * Return preferred dimension of the label.
 * Correct the height for subscripted/superscripted styles.
 */
    public Dimension getPreferredSize() {
        Dimension prefSize = super.getPreferredSize();
        // The height is measured with the full-size font so the smaller shifted text keeps the
        // normal line height.
        if (shiftMode != 0  &&  prefSize != null) {
            Font savedFont = getFont();
            setFont(normalFont);
            shiftHeight = super.getPreferredSize().height;
            // The smaller font is restored so that painting still uses it.
            setFont(savedFont);
            prefSize.height = shiftHeight;
        }
        return prefSize;
    }

/**
 * Paints the text shifted according to the shift mode.
 */
    protected void paintComponent(Graphics g) {
        switch (shiftMode) {
            case 1 :
                // For example, a shiftHeight of 24 moves the text 1 pixel down.
                int offsetDown = shiftHeight / 24;
                g.translate(0, offsetDown);
                super.paintComponent(g);
                // Undoes the translation so later painting on this Graphics is not offset.
                g.translate(0, -offsetDown);
                break;
            case 2 :
                // For example, a shiftHeight of 24 moves the text 2 pixels up.
                int offsetUp = shiftHeight / 12;
                g.translate(0, -offsetUp);
                super.paintComponent(g);
                g.translate(0, offsetUp);
                break;
            default :
                super.paintComponent(g);
                break;
        }
    }

}

// end of file
