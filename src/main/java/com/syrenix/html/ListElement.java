/*
 * Renders a list as an HTML ul or ol with li items, and openGroup must run before the item
 * methods. It builds the list's style block through the shared CSS writer, flushes the parent
 * block, and may wrap the list in an indentation div. It also records the close tag, the font-size
 * div class and its scale. startSection and endSection reuse that state for each item, and
 * closeGroup closes the list and wrapper and adds one to the parent's block count.
 */
package com.syrenix.html;

import com.syrenix.generator.element.AbstractSortFilter;
import com.syrenix.generator.element.BlockProcessor;
import com.syrenix.generator.element.GenContext;

public final class ListElement extends AbstractSortFilter {
    private HtmlRenderer renderer;
    private CssWriter cssWriter;
    private float blockScale;
    private String divContent;
    private String closeTag;
    private boolean wrapped;

    public ListElement(HtmlExporter options) {
        super(options);
    }

    protected void attach(GenContext context, BlockProcessor parent) {
        super.attach(context, parent);
        renderer = (HtmlRenderer) config;
        cssWriter = renderer.currentBlock;
        closeTag = null;
    }

    protected void release() {
        renderer = null;
        cssWriter = null;
        divContent = null;
        super.release();
    }

    public void openGroup() {
        StringBuffer sb = new StringBuffer();

        // Pending renderer output is written first, followed by a line break.
        if (renderer.appendPending(sb)) {
            sb.append('\n');
        }
                
        // Get all attributes for the list tag
        StyleBlock styleBlock = cssWriter.buildStyle(this);
        
        // Value 0 opens an unordered list and 1 an ordered one; the close tag set here is what
        // closeGroup checks before writing anything.
        switch (getInt(150994945)) {
            case 0:
                sb.append("<ul");
                
                if (styleBlock != null) {
                    HtmlExporter.appendClassAttribute(sb, styleBlock.render(16));
                }
                closeTag = "</ul>";
                break;
            case 1:
                sb.append("<ol");
                
                if (styleBlock != null) {
                    HtmlExporter.appendClassAttribute(sb, styleBlock.render(8));
                }
                closeTag = "</ol>";
                break;
        }

        sb.append('>');
        
        // Get CSS resources and flush existing blocks
        divContent = null;
        if (styleBlock != null) {
            if (cssWriter.relativeUnits && styleBlock.hasContent()) {
                // With relative units, the list's own font size changes the em base, so item
                // spacing is later scaled by base size over list size (10 / 12.5 = 0.8). Each item
                // is also wrapped in a div with the base font-size class.
                blockScale = cssWriter.baseSize / styleBlock.getNumber().floatValue();
                divContent = cssWriter.fontSizeCss(1);
            }
            styleBlock.recycle();
        }
        ((BlockRenderer) parentBlock).flushAll(session);
        
        // Add indentation for list items
        LengthValue spacing = LengthValue.ZERO;
        // Only the first id pair is bound here, for the list indentation; startSection binds the
        // other pair for item spacing.
        spacing.bindFrom(this, 153092097, 153092098, 0, 0);
        spacing.setUnit(1);
        
        if (spacing.isEmpty()) {
        	wrapped = false;
        } else {
    		session.flushOutput();
    		session.writeString(HtmlExporter.divWithClass(
                    cssWriter.formatLength(spacing, 1)));
        	wrapped = true;
        }
        
    	session.flushOutput();
        session.writeRaw(sb.toString());
    }

    public void closeGroup() {
        if (closeTag != null) {
            session.writeRaw(closeTag);
            closeTag = null;
            // The indentation div opened in openGroup closes after the list tag so the nesting
            // stays balanced.
            if (wrapped) {
            	session.writeRaw("</div>");
            	wrapped = false;
            }
            ((BlockRenderer) parentBlock).blockCount++;
        }
    }

    public void startSection() {
        StringBuffer sb = new StringBuffer();
        sb.append("<li");
            
        // Specify the list item style
        LengthValue spacing = LengthValue.ZERO;
        spacing.bindFrom(this, 0, 0, 168820737, 168820738);

        // Scale to the font size of the list
        if (divContent != null) {
        	spacing.setScale(blockScale);
        }
        
        if (!spacing.isEmpty()) {
        	spacing.setUnit(1);
            HtmlExporter.appendClassAttribute(sb, cssWriter.formatLength(spacing, 32));
        }
        sb.append('>');

    	session.writeRaw(sb.toString());
        if (divContent != null) {
        	session.writeRaw(HtmlExporter.divWithClass(divContent));
        }
    }

    public void endSection() {
    	session.flushOutput();
        // Closes the font-size div that startSection opened inside the li.
        if (divContent != null) {
        	session.writeRaw("</div>");
        }
    	session.writeRaw("</li>");
    }
}
