package com.syrenix.editor;

import com.syrenix.ui.SwingUtils;

import java.awt.Color;

import javax.swing.Icon;

/**
 * Describes the presentation style of a tree node. Contains colors and images
 * which characterize the current presentation of the node. Colors that are not
 * supplied fall back to the theme defaults.
 */
final class NodeAppearance {
    
    int iconIndex;
    Color textColor;
    Color backgroundColor;
    Color borderColor;
    Color hoverColor;
    Color shadowColor;
    Color focusColor;
    
    private Icon icon = null;
    private Icon disabledIcon = null;
    private Resources theme;
    
    // Parses the given colors if they are not null.
    // Otherwise uses the theme defaults.
    NodeAppearance(Resources theme, int icon, 
        String textColor,String hoverColor,String focusColor)
    {  
        iconIndex = icon;
        this.theme = theme;
        // icon must be a valid index into EditFlags.ICON_NAMES.
        this.icon = theme.images.getImage(EditFlags.ICON_NAMES[iconIndex]);
        this.textColor = com.syrenix.util.SwingUtils.parseColor(textColor,theme.defaultTextColor);
        this.hoverColor = com.syrenix.util.SwingUtils.parseColor(hoverColor,theme.defaultHoverColor);
        backgroundColor = theme.defaultBackgroundColor;
        borderColor = theme.defaultBorderColor;
        // Shadow and background both use the theme background color, and neither can be given by
        // the caller.
        shadowColor = theme.defaultBackgroundColor;
        // A null focus color falls back to the theme border color, not a focus default.
        this.focusColor = com.syrenix.util.SwingUtils.parseColor(focusColor,theme.defaultBorderColor);
    }

    NodeAppearance(Resources theme, int icon, 
        String textColor,String hoverColor) 
    {
        this(theme,icon,textColor,hoverColor,null);
    }

    NodeAppearance(Resources theme, int icon) { 
        this(theme,icon,null,null,null); 
    }
    
    /**
     * The disabled icon is created once on first request and then cached. When there is no icon,
     * both states return theme.defaultIcon.
     */
    Icon getIcon(boolean disabled) {
        Icon icn = icon;
        if (disabled) {
            // Create the disabled icon
            if (disabledIcon==null && icn!=null) disabledIcon = SwingUtils.createDisabledIcon(icn); 
            icn = disabledIcon;
        }
        return (icn!=null) ? icn : theme.defaultIcon;
    }
}
