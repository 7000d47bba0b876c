package com.syrenix.element;

import com.syrenix.api.template.TemplateException;
import com.syrenix.model.ContextHolder;
import com.syrenix.model.ValueScope;
import com.syrenix.util.ElementList;

import java.io.IOException;
import java.util.Collection;

/**
 * A text style definition.
 */
public class NamedStyle extends ContextHolder implements Cloneable, Comparable {
    
    /**
     * Building an instance here runs the full constructor during class initialization.
     */
    public static final Class CLASS_REF = new NamedStyle().getClass();

    /**
     * Client property key under which the style menus carry the kind of the style to create.
     */
    public static final String styleClass = CLASS_REF.getName();

    /** Style type: 0 for paragraph, 1 for character style */
    private int styleType;

    /**
     * Flag indicating whether this style is locked.
     */
    protected boolean locked = false;

    /**
     * If <code>false</code> (default), the style uses the parent style
     * as the source of attributes.
     * If <code>true</code>, the style is stand-alone
     * and does not use the parent.
     */
    private boolean standalone = false;

    /**
     * Whether this style is the default one of its kind (StyleSheet's mark, saved as style.default).
     */
    private boolean isDefault = false;

    /**
     * Accessor object handling attributes of the style.
     */
    private FormulaControl attributes;

    /**
     * Parent style used if <code>standalone</code> is <code>false</code>.
     */
    public NamedStyle parent = null;

    /**
     * Creates a new text style object with default values for all
     * attributes.
     */
    public NamedStyle() {
        // New styles start as paragraph styles.
        styleType = 0;
        
        attributes = new FormulaControl(StyleConstants.stylePropertySpecs,
                StyleConstants.styleGroups);   

        // remove inapplicable attributes
        attributes.removeItemById(16777216);
        // Style attributes never carry these two ids.
        attributes.removeItemById(50331648);
    }
    
    /**
	 * Copy constructor for style set cloning.
	 * The locking status is passed as a parameter.
	 * 
	 * @param locked lock status of the new clone.
	 */
	public NamedStyle(NamedStyle source, boolean locked) {
        this.styleType = source.styleType;
        // The attributes are cloned, not shared, so changing the copy leaves the source alone.
        // parent is not copied, and the copy starts with none.
        this.attributes = (FormulaControl) source.attributes.clone();
        
        // Goes through setLocked so the field, the stored flag and applyLock follow the argument,
        // not the source.
        setLocked(locked);
        
        // The cloned attributes already hold the source's default flag, so only the fields are
        // set.
        this.standalone = source.standalone;
        this.isDefault = source.isDefault;
	}
    
    @Override
    public Object clone() {
		// clone always yields an unlocked copy, and one that is not the default style.
		NamedStyle copy = new NamedStyle(this, false);
		copy.setExplicitFormat(false);
		return copy;
	}
    
    @Override
	public String toString() {
		// return style name
		String name = getName();
		// An empty name shows as "???"; getName must not return null.
		return name.length() > 0 ? name : "???";
	}

	public int compareTo(Object o) {
		// Ignores case, unlike isSameStyle, so "Body" and "body" compare as 0 but are not the same
		// style. The argument must be a NamedStyle.
		return getName().compareToIgnoreCase(((NamedStyle) o).getName());
	}

	/**
     * Returns the name of this style.
     * @return name of this style.
     */
    public final String getName() {
        return this.attributes.getString(201326593);
    }

    /**
	 * Sets the name of this style.
	 * @param newName the new name of this style.
	 */
    public final void setName(String newName) {
        this.attributes.setValueById(201326593, newName);
    }
    
    /**
     * Returns the style type: 0 for paragraph, 1 for character style.
     * @return style type
     */
    public final int getKind() { return this.styleType; }

    public final boolean isParagraph() { return this.styleType == 0; }

    public final boolean isCharacter() { return this.styleType == 1; }
    
    /**
     * Sets the style type.
     * @param newType the new style type.
     */
    public final void setKind(int newType) {
        this.styleType = newType;
    }

    /**
	 * The key (StyleSheet's "s1", "cs1" or an Integer) is kept under style.id (0x0C000003), the
	 * object-typed, not inherited spec of StyleConstants; 0x0C000002 is the int enum style.type.
	 * @return the value object.
	 */
	public final Object getLinkedObject() {
		return this.attributes.getValueById(201326595);
	}

	/**
	 * Sets the value object of the style.
	 * @param newValue the value object to set.
	 */
	final void setLinkedObject(Object newValue) {
		this.attributes.setValueById(201326595, newValue);
	}

	/**
	 * Returns whether this style is locked.
	 * @return <code>true</code> if locked, otherwise <code>false</code>.
	 */
	public final boolean isLocked() { return this.locked; }

	/**
	 * Updates the locked status of this style.
	 * @param locked flag indicating whether the style is locked.
	 */
	final void setLocked(boolean locked) {
        this.locked = locked;
        // Field and stored flag are kept in step, since readProperty restores the field from the
        // stored flag. StyleConstants has no lock spec: the flag is style.default (0x0C000004),
        // as copies of the sheet lock exactly the explicit-format styles (StyleSheet.copyFrom) and
        // TextStyleEditor reads style.default; 0x0C000003 holds the key.
        this.attributes.setBooleanValueById(201326596, locked);
        applyLock();
    }

	/**
	 * Refreshes the lock-dependent item of a locked style.
	 */
	private void applyLock() {
		if (locked) {
            // Only a locked style is refreshed; unlocking leaves the item as it is.
            this.attributes.refreshItem(34668546);
        }
	}

	/**
     * Returns whether this style is the default one of its kind.
     * @return <code>true</code> if the default style, otherwise <code>false</code>
     */
    public final boolean hasExplicitFormat() { return this.isDefault; }

    /**
     * Marks this style as the default one of its kind, or clears the mark.
     * @param isDefault the new value for the default mark.
     */
    public final void setExplicitFormat(boolean isDefault) {
        this.isDefault = isDefault;
        // Stored as well, because readProperty restores the field from this flag.
        this.attributes.setBooleanValueById(201326596,
                isDefault);
    }

	/**
	 * Returns the alias associated with the style.
	 * @return the style alias.
	 */
	public final String getAlias() {
		return this.attributes.getString(201326597);
	}

	/**
	 * Sets an alias of the style.
	 * @param value the new alias of the style.
	 */
	public final void setAlias(String value) {
		this.attributes.setValueById(201326597, value);
	}

	/**
     * Returns the style to used as the source of attributes.
     * It returns the parent style if this style is not stand-alone
     * and has a parent, otherwise returns this style.
     * @return the source style
     */
    public NamedStyle self() {
        // A stand-alone style, or one without a parent, is its own source.
        return this.parent != null && !this.standalone ? this.parent : this;
    }
	
	/**
	 * Returns context of attributes owned by the style.
	 * @return context of attributes.
	 */
	final TemplateImpl getOwner() {
		return this.attributes.renderContext;
	}

	/**
	 * @return the {@link #attributes}
	 */
	public final FormulaControl getAttributes() {
		return attributes;
	}

	@Override
	public final Object getValueById(int fullId) {
        // a partitioned id refers to the plain item when that is enabled
        if ((fullId & 0x7ff00000) == 69206016
                && (fullId & 0xf00) != 0) {
            int simpleId = fullId & ~0xf00;
            if (isVisibleId(simpleId)) {
                return getValueById(simpleId);
            }
        }
        
        return this.attributes.getValueById(fullId);
	}

	final Object getValueInContext(int fullId, TemplateImpl context) {
		return this.attributes.getWithContext(fullId, context);
	}

	@Override
    public boolean isVisibleId(int itemId) {
        if (this.locked && this.styleType == 1) {
            // all attributes are disabled for a locked character style
            return false;
        }
        // a partitioned id is enabled when the plain item is enabled
        if ((itemId & 0x7ff00000) == 69206016
                && (itemId & 0xf00) != 0) {
            int simpleId = itemId & ~0xf00;
            if (this.attributes.isVisibleId(simpleId)) {
                return true;
            }
        }
        
        return this.attributes.isVisibleId(itemId);
    }
    
	@Override
	public final boolean isVisibleInChain(int itemId) {
		// Same rule as hasDefault, so a locked character style is enabled nowhere.
		return isVisibleWithParent(itemId);
	}
	
    @Override
    public boolean isVisibleWithParent(int itemId) {
		if (this.locked && this.styleType == 1) {
			// all attributes are disabled for a locked character style
			return false;
		}
		// a partitioned id is enabled when the plain item is enabled
		if ((itemId & 0x7ff00000) == 69206016
				&& (itemId & 0xf00) != 0) {
			int simpleId = itemId & ~0xf00;
			if (this.attributes.isVisibleId(simpleId)) {
				return true;
			}
		}
		
        // Must stay identical to isEnabled; both share the locked and partitioned rules.
        return this.attributes.isVisibleId(itemId);
    }
    
	/**
	 * Variant of {@link #hasDefault(int)} that takes a context;
	 * the context is not used.
	 * 
	 * @param itemId ID of the attribute
	 * @param context the target model
	 * @return <code>true</code> if the item has default value in the style
	 */
	public boolean hasDefaultInContext(int itemId, TemplateImpl context) {
        if (this.locked && this.styleType == 1) {
            // all attributes are disabled for a locked character style
            return false;
        }
        
        // Unlike hasDefault, there is no partitioned-id fallback, and the attributes' hasDefault
        // is asked instead of isEnabled.
        return this.attributes.isVisibleWithParent(itemId);
	}


	@Override
	public final ValueScope getParentContainer() {
		return attributes.getParentContainer();
	}

	@Override
	public final void setParentContainer(ValueScope sharedScope) {
		attributes.setParentContainer(sharedScope);
	}

    public void handleUpdate(int eventId, Object[] context) {
        this.attributes.dispatch(eventId, context);
    }

    /**
     * Loads a text style from the specified param loader.
     * The ID selects the style type; an unknown ID is skipped.
     * The attributes are then read in every case.
     * @param id ID specifying property to load
     * @param loader reader object the property is loaded from
     * @throws IOException
     * @throws TemplateException for usage errors
     */
    void readFrom(int id, TemplateReader loader)
    throws TemplateException, IOException {
        
    	// The id only sets the type. An unknown id skips one property and keeps the current type,
    	// and the attributes are read in every case.
    	switch (id) {
        case -1690780824:
            this.styleType = 1;
            break;
        case 1310955603:
            this.styleType = 0;
            break;
        default:
            loader.expectChar('=');
            loader.template.digestLine(loader.readQuotedValue());
            break;
        }

		// load all attributes from the parameter loader
		loader.readProperties(this.attributes);

		// update locked and default status from the loaded data
		this.locked = this.attributes.getBoolean(201326596);
		// The fields are set from the loaded flags directly, not through the setters, so nothing
		// is written back to the attributes.
		this.isDefault = this.attributes.getBoolean(201326596);
        
        // The lock item is refreshed only when loading a locked style.
        if (this.locked) {
            applyLock();
        }
    }

    /**
     * Writes properties of this style
     * to the specified attribute writer.
     * @param writer writer object used to write the style
     */
    void writeTo(TemplateWriter writer) {
    	if (this.styleType == 1) {
    		// collect only the enabled items outside the 67108864 group
    		ElementList charAttrs = new ElementList(this.attributes.getItemCount());

            for (TemplateProperty p : (Collection<TemplateProperty>) this.attributes.getItems()) {
            	// Items of this top group are never saved for a character style, even when
            	// enabled.
            	if ((p.getCode() & 0x7f000000) == 67108864) {
            		continue;
            	}
                if (!p.isVisible()) {
            		// attribute is disabled, not to save
            		continue;
            	}

            	charAttrs.add(p);
			}
            
			// write out all enabled character attributes
    		writer.writeList(charAttrs, "CHAR_STYLE");
    	} else {
    		// Paragraph styles pass the whole attribute set without this filter.
    		writer.writeFormat(this.attributes, "PAR_STYLE");
    	}
    }

    /**
     * Compares this text style with the target style.
     * The styles are considered equal if they have equal names and types
     * and all compared attributes have identical values
     * (or are disabled in both styles).
     * 
     * @param style the text style to compare with
     * @return <code>true</code> if the styles are identical,
     *         otherwise <code>false</code>.
     */
    public boolean isSameStyle(NamedStyle style) {
	    // Names must match exactly, including case. Types other than 0 and 1 compare only name and
	    // type.
	    if (!getName().equals(style.getName())) {
	        // different names
		    return false;
		}
	
	    if (this.styleType != style.styleType) {
	        // different types
		    return false;
		}
	
	    switch (this.styleType) {
			case 0: {
				// compare char and paragraph attributes
		        if (!valuesMatch(style, StyleConstants.textPropertySpecs)
		        		|| !valuesMatch(style, StyleConstants.paragraphPropertySpecs)) {
		            return false;
		        }
		        break;
            }
			case 1: {
		        // compare char attributes
		        if (!valuesMatch(style, StyleConstants.textPropertySpecs)) {
		            return false;
		        }
		        break;
            }
			default:
				break;
	    } // switch
	
		// the styles are the same
		return true;
	}

	/**
	 * Determines whether values of the specified parameters
	 * in this style are identical to their values in
	 * the specified target style.
	 * 
	 * @param style the target style
	 * @param items the set of items to compare
	 * @return <code>true</code> if all values of the specified parameters
	 *         are same in both styles.
	 */
	private boolean valuesMatch(NamedStyle style, TemplateProperty[] items) {
		for (int i = items.length; --i >= 0;) {
			int fullId = items[i].getCode();
			// An item disabled in both styles counts as equal. getValue must be non-null whenever
			// hasDefault is true.
			if (isVisibleWithParent(fullId)) {
				// value of attribute in this object
				// must match the value in the target object
				if (!style.isVisibleWithParent(fullId)
						|| !getValueById(fullId).equals(
								style.getValueById(fullId))) {
					return false;
				}
			} else if (style.isVisibleWithParent(fullId)) {
				// value of the attribute in the target style
				// must be empty too as for this object
				return false;
			}
		}

		return true;
	}
}
