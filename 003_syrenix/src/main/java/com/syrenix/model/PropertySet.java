/*
 * Holds property items that can be found by numeric id or by name, plus a separate map of extra
 * symbols, and answers value queries by falling back to an attached parent ValueScope. Items enter
 * through addItem, which gives each one an order number, an owner, an id if it had none,
 * name-index entries for its name, alternate name and aliases, and an extras entry when it is
 * visible. Reads go from the item's own value to the parent scope and then to the item default,
 * and typed getters convert the result. The set can be copied, loaded from and saved to a Settings
 * object, and its type-2 items converted between length units.
 */
package com.syrenix.model;

import com.syrenix.api.util.Settings;
import com.syrenix.util.Messages;
import com.syrenix.util.LengthUnit;
import com.syrenix.util.StateStore;
import com.syrenix.util.ArrayUtil;

import java.awt.Color;
import java.text.DateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class PropertySet extends ValueDelegate
{
	/**
	 * Maps every name, alternate name and alias to its item, so one item can appear here under
	 * several keys; a later item with the same key replaces the earlier one.
	 */
	private HashMap nameIndex = new HashMap();

	/**
	 * Primary store keyed by item id; getItemCount, iteration and id lookups all use it rather
	 * than nameIndex.
	 */
	private StateStore items = new StateStore();
	
	// Ids given to items added without one
	private int nextAutoId = Integer.MIN_VALUE;
	/**
	 * Next ordinal given by addItem, so ordinals follow the order in which items were added.
	 */
	private int nextOrder = 0;
	
	/**
	 * Keyed by the Symbol itself when its id is positive (so getExtra(id) can find it) and by its
	 * name otherwise.
	 */
	private HashMap extraEntries = new HashMap();
	
	protected String prefix = Messages.DEFAULT_TEXT;

	/**
	 * Parent consulted by getValue, isEnabledAnywhere and hasScopeDefault when this set has no own
	 * answer; null means no fallback.
	 */
	private ValueScope parentScope = null;
	
	private DateFormat dateFormat = null;
	
	public PropertySet()
	{
	}

	public PropertySet(PropertyItem[] items)
	{
		this.addItems(items);
		this.finishInit();
	}
	
	public PropertySet(PropertyItem[] items, Symbol[] extraEntries)
	{
		this.addItems(items);
		this.addEntries(extraEntries);
		this.finishInit();
	}	

	public PropertySet(PropertyItem[] items, String[] extraItemNames)
	{
		this.addItems(items);
		this.addNamedEntries(extraItemNames);		
		this.finishInit();
	}	

	public PropertySet(PropertyItem[][] itemGroups)
	{
		addItemGroups(itemGroups);
		this.finishInit();
	}

	public PropertySet(PropertyItem[][] itemGroups, Symbol[][] entriesGroups)
	{
		addItemGroups(itemGroups);
		addEntryGroups(entriesGroups);
		this.finishInit();		
	}

	/**
	 * Copies are deep for items and shallow for extras: each item is cloned and re-owned, and the
	 * indexes are rebuilt from the clones. Visible clones go into extras again, but non-item
	 * extras from the source are added as the same objects. The counters are copied so that auto
	 * ids and ordinals continue after the source's values rather than restarting.
	 */
	protected PropertySet(PropertySet source)
	{
		Iterator i = source.items.values().iterator();	
		while(i.hasNext())
		{
			PropertyItem item = (PropertyItem)i.next();
			PropertyItem clonedItem = (PropertyItem)item.clone();
			clonedItem.setOwner(this);
			this.items.put(clonedItem.id, clonedItem);

			this.nameIndex.put(clonedItem.getName(), clonedItem);

			if(clonedItem.getAltName() != null)
				this.nameIndex.put(clonedItem.getAltName(), clonedItem);

			if(clonedItem.getAliases() != null)
			{
				for(int k = clonedItem.getAliases().length; --k >=0;)
					this.nameIndex.put(clonedItem.getAliases()[k], clonedItem);
			}
			
			if(clonedItem.isVisible())
				this.addExtra(clonedItem);
		}
		
		i = source.extraEntries.values().iterator();
		while(i.hasNext())
		{
			Symbol e = (Symbol)i.next();
			// Items were already re-added as clones above, so only plain symbols are taken from
			// the source here.
			if(!(e instanceof PropertyItem))
				this.addExtra(e);
		}
		
		this.nextOrder = source.nextOrder;
		this.nextAutoId = source.nextAutoId;
		this.dateFormat = source.dateFormat;
		this.prefix = source.prefix;
		
		this.finishInit();
	}

	protected void finishInit()
	{
	}	
	
	public Object clone()
	{
		return new PropertySet(this);
	}
	
	public void refreshAll()
	{
		PropertyItem item;
		Iterator i = items.values().iterator();
		while(i.hasNext())
		{
			item = (PropertyItem)i.next();
			item.refresh();
		}
	}	
	
	public DateFormat getDateFormat()
	{
		// Created lazily as the short date style of the default locale and cached; copies share
		// the same instance.
		if(this.dateFormat == null)
			this.dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
		return this.dateFormat;
	}
	
	public void setDateFormat(DateFormat dateFormat)
	{
		this.dateFormat = dateFormat;
	}
	
	public ValueScope getScope()
	{
		return parentScope;
	}
	
	public void attachScope(ValueScope parentScope)
	{
		this.parentScope = parentScope;
	}

	public void addExtra(Symbol extra)
	{
		// Auto ids are negative, so auto-numbered items fail this test and are keyed by name.
		if(extra.getId() > 0)
			this.extraEntries.put(extra, extra);
		else
			this.extraEntries.put(extra.getName(), extra);
	}	

	public void addNamedEntry(String entryName)
	{
		this.extraEntries.put(entryName, new Symbol(entryName));
	}	
	
	public void addEntries(Symbol[] extso)
	{
		int count = extso.length;
		while(--count >= 0)
		{
			this.addExtra(extso[count]);
		}		
	}	
	
	public void addEntryGroups(Symbol[][] entriesGroups)
	{
		int count = entriesGroups.length;
		while(--count >= 0)
		{
			this.addEntries(entriesGroups[count]);
		}
	}	
	
	public void addNamedEntries(String[] entryNames)
	{
		int count = entryNames.length;
		while(--count >= 0)
		{
			String name = entryNames[count];
			this.extraEntries.put(name, new Symbol(name));
		}		
	}	
	
	/**
	 * The static probe is shared by all callers, so setting its id and using it as a hash key must
	 * happen under the lock, or another thread could change the id in between. Only entries stored
	 * under a Symbol key with a matching id are found.
	 */
	public Symbol getExtra(int entryId)
	{
		Symbol result;
		synchronized(Symbol.lookupKey)
		{
			Symbol.lookupKey.id = entryId;
			result = (Symbol)this.extraEntries.get(Symbol.lookupKey);
		}
		return result;
	}	
	
	public void removeExtra(int entryId)
	{
		synchronized(Symbol.lookupKey)
		{
			Symbol.lookupKey.id = entryId;
			this.extraEntries.remove(Symbol.lookupKey);
		}
	}		
	
	public Collection getExtras()
	{
		return this.extraEntries.values();
	}

	/**
	 * Caller-supplied ids are kept; an id of 0 gets the next auto id, starting at
	 * Integer.MIN_VALUE, so the first two such items get -2147483648 and -2147483647.
	 */
	public void addItem(PropertyItem item)
	{
		item.ordinal = nextOrder++;
		
		item.setOwner(this);

		if(item.id == 0)
			item.id = nextAutoId++;

		items.put(item.id, item);
		nameIndex.put(item.getName(), item);
		if(item.getAltName() != null)
			nameIndex.put(item.getAltName(), item);

		if(item.getAliases() != null)
		{
			for(int k = item.getAliases().length; --k >=0;)
				nameIndex.put(item.getAliases()[k], item);
		}
		
		if(item.isVisible())
			this.addExtra(item);
	}

	/**
	 * Each item is cloned before it is added, so the caller's array elements are not given an
	 * owner, ordinal or id.
	 */
	public void addItems(PropertyItem[] items)
	{
		PropertyItem item; 
		for(int i=0;i<items.length;i++)
		{
			item = (PropertyItem)items[i].clone();
			this.addItem(item);
		}
	}

	public void addItemGroups(PropertyItem[][] itemGroups)
	{		
		for(int i=0;i<itemGroups.length; i++)
		{
			this.addItems(itemGroups[i]);
		}
	}

	/**
	 * Clears the item from the id store and from every name key it was indexed under; extraEntries
	 * is handled separately by removeExtra.
	 */
	public void removeItem(PropertyItem item)
	{
		if(item == null)
			return;
		
		items.remove(item.id);
		
		nameIndex.remove(item.getName());
		if(item.getAltName() != null)
			nameIndex.remove(item.getAltName());		

		if(item.getAliases() != null)
		{
			for(int k = item.getAliases().length; --k >=0;)
				nameIndex.remove(item.getAliases()[k]);
		}

	}

	public void removeItemById(int id)
	{
		PropertyItem item = (PropertyItem)items.get(id);
		this.removeItem(item);
	}
	
	/**
	 * Only the primary name is re-indexed; the alternate name and aliases keep pointing at the
	 * item.
	 */
	public void renameItem(int id, String newName)
	{
		PropertyItem item = (PropertyItem)items.get(id);
		if(item != null)
		{
			nameIndex.remove(item.getName()); 
			item.name = newName;
			nameIndex.put(newName, item); 
		}
	}
	
	public Collection getItems()
	{
		return items.values();
	}

	public int getItemCount()
	{
		return items.size();
	}
	
	public boolean hasName(String name)
	{
		return nameIndex.containsKey(name);
	}

	public boolean hasId(int id)
	{
		return items.contains(id);
	}	
			
	public PropertyItem findItem(String name)
	{
		return (PropertyItem)nameIndex.get(name);
	}

	public PropertyItem findItemById(int id)
	{
		return (PropertyItem)items.get(id);
	}
	
	public void applyOptions(Option option)
	{
		Iterator i = items.values().iterator();
		while(i.hasNext())
		{
			((PropertyItem)i.next()).applyOption(option);
		}
	}
		
	public boolean isActive(String name)
	{
		PropertyItem item = (PropertyItem)nameIndex.get(name);
		return item != null ? item.hasValue() : false;
	}

	public boolean isEnabled(int id)
	{
		PropertyItem item = (PropertyItem)items.get(id);
		return item != null ? item.hasValue() : false;
	}

	/**
	 * Asks this set first and then walks up the parent chain, so the result is true if any level
	 * holds a value for the id.
	 */
	public boolean isEnabledAnywhere(int id)
	{
		return this.isEnabled(id) || (parentScope != null ? parentScope.isEnabledAnywhere(id) : false);
	}

	public boolean hasDefault(int id)
	{
		return this.isEnabled(id) || this.hasScopeDefault(id);
	}
	
	public Object getValueByName(String name) 
	{		
		Object result = null;
		PropertyItem item = (PropertyItem)nameIndex.get(name);
		if(item != null)
		{
			result = item.getValue();
			if(result == null)
				result = this.getDefaultValue(item);
		}

		return result;
	}

	/**
	 * Lookup order: the item's own value; if that is null and hasFlag(1056) is true, the item
	 * default directly; otherwise the parent scope's value, then the item default. An id with no
	 * item here is answered only by the parent scope, or null without one.
	 */
	public Object getValue(int id) 
	{		
		Object result = null;
		PropertyItem item = (PropertyItem)items.get(id);
		
		if(item != null)
		{
			result = item.getValue();

			if(result == null)
			{
				if(item.hasFlag(1056))
					result = this.getDefaultValue(item);
				
				else
				{
					result = this.getScopeValue(id);
				
					if(result == null)
						result = this.getDefaultValue(item);
				}
			}
		}
		
		else
		{
			result = this.getScopeValue(id);
		}
		
		return result;
	}
	
	public Object getDefaultValue(PropertyItem item)
	{
		return item.getDefaultValue();
	}

	public boolean hasScopeDefault(int id)
	{
		return parentScope != null ? parentScope.hasDefault(id) : false;
	}
	
	public Object getScopeValue(int id)
	{
		return parentScope != null ? parentScope.getValue(id) : null;
	}	

	public boolean hasScope()
	{
		return parentScope != null;
	}	

	public int[] getIndexes(PropertyItem item)
	{
		return item.getIndexes();
	}

	public void refreshItem(int id)
	{
		PropertyItem item = (PropertyItem)items.get(id);
		if(item != null)
			item.refresh();
	}
		
	/**
	 * Names that are not indexed are ignored silently, as are unknown ids in putValueById.
	 */
	public void putValueByName(String name, Object value) 
	{		
		PropertyItem item = (PropertyItem)nameIndex.get(name);
		if(item != null)
		{
			item.setValue(value);
		}
	}

	public void putValueById(int id, Object value)
	{
		PropertyItem item = (PropertyItem)items.get(id);
		if(item != null)
		{
			item.setValue(value);
		}
	}

	
	public void putIntByName(String name, int value)
	{
		this.putValueByName(name, ArrayUtil.toInteger(value));
	}	

	public void putIntById(int id, int value)
	{
		this.putValueById(id, ArrayUtil.toInteger(value));
	}	

	public void putFloatByName(String name, float value)
	{
		this.putValueByName(name, new Float(value));
	}	

	public void putFloatById(int id, float value)
	{
		this.putValueById(id, new Float(value));
	}

	public void putBooleanByName(String name, boolean value)
	{
		this.putValueByName(name, value ? Boolean.TRUE : Boolean.FALSE);
	}	

	public void putBooleanById(int id, boolean value)
	{
		this.putValueById(id, value ? Boolean.TRUE : Boolean.FALSE);
	}
	
	/**
	 * Throws ClassCastException if the stored value is not a String.
	 */
	public final String getString(String t)
	{
		return (String)this.getValueByName(t);
	}
	
	public final int getInt(String name)
	{
		Object o = this.getValueByName(name);
		return o instanceof Number ? ((Number)o).intValue() : 0;
	}

	public final float getFloat(String t)
	{
		Object o = this.getValueByName(t);
		return o instanceof Number ? ((Number)o).floatValue() : 0.0f;
	}

	/**
	 * Values below zero and non-numbers become 0; for example -2.5 gives 0.0, and NaN also gives
	 * 0.0 because NaN >= 0 is false.
	 */
	public float getPositiveFloat(String name) 
	{		
		Object o = this.getValueByName(name);
		float value = o instanceof Number ? ((Number)o).floatValue() : 0.0f;
		return value >= 0 ? value : 0.0f;
	}
		
	public final boolean getBoolean(String name)
	{
		Object o = this.getValueByName(name);
		return o instanceof Boolean ? ((Boolean)o).booleanValue() : false;
	}	

	public final Color getColor(String name)
	{
		Object o = this.getValueByName(name);
		return o instanceof Color ? (Color)o : null;
	}	

	public final Date getDate(String name)
	{
		Object o = this.getValueByName(name);
		return o instanceof Date ? (Date)o : null;
	}	
	
	public final Object[] getArray(String name)
	{
		Object o = this.getValueByName(name);
		return o instanceof Object[] ? (Object[])o : null;
	}	
		
	// True if the item is related to one of the included groups (when given) and to none of the excluded ones
	public boolean matchesIndexes(int id, int[] includeGroups, int[] excludeGroups)
	{
		boolean result = true;
		int mg;
		findIndex:
		{
			if(includeGroups != null)
			{
				result = false;
				for(mg = includeGroups.length; --mg>=0;)
				{
					if(this.isRelated(id, includeGroups[mg]))
					{
						result = true;
						break findIndex;
					}
				}
			}
		}
		
		if(result && excludeGroups != null)
		{
			for(mg = excludeGroups.length; --mg>=0;)
			{
				if(this.isRelated(id, excludeGroups[mg]))
				{
					result = false;
					break;
				}
			}
		}
		
		return result;
	}

	public boolean isRelated(int id, int group)
	{
		return false;
	}
	
	/**
	 * Updates only items for which isRelated reports the group.
	 */
	public void setGroupOrder(int group, int order)
	{
		Iterator i = items.values().iterator();
		while(i.hasNext())
		{
			PropertyItem r = (PropertyItem)i.next();
			if(this.isRelated(r.id, group))
			{
				r.groupOrder = order;
			}
		}		
	}
	
	/**
	 * Handles only items of type 2, converting old unit to points, then to the new unit, then
	 * rounding. An own value is converted only when it is present and hasFlag(512) is false; the
	 * default is always converted, so such items need a Number default.
	 */
	protected void convertValues(LengthUnit oldMeasureUnit, LengthUnit newMeasureUnit)
	{
		Iterator i = items.values().iterator();
		PropertyItem entry;
		while(i.hasNext())
		{
			entry = (PropertyItem)i.next();
			
			if(entry.getType() == 2)
			{
				float value;
				
				if(!entry.hasFlag(512) && entry.hasValue())
				{
					value = ((Number)entry.getValue()).floatValue();
					value = newMeasureUnit.roundValue(newMeasureUnit.fromPoints(oldMeasureUnit.toPoints(value)));
					entry.setValue(new Float(value)); 
				}
				
				value = ((Number)entry.getDefaultValue()).floatValue();
				value = newMeasureUnit.roundValue(newMeasureUnit.fromPoints(oldMeasureUnit.toPoints(value)));
				entry.setDefaultValue(new Float(value));
			}
		}		
	}
	
	/**
	 * Each own item is matched by id in the source (the match may be null) and updates itself;
	 * every item is visited even after a change is found.
	 */
	public boolean applyFrom(PropertySet source)
	{
		boolean hasChanged = false;
		Iterator i = items.values().iterator();
		while(i.hasNext())
		{
			PropertyItem entry = (PropertyItem)i.next();
			PropertyItem matchingEntry = source.findItemById(entry.getId());
			if(entry.applyFrom(matchingEntry))
				hasChanged = true;
		}
		return hasChanged;
	}	

	protected boolean hasRawValue(int id)
	{
		PropertyItem item = (PropertyItem)items.get(id);
		if(item != null && item.rawValue != null)
			return true;
		return false;
	}	

	/**
	 * Reads the raw value rather than getValue, with the item default as the only fallback; the
	 * parent scope is not consulted.
	 */
	protected Object getRawValue(int id)
	{
		Object result = null;
		PropertyItem entry = (PropertyItem)items.get(id);
		if(entry != null)
		{
			result = entry.rawValue;
			if(result == null)
				result = entry.getDefaultValue();
		}
		return result;
	}

	protected void setRawValue(int id, Object o)
	{
		PropertyItem entry = (PropertyItem)items.get(id);
		if(entry != null)
		{
			entry.rawValue = o;
		}
	}

	public void setPrefix(String prefix)
	{
		this.prefix = prefix != null ? prefix : Messages.DEFAULT_TEXT;
	}
	
	public String getPrefix()
	{
		return this.prefix;
	}
	
	/**
	 * Keys are the trimmed prefix argument (not the prefix field) followed by the item name. Items
	 * with flag 16 are skipped. Iterating nameIndex visits an item once per key, but each visit
	 * uses getName, so the result is the same. Text that fails parseValue is kept in rawText
	 * instead.
	 */
	public void loadFromProperties(Settings serializedProperties, String prefix)
	{
		StringBuffer buf = new StringBuffer();
		if(prefix != null)
			buf.append(prefix.trim());
		int initialBufferLength = buf.length();
		Iterator i = nameIndex.values().iterator(); 
		while(i.hasNext())
		{
			PropertyItem entry = (PropertyItem)i.next();
			if(entry.hasFlag(16))
				continue;
			buf.setLength(initialBufferLength);
			buf.append(entry.getName());
			String s = serializedProperties.getProperty(buf.toString());
			if(s != null)
			{
				try
				{
					entry.rawValue = entry.parseValue(s);
				}
				catch(Exception ex) 
				{
					entry.rawText = s;
				}
			}
		}
	}
	
	/**
	 * Copies only values the source itself has; loadAnywhere below also accepts values found in
	 * the source's parent chain.
	 */
	public void loadEnabled(ValueScope source)
	{
		Iterator i = items.values().iterator();
		while(i.hasNext())
		{
			PropertyItem item = (PropertyItem)i.next();
			int id = item.getId();
			if(source.isEnabled(id))
				item.setValue(source.getValue(id));
		}		
	}

	public void loadAnywhere(ValueScope source)
	{
		Iterator i = items.values().iterator();
		while(i.hasNext())
		{
			PropertyItem item = (PropertyItem)i.next();
			int id = item.getId();
			if(source.isEnabledAnywhere(id))
				item.setValue(source.getValue(id));
		}		
	}
	
	/**
	 * Items without a value have their key removed, so a stale entry from an earlier save does not
	 * remain.
	 */
	public void saveToProperties(Settings serializedProperties, String prefix)
	{
		StringBuffer buf = new StringBuffer();
		if(prefix != null)
			buf.append(prefix.trim());
		int initialBufferLength = buf.length();
		Iterator i = nameIndex.values().iterator(); 
		while(i.hasNext())
		{
			PropertyItem entry = (PropertyItem)i.next();
			buf.setLength(initialBufferLength);
			buf.append(entry.getName());
			if(entry.hasValue())
				serializedProperties.setProperty(buf.toString(), entry.toString());
			else
				serializedProperties.remove(buf.toString());
		}		
	}
	
	/**
	 * Sorts in place by the name field; every element must be a Symbol with a non-null name.
	 */
	public static void sortByName(Vector v) 
	{
		Collections.sort(v, new Comparator<Object>()
		{
			public int compare(Object o1, Object o2) 
			{
				return ((Symbol)o1).name.compareTo(((Symbol)o2).name);
			}
		});
	}
}
