/*
 * Holds a mutable width and height pair as floats, with arithmetic for padding, scaling and
 * resizes that keep the ratio. It also moves the pair to and from property storage through two
 * caller-supplied ids, where ids[0] is the width and ids[1] the height.
 */
package com.syrenix.section;

import com.syrenix.util.Messages;
import com.syrenix.model.PropertyReader;

 public final class Dimensions {
    public float width, height;
    public static Dimensions EMPTY = new Dimensions();

    public Dimensions() {
        width = height = 0;
    }

    public Dimensions(float w, float h) {
        this.width = w;
        this.height = h;
    }

    public Dimensions(Dimensions d) {
        this.width = d.width;
        this.height = d.height;
    }

    @Override
    public boolean equals(Object a) {
        if (a instanceof Dimensions) {
            Dimensions d = (Dimensions) a;
            return (d.width == width && d.height == height);
        }
        return false;
    }

    @Override
    public String toString() {
    	return Messages.format(
    			"w=%1%, h=%2%",
    			Messages.formatNumber(width),
    			Messages.formatNumber(height)
    	);
    }

    public boolean hasArea() {
        return (width > 0 && height > 0);
    }

    public void load(PropertyReader reader, int[] ids) {
        width = reader.readFloat(ids[0]);
        height = reader.readFloat(ids[1]);
    }
    
    /**
     * Writes a side only when the stored float differs from the field, and returns true if at
     * least one write happened, so an unchanged pair leaves the accessor untouched.
     */
    public boolean save(ElementAttributes accessor, int[] ids) {
    	boolean changed = false;
    	if(accessor.getFloat(ids[0]) != width) {
    		accessor.putFloat(ids[0], width);
    		changed = true;
    	}
    	if(accessor.getFloat(ids[1]) != height) {
    		accessor.putFloat(ids[1], height);
    		changed = true;
    	}
    	return changed;
    }
    
    public static Dimensions read(PropertyReader reader, int[] ids) {
        Dimensions d = new Dimensions();
        d.load(reader, ids);
        return d;
    }
    
    public void add(Spacing2 padding) {
        if(padding != null) {
            width += padding.left + padding.right;
            height += padding.top + padding.bottom;
        }
    }
    
    public void subtract(Spacing2 padding) {
        if(padding != null) {
            width -= padding.left + padding.right;
            height -= padding.top + padding.bottom;
        }
    }
    
    public void swap() {
        float x = width;
        width = height;
        height = x;
    }
    
    public void scale(float n) {
        width *= n;
        height *= n;
    }
    
    public void setWidth(float n) {
        // Height is computed before width is overwritten because the ratio needs the old width;
        // for 4 by 2, setWidth(8) gives height 8*2/4 = 4, while a pair with a zero or negative
        // side becomes n by n.
        height = (width > 0 && height > 0) ? n*height/width : n;
        width = n;
    }
    
    public void setHeight(float n) {
        width = (width > 0 && height > 0) ? n*width/height : n;
        height = n;
    }
    
    public void capWidth(float n) {
        // A negative cap is raised to zero, and the pair only shrinks here, keeping its ratio
        // through setWidth.
        if(n < 0) {
            n = 0;
        }
        if(width > n) {
            setWidth(n);
        }
    }
    
    public void capHeight(float n) {
        if(n < 0) {
            n = 0;
        }
        if(height > n) {
            setHeight(n);
        }
    }
    
    /**
     * The width and height parameters are percentages of max and shadow the fields; with max.width
     * 200 and width 50 the width is capped at 100, and a zero or negative percent or a null max
     * leaves that side alone.
     */
    public void applyPercent(Dimensions max, float width, float height) {
        if(max != null) {
            if(width > 0) {
                capWidth(max.width * width/100);
            }
            if(height > 0) {
                capHeight(max.height * height/100);
            }
        }
    }
    
}
