package com.syrenix.model;

import com.syrenix.api.util.Settings;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.LengthUnit;
import com.syrenix.util.Messages;
import com.syrenix.util.StateStore;

import java.awt.Color;
import java.text.DateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * Provides storage locations for a list of items and bindings
 * <p>
 * Items are identified by their codes and names and can be enabled or disabled. Enabled items are also registered as bindings.
 * <p>
 * Bindings with a positive code are looked up by their codes, the others by their names.
 *
 */
public class Registry extends ContextHolder implements ValueOwner {

    /**
     * The hashed storage used to search for item names
     */
    private HashMap nameIndex = new HashMap();

    /**
     * The hashed storage used to search for item codes
     */
    private StateStore itemList = new StateStore();

    /**
     * The code of the next item to be added when the item code is not specified. It is incremented when used. It is used with auto-numbered items
     */
    private int nextItemId = Integer.MIN_VALUE;

    /**
     * The order of the next item to be added
     */
    private int nextOrder = 0;

    /**
     * The optional parent object used to resolve item values
     */
    private ValueScope parent = null;

    /**
     * The date format used to format and parse date values
     */
    private DateFormat dateFormat = null;

    /**
     * The hashed storage of bindings
     */
    private HashMap bindings = new HashMap();

    /**
     * When this is set, hasValueOf, getOverrideValue and setOverrideValue go to the owner and the
     * local items are not consulted.
     */
    private ValueOwner owner;

    /**
     * The sheet title
     */
    protected String title = Messages.DEFAULT_TEXT;

    /**
     * Create an empty registry
     */
    public Registry() {
    }

    /**
     * Registry with main items and their properties
     *
     * @param items
     *            the items to populate the registry with
     */
    public Registry(Option[] items) {
        // addItems indexes the objects returned by Option.clone, not the passed ones. onInit runs
        // only after all items are in.
        addItems(items);
        onInit();
    }

    /**
     * Registry with main items and their properties and a handful of bindings
     *
     * @param items
     *            the items to populate the registry with
     *
     * @param bindings
     *            the bindings to add to the registry
     */
    public Registry(Option[] items, Attribute[] bindings) {
        addItems(items);
        // Bindings are added after the items, so a binding with the same key replaces the binding
        // an enabled item registered for itself.
        addBindings(bindings);
        onInit();
    }

    /**
     * Registry with main items and their properties and a handful of bindings
     *
     * @param items
     *            the items to populate the registry with
     *
     * @param bindings
     *            the bindings to add to the registry
     */
    public Registry(Option[] items, String[] bindings) {
        addItems(items);
        // A name here replaces the binding of an enabled item with the same name and a code of 0
        // or less, since both use the name as key.
        addNames(bindings);
        onInit();
    }

    /**
     * Registry with item groups
     *
     * @param groups
     *            the item groups to populate the registry with
     */
    public Registry(Option[][] groups) {
        // Groups are added in order, so the items of group 0 get the lowest creation order
        // numbers.
        addItemGroups(groups);
        onInit();
    }

    /**
     * Registry with item groups and their properties and a handful of bindings
     *
     * @param groups
     *            the item groups to populate the registry with
     *
     * @param bindings
     *            the bindings to add to the registry
     */
    public Registry(Option[][] groups, Attribute[][] bindings) {
        addItemGroups(groups);
        addBindingGroups(bindings);
        onInit();
    }

    /**
     * Creates a new registry from another registry
     */
    protected Registry(Registry source) {
        // Each clone is indexed by code, name, alias and aliases the same way addItem does it, but
        // codes are kept with no renumbering.
        for (Iterator it = source.itemList.values().iterator(); it.hasNext();) {
            Option src = (Option) it.next();
            Option dst = (Option) src.clone();
            // This points the clone at this registry rather than at the source.
            dst.setOwner(this);

            // Code
            itemList.put(dst.getCode(), dst);

            // Name and alias
            nameIndex.put(dst.getName(), dst);
            if (dst.getAlias() != null) nameIndex.put(dst.getAlias(), dst);

            if (dst.getAliases() != null) {
                String[] aliases = dst.getAliases();
                for (int i = aliases.length; --i >= 0;)
                    nameIndex.put(aliases[i], dst);
            }

            // Update binding list
            if (dst.isEnabled()) addBinding(dst);

        }

        // Move any new bindings
        for (Iterator it = source.bindings.values().iterator(); it.hasNext();) {
            Attribute att = (Attribute) it.next();
            // Option bindings were recreated from the cloned items above, so they refer to this
            // registry's items. Other bindings are the same objects as in the source.
            if (!(att instanceof Option)) addBinding(att);
        }

        // Init properties
        nextOrder = source.nextOrder;
        nextItemId = source.nextItemId;
        // Both registries use the same DateFormat instance, so changing it through one affects the
        // other.
        dateFormat = source.dateFormat;
        title = source.title;

        // Init other information
        onInit();
    }

    /**
     * This method is called whenever the entire registry is first initialized. Subclasses may override it to initialize their data. It is called after the complete item list is loaded
     */
    protected void onInit() {
    }

    public Object clone() {
        return new Registry(this);
    }

    /**
     * Removes every stored value from items in the list
     */
    public void resetAll() {
        // Only stored values are cleared and defaults stay, so later reads fall back to the parent
        // or the default.
        for (Iterator it = itemList.values().iterator(); it.hasNext();)
            ((Option) it.next()).clearStoredValue();
    }

    /**
     * Returns the default date format. Called when parsing date values
     *
     * @return the default date format in the current locale
     *
     * @see DateFormat#getDateInstance(int)
     */
    public DateFormat getDateFormat() {
        // The format is created lazily in SHORT style for the default locale. After
        // setDateFormat(null), the next call creates a new one.
        if (dateFormat == null) dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
        return dateFormat;
    }

    /**
     * Sets the date format to parse and format date values
     *
     * @param dateFormat
     *            the date format to set
     */
    public void setDateFormat(DateFormat dateFormat) {
        this.dateFormat = dateFormat;
    }

    /**
     * Returns the parent object. The parent object is used to resolve field values
     *
     * @return the parent object used to resolve field values. Returns null if there is no parent
     */
    public ValueScope getParentContainer() {
        // This field, not the context of ContextHolder, is the parent used by every lookup in this
        // class.
        return parent;
    }

    /**
     * Sets the parent object used to resolve field values if they are not available locally
     *
     * @param parent
     *            the parent model object to set
     */
    public void setParentContainer(ValueScope parent) {
        this.parent = parent;
    }

    /**
     * Adds a new binding to the existing collection.
     * <p>
     * If the binding code is positive the binding itself will be used as key for searches. Otherwise, the internal name will be used instead
     *
     * @param att
     */
    public void addBinding(Attribute att) {
        // Raw bindings are accessible by their codes
        if (att.getCode() > 0) bindings.put(att, att);

        // Others must be accessible by their names
        else bindings.put(att.getName(), att);
    }

    /**
     * Adds a binding specified only by its name
     *
     * @param name
     *            the binding name
     */
    public void addName(String name) {
        // The new binding has code 0, so, as in addBinding, it is keyed by name and replaces any
        // binding with that name.
        bindings.put(name, new Attribute(name));
    }

    /**
     * Adds a group of bindings to the existing list.
     *
     * @param bindings
     *            the bindings to add
     */
    public void addBindings(Attribute[] bindings) {
        // Bindings are added from last to first, so with duplicate keys the earlier array entry
        // wins. For [a, b] sharing one key, a is stored last.
        for (int i = bindings.length; --i >= 0;)
            addBinding(bindings[i]);
    }

    /**
     * Adds groups of bindings to the existing list.
     *
     * @param bindings
     *            the bindings to add
     */
    public void addBindingGroups(Attribute[][] bindings) {
        // Groups are also added in reverse, so on duplicate keys the earlier groups win.
        for (int i = bindings.length; --i >= 0;)
            addBindings(bindings[i]);
    }

    /**
     * Adds a group of bindings specified only by their names to the existing list.
     *
     * @param names
     *            the bindings to add
     */
    public void addNames(String[] names) {
        // Reverse order again means the first of two equal names is the one kept.
        for (int i = names.length; --i >= 0;) {
            String nam = names[i];
            bindings.put(nam, new Attribute(nam));
        }
    }

    /**
     * Returns the record specified by its code. Only the local collection is searched. If not available null is returned
     *
     * @param code
     *            the code associated to the requested record
     *
     * @return the location of the specified binding. Returns null if not available
     *
     */
    public Attribute findBinding(int code) {
        // sharedKey is mutated, so the lock serializes all callers that lock the same object.
        // equals and hashCode use only the code when it is non-zero, so the key matches a binding
        // stored under a positive code.
        synchronized (Attribute.sharedKey) {
            Attribute.sharedKey.code = code;
            // Bindings with a code of 0 or less are keyed by a String, which never equals an
            // Attribute, so they are not found here and null is returned.
            return (Attribute) bindings.get(Attribute.sharedKey);
        }
    }

    /**
     * Removes the binding identified by the specified code if available
     *
     * @param code
     *            the code of the attribute binding to remove
     */
    public void removeBinding(int code) {
        synchronized (Attribute.sharedKey) {
            Attribute.sharedKey.code = code;
            // The key rules are those of findBinding, so only bindings with a positive code can be
            // removed by code.
            bindings.remove(Attribute.sharedKey);
        }
    }

    /**
     * Returns the list of bindings. Never null
     *
     * @return the actual list of bindings.
     */
    public Collection getBindings() {
        // This is the map's values view, so later additions and removals show through it.
        return bindings.values();
    }

    /**
     * Adds a new item to the list. This method adds the object to current collection directly.
     *
     * @param item
     *            the item to add
     */
    public void addItem(Option item) {
        // First update the creation order
        item.order = nextOrder++;
        // Auto codes count up from Integer.MIN_VALUE: the first is -2147483648, the next
        // -2147483647. Because they are negative they are never binding keys, and such items are
        // bound by name.
        item.setOwner(this);

        // If the code is zero we need to assign it
        if (item.code == 0) item.code = nextItemId++;

        // Code
        itemList.put(item.getCode(), item);

        // Name and alias
        nameIndex.put(item.getName(), item);
        // A name, alias or alias-list entry already in use is taken over by this item. The earlier
        // item stays in itemList under its own code.
        if (item.getAlias() != null) nameIndex.put(item.getAlias(), item);

        if (item.getAliases() != null) {
            String[] aliases = item.getAliases();
            for (int i = aliases.length; --i >= 0;)
                nameIndex.put(aliases[i], item);
        }

        // Update binding list
        if (item.isEnabled()) addBinding(item);
    }

    /**
     * Adds copies of the given items to the list.
     *
     * @param items
     *            the items to add
     */
    public void addItems(Option[] items) {
        // Items are added in forward order, so creation order matches array order.
        for (int i = 0; i < items.length; i++)
            addItem((Option) items[i].clone());
    }

    /**
     * Adds items to the item list from different groups. This method is used when the items are dynamically classified in groups.
     *
     * @param groups
     *            the items in groups
     */
    public void addItemGroups(Option[][] groups) {
        for (int i = 0; i < groups.length; i++)
            addItems(groups[i]);
    }

    /**
     * Removes an item from the list. It does not search the item list for the specified item. Only the matching code is searched
     *
     * @param item
     *            the item to remove from the existing set
     *
     */
    public void removeItem(Option item) {
        // A null item, e.g. from removeItemById with an unknown code, does nothing.
        if (item != null) {
            itemList.remove(item.getCode());
            Object key = (item.getCode() > 0) ? (Object) item : item.getName();
            if (bindings.get(key) == item) bindings.remove(key);
            nameIndex.remove(item.getName());
            if (item.getAlias() != null) nameIndex.remove(item.getAlias());

            if (item.getAliases() != null) {
                String[] aliases = item.getAliases();
                for (int i = aliases.length; --i >= 0;)
                    nameIndex.remove(aliases[i]);
            }
        }
    }

    /**
     * Removes an item from the list if it is available.
     * <p>
     * The item code is searched then if found it id removed from the list. Otherwise, the list remains unchanged.
     * </p>
     *
     * @param code
     *            the item code to remove
     */
    public void removeItemById(int code) {
        removeItem((Option) itemList.get(code));
    }

    /**
     * Renames an item from the list if it is available.
     * <p>
     * The item code is searched then if found it id renamed. Otherwise, the list remains unchanged.
     * </p>
     *
     * @param code
     *            the item code to rename
     * @param name
     *            the new item name
     */
    public void renameItem(int code, String name) {
        // Only the main name key moves. Alias keys still point at the entry.
        Option entry = (Option) itemList.get(code);
        if (entry != null) {
            // First remove the old ones
            nameIndex.remove(entry.getName());
            entry.name = name;

            // Update the list of keys
            nameIndex.put(name, entry);
        }
    }

    /**
     * Returns the item collection.
     *
     * @return the list of items
     */
    public Collection getItems() {
        return itemList.values();
    }

    /**
     * Returns the number of main items.
     *
     * @return the number of items inside the collection.
     */
    public int getItemCount() {
        return itemList.size();
    }

    /**
     * Returns true if an item is registered under the specified name or alias.
     *
     * @param name
     *            the name of the item to locate
     *
     * @return true if an item with the specified name exists
     */
    public boolean hasItem(String name) {
        // Alias keys count here as well as main names.
        return nameIndex.containsKey(name);
    }

    /**
     * Returns true if the regsitry has an item with the provided code
     *
     * @param code
     *            the code to detect
     *
     * @return true if item exists
     */
    public boolean hasItemId(int code) {
        return itemList.contains(code);
    }

    /**
     * Returns the item specified by it's name if available.
     * <p>
     * Names are checked in the name and alias. It returns the first element or null if not available.
     *
     * @param name
     *            the name of the item to locate
     *
     * @return the item in the collection having the specified name. Returns null if not available.
     */
    public Option findItem(String name) {
        return (Option) nameIndex.get(name);
    }

    /**
     * Returns the item specified by it's code if available.
     * <p>
     * It returns the first element or null if not available.
     *
     * @param code
     *            the code of the item to locate
     *
     * @return the item in the collection having the specified code. Returns null if not available.
     */
    public Option getItemById(int code) {
        return (Option) itemList.get(code);
    }

    /**
     * Applies a specification to every option in the registry
     *
     * @param spec
     *            the attribute specification to use
     */
    public void applyFilter(AttributeDef spec) {
        Option item;
        for (Iterator it = itemList.values().iterator(); it.hasNext();) {
            item = (Option) it.next();
            item.applySpec(spec);
        }
    }

    /**
     * Returns whether this registry has a non null value in a specific item
     *
     * @param name
     *            the required attribute
     *
     * @return true if this registry has a non null value for it
     */
    public boolean isItemVisible(String name) {
        Option item = (Option) nameIndex.get(name);
        // A stored value is required. A default alone does not make an item visible.
        return (item != null) && item.hasStoredValue();
    }

    /**
     * Checks for the availability of a non-null stored value for the item. Does not check the value of a parent
     *
     * @param id
     *            the code of the item to check
     *
     * @return true if a non-null value is available
     */
    public boolean isVisibleId(int id) {
        Option it = (Option) itemList.get(id);
        return (it != null) && it.hasStoredValue();
    }

     /**
     * Checks for the availability of a non-null value for the item. It searches the parent chain if necessary
     * 
     * @param code the code of the item to check
     * 
     * @return true if a non-null value is available
     */
    public boolean isVisibleInChain(int code) {
    	// Each parent continues the search with its own parent.
    	return isVisibleId(code) || ((parent != null) && parent.isVisibleInChain(code));
   }

    /**
     * Checks for the availability of a non-null value for the item or its parent
     * 
     * @param code the code of the item to check
     * 
     * @return true if a non-null value is available
     */
    public boolean isVisibleWithParent(int code) {
    	// isParentVisible calls isVisibleWithParent on the parent, which walks further up in the
    	// same way.
    	return isVisibleId(code) || isParentVisible(code);
   }

    /**
     * Finds the entity that is able to provide the value for the requested field. It searches the parent chain if necessary
     * 
     * @param code the code of the item to check
     * 
     * @return the attribute that provides the value. Returns null if no one is found 
     */
    public ValueScope getEntryOwner(int code) {
        // Only a locally stored value makes this registry the owner. A default does not, so the
        // search moves on to the parent.
        return isVisibleId(code) ? this : parentEntry(code);
    }

    /**
     * Returns the value of the specified field. It returns null if the item is not available
     * 
     * @param name the name of the item to check
     * 
     * @return the locally stored value if available, the default value otherwise, or null if the item is not available.
     */
    public Object getValue(String name) {
        // Lookup by name stops at the stored value, else the default. Unlike getValueById, the
        // parent is never asked.
        Object value = null;
        Option it = (Option) nameIndex.get(name);

        if (it != null) {
            value = it.getStoredValue();
            if (value == null) value = defaultValue(it);
        }

        return value;
    }

    /**
     * The order is stored value, then parent, then default. An unknown code goes straight to the
     * parent.
     */
    public Object getValueById(int code) {
        Object value = null;
        Option it = (Option) itemList.get(code);

        if (it != null) {
            value = it.getStoredValue();
            if (value == null) {
                // Items with these flags take their default value without asking the parent
                if (it.hasFlag(1056)) value = defaultValue(it);
                else {
                    // The parent is asked before the local default, so an inherited value
                    // overrides this item's default.
                    value = parentValue(code);
                    if (value == null) value = defaultValue(it);
                }
            }
        } else value = parentValue(code);

        return value;
    }

    /**
     * getValue and getValueById read defaults through this method, but getOverrideValue calls
     * getDefaultValue directly.
     */
    public Object defaultValue(Option item) {
        return item.getDefaultValue();
    }

    public boolean isParentVisible(int code) {
        return (parent != null) && parent.isVisibleWithParent(code);
    }

    protected ValueScope parentEntry(int code) {
        return (parent != null) ? parent.getEntryOwner(code) : null;
    }

    public Object parentValue(int code) {
        return (parent != null) ? parent.getValueById(code) : null;
    }

    public boolean hasParent() {
        return (parent != null);
    }

    public int[] getItemDependencies(Option it) {
        return it.getCodes();
    }

    /**
     * Removes the stored value of the item identified by the provided code
     * 
     * @param code the item code
     */
     public void refreshItem(int code) {
    	Option it = (Option) itemList.get(code);
     	// After this, reads fall back to the parent or the default, as they do for an unset item.
     	if (it != null) it.clearStoredValue();
     }

    /**
     * Changes the value of the specified field
     * 
     * @param name the field name
     * @param value the value to set
     */
    public void setValue(String name, Object value) {
        Option it = (Option) nameIndex.get(name);
        // Unknown names are ignored without error.
        if (it != null) it.setStoredValue(value);
    }

    /**
     * Changes the value of the field with the specified code
     * 
     * @param code the field code
     * @param value the value to set
     */
    public void setValueById(int code, Object value) {
        Option it = (Option) itemList.get(code);
        if (it != null) it.setStoredValue(value);
    }

     /**
      * Stores a new integer value for the specified attribute name
      * 
      * @param name name of the attribute to store a value for
      * @param val the integer value to store
      */
     public void setIntValue(String name, int val) {
    	setValue(name, ArrayUtil.toInteger(val));
     }

    /**
     * Stores a new integer value for the specified attribute code
     * 
     * @param code the attribute code to store a value for
     * @param val the integer value to store
     */
     public void setIntValueById(int code, int val) {
    	 setValueById(code, ArrayUtil.toInteger(val));
     }

    /**
     * Stores a new float value for the specified attribute name
     * 
     * @param name name of the attribute to store a value for
     * @param val the float value to store
     */
     public void setFloatValue(String name, float val) {
    	setValue(name, new Float(val));
     }

    /**
     * Stores a new float value for the specified attribute code
     * 
     * @param code the attribute code to store a value for
     * @param val the float value to store
     */
     public void setFloatValueById(int code, float val) {
    	 setValueById(code, new Float(val));
     }

    /**
     * Stores a new boolean value for the specified attribute name
     * 
     * @param name name of the attribute to store a value for
     * @param val the boolean value to store
     */
     public void setBooleanValue(String name, boolean val) {
    	setValue(name, val ? Boolean.TRUE : Boolean.FALSE);
     }

    /**
     * Stores a new boolean value for the specified attribute code
     * 
     * @param code the attribute code to store a value for
     * @param val the boolean value to store
     */
     public void setBooleanValueById(int code, boolean val) {
    	 setValueById(code, val ? Boolean.TRUE : Boolean.FALSE);
     }

    /**
     * Returns the casted value of the specified entry. It returns null if the key is not valid
     * 
     * @param name the string field name
     * 
     * @return the String value defined for the specified field. Returns null if not valid
     */
    public final String getString(String name) {
        // A stored or default value that is not a String throws ClassCastException.
        return (String) getValue(name);
    }

    /**
     * Returns the casted int value of the specified entry. It returns 0 if the key is not valid
     * 
     * @param name the string field name
     * 
     * @return the int value defined for the specified field. Returns 0 if not valid
     */
    public final int getInt(String name) {
        Object val = getValue(name);
        return (val instanceof Number) ? ((Number) val).intValue() : 0;
    }

    /**
     * Returns the casted float value of the specified entry. It returns 0 if the key is not valid
     * 
     * @param name the string field name
     * 
     * @return the float value defined for the specified field. Returns 0 if not valid
     */
    public final float getFloat(String name) {
        Object val = getValue(name);
        return (val instanceof Number) ? ((Number) val).floatValue() : 0;
    }

    /**
     * Returns the casted positive float value of the specified attribute name. Negative values are converted to 0
     * 
     * @param name the string field name
     * 
     * @return the positive float value defined for the specified field. Returns 0 if not valid
     */
    public float getPositiveFloat(String name) {
        Object val = getValue(name);
        float value = (val instanceof Number) ? ((Number) val).floatValue() : 0;
        return (value >= 0) ? value : 0;
    }

    /**
     * Returns the casted Boolean value of the specified entry. It returns false if the key is not valid
     * 
     * @param name the string field name
     * 
     * @return the Boolean value defined for the specified field. Returns false if not valid
     */
    public final boolean getBoolean(String name) {
        Object val = getValue(name);
        return (val instanceof Boolean) ? ((Boolean) val).booleanValue() : false;
    }

    /**
     * Returns the casted Color value of the specified entry. It returns null if the key is not valid
     * 
     * @param name the string field name
     * 
     * @return the Color value defined for the specified field. Returns null if not valid
     */
    public final Color getColor(String name) {
        Object val = getValue(name);
        return (val instanceof Color) ? (Color) val : null;
    }

    /**
     * Returns the casted Date value of the specified entry. It returns null if the key is not valid
     *
     * @param name
     *            the string key
     *
     * @return the Date value defined for the specified key. Returns null if not valid
     */
    public final Date getDate(String name) {
        Object val = getValue(name);
        return (val instanceof Date) ? (Date) val : null;
    }

    /**
     * Returns a generic Array value. It returns null if the field is not valid or is not an array
     * 
     * @param name the string field name
     * 
     * @return the Array value defined for the specified field. Returns null if not valid
     */
    public final Object[] getArray(String name) {
        Object val = getValue(name);
        // Only reference arrays match. An int[] or other primitive array yields null.
        return (val instanceof Object[]) ? (Object[]) val : null;
    }

    /**
     * Identifies whether an item passes the filters
     * 
     * @param code the code to pick for filtering
     * @param allowed items to allow or null to allow all
     * @param excluded items to disallow or null to disallow none
     * 
     * @return true if the current item success in passing through the filter
     */
    public boolean matchesFilter(int code, int[] allowed, int[] excluded) {
        // A null allowed list passes every code, but an empty one passes none. Exclusion is
        // checked only after a pass and always wins.
        boolean hasMatch = true;

        if (allowed != null) {
            hasMatch = false;
            for (int i = allowed.length; --i >= 0;) {
                if (matchesPair(code, allowed[i])) {
                    hasMatch = true;
                    break;
                }
            }
        }

        if (hasMatch && (excluded != null)) {
            for (int i = excluded.length; --i >= 0;) {
                if (matchesPair(code, excluded[i])) {
                    hasMatch = false;
                    break;
                }
            }
        }

        return hasMatch;
    }

    /**
     * Subclasses may identify whether the two items match. The codes are passed for custom relation checks
     * 
     * @param code1 the first item
     * @param code2 the second item
     * 
     * @return true if the two items match
     */
    public boolean matchesPair(int code1, int code2) {
        // With this base version, any non-null allowed list rejects every code and
        // setItemsMatching changes nothing.
        return false;
    }

    /**
     * Changes the priority for all items that pair with the specified property
     * 
     * @param code the property code to pair with
     * @param mask the priority to set in the entries that pair with the specified item
     * 
     */
    public void setItemsMatching(int code, int mask) {
        Option item;
        for (Iterator it = itemList.values().iterator(); it.hasNext();) {
            item = (Option) it.next();
            // The priority is replaced by mask, not combined with it.
            if (matchesPair(item.code, code)) item.priority = mask;
        }
    }

    /**
     * Changes the property values for all numeric items storing lengths to adapt them for the new measure unit
     *
     * @param source
     *            the source measure unit
     * @param dest
     *            the destination measure unit
     */
    protected void rescaleItems(LengthUnit source, LengthUnit dest) {
        Option item;
        float value;
        for (Iterator it = itemList.values().iterator(); it.hasNext();) {
            item = (Option) it.next();
            // Only items whose limit is 2 are converted, from the source unit to points to the
            // dest unit, then rounded by dest. Stored values of items with flag 512 stay as they
            // are, but their default is still converted. A null default throws
            // NullPointerException.
            if (item.getLimit() == 2) {

                // Process the stored value
                if (!item.hasFlag(512) && item.hasStoredValue()) {
                    // A stored value that is not a Number throws ClassCastException.
                    value = dest.roundValue(dest.fromPoints(source.toPoints(((Number) item.getStoredValue()).floatValue())));
                    item.setStoredValue(new Float(value));
                }

                // Process the default value
                value = dest.roundValue(dest.fromPoints(source.toPoints(((Number) item.getDefaultValue()).floatValue())));
                item.setValue(new Float(value));
            }
        }
    }

    /**
     * Copies cached values from another registry
     * <p>
     * This method assumes that this collection is closely related to the source collection passed in.
     *
     * @param src
     *            the source collection to copy the values from. It must not be null
     *
     * @return true if any actual change was committed
     */
    public boolean mergeFrom(Registry src) {
        // Only this registry's items are visited. Items missing from src get null passed to
        // syncFrom, and items found only in src are ignored.
        boolean rc = false;

        Option item, srcEl;
        // The loop never stops early, so every item is synced even after the first change.
        for (Iterator it = itemList.values().iterator(); it.hasNext();) {
            item = (Option) it.next();
            srcEl = src.getItemById(item.getCode());

            // Process the stored value
            if (item.syncFrom(srcEl))
                rc = true;

        }

        return rc;
    }

    /**
     * Sets an owner object for this collection
     * 
     * @param owner the model object that logically holds this collection
     */
    public void setOwner(ValueOwner owner) {
        this.owner = owner;
    }

    /**
     * Returns the properties owner. Returns null if not specified
     * 
     * @return the owner object
     */
    public ValueOwner getOwner() {
        return owner;
    }

    /**
     * Identifies whether the owner object, or this registry if there is none, holds a value object for the specified item
     * 
     * @param code the code of the item to pick
     * 
     * @return true if a value element is available
     */
    public boolean hasValueOf(int code) {
        // With an owner set, the local item is never checked.
        if (owner != null) return owner.hasValueOf(code);

        Option item = (Option) itemList.get(code);
        return (item != null) && (item.storedValue != null);
    }

    /**
     * Finds a specific value object for the provided code by asking the owner, or the local item if there is no owner
     * 
     * @param code the code of the item to pick
     * 
     * @return the requested value
     * @see ValueOwner
     */
    public Object getOverrideValue(int code) {
        Object value = null;
        if (owner != null) value = owner.getOverrideValue(code);
        else {
            Option item = (Option) itemList.get(code);
            if (item != null) {
                value = item.storedValue;
                // This falls back to the item's default, never to the parent registry.
                if (value == null) value = item.getDefaultValue();
            }
        }
        return value;
    }

    /**
     * Sets the value object for the items having the specified code. If this registry has an owner, the value is passed to the owner
     * 
     * @param code the code of the item to pick
     * 
     * @see ValueOwner
     */
    public void setOverrideValue(int code, Object obj) {
        if (owner != null) owner.setOverrideValue(code, obj);
        else {
            Option item = (Option) itemList.get(code);
            // The field is written directly rather than through setStoredValue, and unknown codes
            // are ignored.
            if (item != null) item.storedValue = obj;
        }
    }

    /**
     * Sets the sheet title, or the default text if null
     * 
     * @param title the new sheet title
     */
    public void setTitle(String title) {
        this.title = (title != null) ? title : Messages.DEFAULT_TEXT;
    }

    /**
     * Returns the sheet title
     * 
     * @return the sheet title
     */
    public String getTitle() {
        return title;
    }

    /**
     * Loads item values from the given settings.
     * 
     * @param src the settings to read
     * @param prefix the prefix to prepend to every property name
     */
    public void loadProperties(Settings src, String prefix) {
        // The key is the trimmed prefix plus the item name, e.g. prefix " page." and name "width"
        // give "page.width". len marks where the name starts, so the buffer is cut back there for
        // each item.
        StringBuffer url = new StringBuffer();
        if (prefix != null) url.append(prefix.trim());
        int len = url.length();

        Option item;
        // This walks nameIndex, so an item with aliases is visited once per key and reads the same
        // property each time. An item no longer under any key is skipped.
        for (Iterator it = nameIndex.values().iterator(); it.hasNext();) {
            item = (Option) it.next();
            // Items with flag 16 are not loaded
            if (item.hasFlag(16)) continue;

            // Obtain the property name
            url.setLength(len);
            url.append(item.getName());
            String attVal = src.getProperty(url.toString());
            // A missing property leaves the current value in place.
            if (attVal == null) continue;

            // Process the property value
            try {
                // On any Exception the stored value stays unchanged and the raw text goes to
                // invalidValue. The field is set directly, not through setStoredValue.
                item.storedValue = item.parseText(attVal);
            } catch (Exception exc) {
                item.invalidValue = attVal;
            }

        }
    }

    /**
     * Copies local values from another model item
     *
     * @param src
     *            the source item holding the values to copy
     */
    public void applyFrom(ValueScope src) {
        Option item;
        int code;
        for (Iterator it = itemList.values().iterator(); it.hasNext();) {
            item = (Option) it.next();
            code = item.getCode();
            // Only codes for which src.isVisibleId holds are copied, i.e. values stored on src
            // itself.
            if (src.isVisibleId(code)) item.setStoredValue(src.getValueById(code));
        }
    }

    /**
     * Copies values available in the parent chain of another model item
     * 
     * @param src the source item holding the values to copy
     */
    public void applyFromOwner(ValueScope src) {
        Option item;
        int code;
        for (Iterator it = itemList.values().iterator(); it.hasNext();) {
            item = (Option) it.next();
            code = item.getCode();
            // Values src inherits from its parent chain are copied too and become stored values
            // here.
            if (src.isVisibleInChain(code)) item.setStoredValue(src.getValueById(code)); 
        }
    }

    /**
     * Stores item values into the given settings. Items without a stored value are removed.
     * 
     * @param dest the settings to write
     * @param prefix the prefix to prepend to every property name
     */
    public void saveProperties(Settings dest, String prefix) {
        StringBuffer url = new StringBuffer();
        if (prefix != null) url.append(prefix.trim());
        int len = url.length();

        Option item;
        for (Iterator it = nameIndex.values().iterator(); it.hasNext();) {
            item = (Option) it.next();

            // Obtain the property name
            url.setLength(len);
            url.append(item.getName());

            // The text written is item.toString(). Items without a stored value have their key
            // removed, so no stale entry stays behind.
            if (item.hasStoredValue()) dest.setProperty(url.toString(), item.toString());
            else dest.remove(url.toString());
        }
    }

    /**
     * Sorts a list of bindings by name
     * 
     * @param bindings the list of bindings to sort
     */
    public static void sortBindings(Vector bindings) {
        Collections.sort(bindings, new Comparator() {
            public int compare(Object el1, Object el2) {
                // String order is case-sensitive, so "B" sorts before "a". Every element must be
                // an Attribute with a non-null name. The Vector is sorted in place.
                return ((Attribute) el1).name.compareTo(((Attribute) el2).name);
            }
        });
    }
}
