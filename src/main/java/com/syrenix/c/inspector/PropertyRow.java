package com.syrenix.c.inspector;

import java.awt.Color;
import java.util.Date;

import com.syrenix.model.Attribute;
import com.syrenix.model.Option;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.Messages;

/**
 * Property row. This class is instantiated by the property table model and is
 * tightly integrated with it. A row contains the following attributes:
 * <ul>
 * <li>A property to display and edit.</li>
 * <li>A bunch of methods to get the property instance, set/get the value, etc.</li>
 * <li>Its indentation level and parent row.</li>
 * </ul>
 */
public final class PropertyRow {

	/**
	 * Reference to the property inspector model. This property is common to all
	 * rows.
	 */
	private PropertyInspector model;

	/**
	 * Reference to the property table model. This property is common to all
	 * rows.
	 */
	private RowTableModel table;

	/**
	 * The attribute shown by this row.
	 */
	Attribute property;

	/**
	 * Descriptor of option properties.
	 */
	private Option descriptor = null;

	/**
	 * Indentation level.
	 */
	int depth;

	/**
	 * Parent row
	 */
	PropertyRow parent;

	/** Replacement for allowed values */
	private int[] overrideValues = null;

	/** Replacement for choices */
	private String[] choiceLabels = null;

	/**
	 * Value data
	 */
	private Object value;

	/**
	 * User specific data
	 */
	private Object userData = null;

	/**
	 * Whether the property has or uses a default value.
	 */
	private boolean hasDefault;

	/**
	 * Whether the value of this property is the default one.
	 */
	private boolean usingDefault;

	/**
	 * Whether our property can have no default value and gets reset to default
	 * when becomes enabled.
	 */
	private boolean noDefaultAllowed = false;

	/**
	 * Whether our property can be defaulted when it becomes disabled.
	 */
	private boolean defaultable = false;

	/**
	 * Whether our property loses its default and gets reset when it becomes
	 * disabled.
	 */
	private boolean pendingReset = false;

	/**
	 * Whether our property is read-only or not.
	 */
	private boolean readOnly = false;

	/**
	 * Whether our property is enabled hence editable.
	 */
	private boolean enabled = true;

	/**
	 * Whether the row repaints on changes and can take the focus.
	 */
	private boolean expandable = true;

	/**
	 * Number of children, if any.
	 */
	int childCount;

	/**
	 * Row index within the model.
	 */
	int rowIndex = -1;

	/**
	 * Marker flag for the owning model.
	 */
	boolean dirty = false;

	/**
	 * Custom data attached by the client.
	 */
	private Object tag;

	/**
	 * Construct.
	 */
	PropertyRow(RowTableModel table, Attribute property, PropertyRow parent) {
		this.table = table;
		this.model = table.getTable();
		this.property = property;
		// The root row has depth 0. A child of a depth-2 row gets depth 3.
		this.depth = parent != null ? parent.depth + 1 : 0;
		this.parent = parent;

		// A non-option attribute has no descriptor and is always read-only, so hasValue is false
		// for it.
		if (property instanceof Option) {
			final Option descriptor = (Option) property;
			this.descriptor = descriptor;
			// Option flag bits
			this.hasDefault = (table.hasValueSource() || descriptor
					.hasFlag(1024))
					&& !descriptor.hasFlag(544);
			this.noDefaultAllowed = descriptor
					.hasFlag(32);
			this.defaultable = descriptor.hasFlag(64);
			this.pendingReset = descriptor.hasFlag(128);
			this.readOnly = descriptor.hasFlag(16);
			// A read-only row keeps no value of its own. getEffectiveValue looks its value up from
			// the model.
			if (this.readOnly) {
				this.value = null;
				this.usingDefault = this.hasDefault;
			} else {
				this.value = descriptor.getStoredValue();
				this.usingDefault = false;
				// With nothing stored, the row uses the default if there is one. Otherwise a value
				// is computed now and held as the row's own value.
				if (this.value == null) {
					if (this.hasDefault)
						this.usingDefault = true;
					else
						resetToDefault();
				}
				// The descriptor's invalid value is carried as user data, and commit writes it
				// back.
				this.userData = descriptor.getInvalidValue();
			}

		} else
			this.readOnly = true;
	}

	/**
	 * Retrieve the property inspector model.
	 */
	public PropertyInspector getModel() {
		return this.model;
	}

	/**
	 * Retrieve the property name to be displayed.
	 */
	public String getDisplayName() {
		return model.getDisplayName(this.property);
	}

	/**
	 * Retrieve the fully qualified property path: nodes leading from the parent
	 * category to the property node. Nodes are separated by " | ".
	 */
	public String getPath() {
		// For a row at depth 2 the path reads "Root | Group | Name".
		StringBuffer b = new StringBuffer();
		appendPath(b);
		return b.toString();
	}

	/**
	 * Append the display name, preceded by the parent ones if any.
	 */
	private void appendPath(StringBuffer buffer) {
		if (this.parent != null) {
			this.parent.appendPath(buffer);
			buffer.append(" | ");
		}
		buffer.append(getDisplayName());
	}

	/**
	 * Called to check whether the property of this row can be edited or not.
	 * 
	 * @return true denoting that the property of this row can be edited.
	 */
	public boolean canEdit() {
		return this.property.isEnabled();
	}

	/**
	 * Called to check whether this property has children or not.
	 * 
	 * @return true denoting that the property row has children.
	 */
	public boolean hasChildren() {
		return this.childCount > 0;
	}

	/**
	 * Called to select a value of this composite property.
	 * 
	 * @param index
	 *            The index to be set.
	 */
	public void setValueIndex(int index) {
		this.property.setState(index);
	}

	/**
	 * Retrieve the option descriptor of this row.
	 * 
	 * @return The option of this row, null when the property is no option.
	 */
	public Option getDescriptor() {
		return this.descriptor;
	}

	public int getType() {
		return this.property.getCode();
	}

	public String getName() {
		return this.property.getName();
	}

	public int getTypeCode() {
		return this.descriptor != null ? this.descriptor.getType()
				: 0;
	}

	/**
	 * Retrieve the values the underlying property can currently support. The
	 * returned array contains code values whose corresponding labels can be
	 * displayed to the user.
	 * 
	 * @return The current codes of the underlying property.
	 */
	public int[] getAllowedValues() {
		// An override set by setAllowedValues takes precedence. Otherwise the list is asked from
		// the table model on every call.
		return this.overrideValues != null ? this.overrideValues : table
				.getModel().getItemDependencies(this.descriptor);
	}

	/**
	 * Set replacement for the values the underlying property can currently
	 * support. The value of this row is corrected to stay consistent with the
	 * new list.
	 */
	public void setAllowedValues(int[] values) {
		// The array is stored as given, so later changes to it show through. Only Integer values
		// are corrected. A listed value stays; an unlisted one becomes the first allowed code, or
		// null for an empty list. For example, value 5 with values {1, 3} becomes 1.
		this.overrideValues = values;
		if (this.value instanceof Integer) {
			int c = ((Integer) value).intValue();
			int index = -1;
			for (int size = values.length; --size >= 0 && index < 0;)
				if (values[size] == c) {
					index = size;
					break;
				}
			if (index < 0)
				this.value = values.length > 0 ? ArrayUtil.toInteger(values[0])
						: null;
		}
	}

	/**
	 * Retrieve the choices for this property.
	 * 
	 * @return The labels of this property.
	 */
	public String[] getChoiceLabels() {
		return this.choiceLabels != null ? this.choiceLabels : this.descriptor
				.getChoices();
	}

	/**
	 * Set replacement for the choices for this property. The current selection
	 * falls back to the first choice when it is no longer listed.
	 * 
	 * @param choices
	 *            Labels to be set.
	 */
	public void setChoiceLabels(String[] choices) {
		this.choiceLabels = choices;
		// Only type-7 rows push the labels to the descriptor. An unlisted String value falls back
		// to the first label, or to Messages.EMPTY when the list is empty.
		if (descriptor.getType() == 7) {
			descriptor.setChoices(choices);
			if (this.value instanceof String) {
				int index = -1;
				for (int size = choices.length; --size >= 0
						&& index < 0;)
					if (choices[size].equals(value)) {
						index = size;
						break;
					}
				if (index < 0)
					this.value = choices.length > 0 ? choices[0]
							: Messages.EMPTY;
			}
		}
	}

	/**
	 * Returns whether the property row has an actual property or not.
	 * 
	 * @return true denoting a property is set.
	 */
	public boolean hasValue() {
		return this.descriptor != null && this.descriptor.getType() != 0;
	}

	/**
	 * Retrieve effective value of the base property.
	 * 
	 * @return The effective value, null when the row has no value.
	 */
	public Object getEffectiveValue() {
		if (!hasValue())
			return null;

		// The order of lookup is: table default when defaulted; model lookup for read-only rows or
		// a compact model; otherwise the row's own value. A null from any of these falls back to
		// the table's defined value.
		Object v;
		if (this.usingDefault)
			v = table.valueFor(this.descriptor);
		else
			v = this.readOnly || this.model.isCompact() ? this.model
					.lookupValue(this.descriptor) : this.value;

		if (v == null)
			v = table.getDefinedValue(this.descriptor);

		return v;
	}

	/**
	 * Retrieve the current string of this row value.
	 * 
	 * @return The current string value.
	 */
	public String getString() {
		return (String) getEffectiveValue();
	}

	/**
	 * Retrieve the current integer of this row value.
	 * 
	 * @return The current integer value.
	 */
	public int getInt() {
		// This throws if the effective value is null or not a Number. getString and getBoolean
		// cast the same way, while getColor and getDate return null instead.
		return ((Number) getEffectiveValue()).intValue();
	}

	/**
	 * Retrieve the current float number of this row value.
	 * 
	 * @return The current float value.
	 */
	public float getFloat() {
		return ((Number) getEffectiveValue()).floatValue();
	}

	/**
	 * Retrieve the current boolean of this row value.
	 * 
	 * @return The current boolean value.
	 */
	public boolean getBoolean() {
		return ((Boolean) getEffectiveValue()).booleanValue();
	}

	/**
	 * Retrieve the current color of this row value.
	 * 
	 * @return The current color value.
	 */
	public Color getColor() {
		Object aux = getEffectiveValue();
		return aux instanceof Color ? (Color) aux : null;
	}

	/**
	 * Retrieve the current date of this row value.
	 * 
	 * @return The current date value.
	 */
	public Date getDate() {
		Object aux = getEffectiveValue();
		return aux instanceof Date ? (Date) aux : null;
	}

	/**
	 * Commit the latest row changes to the base property.
	 */
	boolean commit() {
		// Returns true only when the descriptor was actually changed and the model was notified.
		if (!hasValue() || this.readOnly)
			return false;

		if (!usingDefault && this.value != null) {
			// An own value that equals what the descriptor already holds writes nothing. The
			// comparison uses the stored value when a default exists, and the effective value
			// otherwise.
			if (this.value.equals(hasDefault ? this.descriptor
					.getStoredValue() : this.descriptor.getEffectiveValue()))
				return false;
			this.descriptor.setStoredValue(this.value);

		} else {
			// A defaulted or null row only clears the descriptor when something is stored there.
			if (this.descriptor.getStoredValue() == null)
				return false;
			this.descriptor.clearStoredValue();
		}
		// The user data is written along with any change to the value.
		this.descriptor.setInvalidValue(this.userData);
		this.model.notifyChanged(this);
		return true;
	}

	/**
	 * Reset the property row by cancelling any pending changes and restoring
	 * the initial value of that property.
	 */
	public void reset() {
		// This repeats the constructor's non-read-only setup, dropping pending edits.
		if (this.descriptor != null) {
			this.value = this.descriptor.getStoredValue();
			this.usingDefault = false;
			if (this.value == null) {
				if (this.hasDefault)
					this.usingDefault = true;
				else
					resetToDefault();
			}
		}
	}

	/**
	 * Set a raw value, adapting it to the row type. Values that cannot be
	 * adapted make the row fall back to its default. The user data is cleared.
	 */
	public void setRawValue(Object obj) {
		// The descriptor must be non-null. A null result from normalizeValue means the value could
		// not be adapted, so the row falls back to its default.
		Object action = descriptor.normalizeValue(obj);
		if (action != null) {
			this.value = action;
			this.usingDefault = false;

		} else {
			this.value = null;
			if (this.hasDefault)
				this.usingDefault = true;
			else
				resetToDefault();
		}
		this.userData = null;
		// Only expandable rows fire a repaint event.
		if (this.expandable)
			notifyChanged();
	}

	/**
	 * Set an integer value, adapting it to the row type.
	 */
	public void setIntValue(int value) {
		setRawValue(ArrayUtil.toInteger(value));
	}

	/**
	 * Set the row value to its default one.
	 */
	private void resetToDefault() {
		this.value = computeDefault();
		// The computed default is kept as the row's own value, so the row is not marked as
		// defaulted.
		usingDefault = false;
	}

	/**
	 * Retrieve default value.
	 * 
	 * @return The default value.
	 */
	private Object computeDefault() {
		Object v = null;
		// With flag 2048 the defined value is used directly. Otherwise the fallback order is:
		// table default, then the defined value for multiple options, then the first override
		// label (type 7) or the first override code (type 6), and finally the defined value.
		if (descriptor.hasFlag(2048)) {
			v = table.getDefinedValue(descriptor);

		} else {
			if (hasDefault)
				v = table.valueFor(descriptor);
			if (v == null) {
				if (descriptor.isMultiple())
					v = table.getDefinedValue(descriptor);
				else {
					switch (descriptor.getType()) {
					case 7:
						if (choiceLabels != null && choiceLabels.length > 0)
							v = choiceLabels[0];
						break;

					case 6:
						if (overrideValues != null && overrideValues.length > 0)
							v = ArrayUtil.toInteger(overrideValues[0]);
						break;
					}
					if (v == null)
						v = table.getDefinedValue(descriptor);
				}
			}
		}
		return v;
	}

	/**
	 * Set user specific data
	 */
	public void setUserData(Object obj) {
		this.userData = obj;
	}

	public Object getUserData() {
		return this.userData;
	}

	/**
	 * Apply the defined value to the supplied property.
	 */
	void applyTo(Option property) {
		// A defaulted row or a null value clears the stored value on the target property.
		if (usingDefault || this.value == null)
			property.clearStoredValue();
		else
			property.setStoredValue(this.value);
	}

	/**
	 * Strictly check whether the supplied option matches the property defined
	 * by this row.
	 */
	boolean matchesDescriptor(Option option) {
		// The descriptor must be non-null here. Only type, limit and multiplicity are compared.
		return this.descriptor.getType() == option.getType()
				&& this.descriptor.getLimit() == option.getLimit()
				&& this.descriptor.isMultiple() == option.isMultiple();
	}

	/**
	 * If this row can be matched against the supplied property, then its value
	 * is returned, otherwise null is returned.
	 */
	Object getValueFor(Option property) {
		return matchesDescriptor(property) ? property.getEffectiveValue()
				: null;
	}

	/**
	 * Return true if the supplied option is compatible with this row.
	 */
	public boolean isValidFor(Option property) {
		// The editor chosen by the model for this row decides.
		return model.getCellEditorFor(this).accepts(this, property);
	}

	/**
	 * Reload the value of this row from the supplied property. When notify is
	 * set and the value changed, the row is repainted and the model is told.
	 * 
	 * @param property
	 *            Property whose value should be retrieved.
	 * @param notify
	 *            Whether to report a change.
	 */
	public void refresh(Option property, boolean notify) {
		// Store current value to check for changes
		Object oldValue = this.usingDefault ? null : this.value;

		// Retrieve the new row value
		Object refValue;
		// Only stored values are read through the editor. Otherwise the row falls back to the
		// default.
		if (property.hasStoredValue()) {
			refValue = this.model.getCellEditorFor(this).extractValue(this, property);
		} else
			refValue = null;

		if (refValue != null) {
			// The value is coerced first, then normalized. A null from either step falls back to
			// the default.
			refValue = descriptor.coerceValue(refValue);
			refValue = descriptor.normalizeValue(refValue);
		}

		if (refValue != null) {
			this.value = refValue;
			this.usingDefault = false;

		} else if (hasDefault)
			this.usingDefault = true;

		else
			resetToDefault();

		if (notify) {
			boolean modified;
			if (this.value == null || this.usingDefault)
				modified = oldValue != null;
			else
				modified = !this.value.equals(oldValue);

			// Only expandable rows repaint, but the model is always told of the change.
			if (modified) {
				// Notify the whole row
				if (this.expandable)
					notifyChanged();

				// Notify the model
				this.model.notifyChanging(this);
			}
		}
	}

	/**
	 * Check whether the row holds an own value instead of the default one.
	 * 
	 * @return true denotes a changed status.
	 */
	public boolean isModified() {
		return hasValue() && !this.readOnly && !this.usingDefault;
	}

	/**
	 * Clear the value of this row.
	 */
	public void clearValue(boolean notify) {
		// Nothing happens unless the row holds an own value.
		if (!isModified())
			return;

		Object oldValue = this.value;

		// Affect the value
		setRawValue(null);

		if (notify) {
			// Check changed flag
			if (this.value == null) {
				if (oldValue != null)
					this.model.notifyChanging(this);

			} else if (!this.value.equals(oldValue))
				this.model.notifyChanging(this);
		}
	}

	/**
	 * Check whether the property value was explicitly set, with a default
	 * available or differing from the computed default.
	 * 
	 * @return true denotes an overridden value.
	 */
	public boolean isOverridden() {
		// When a default is available, any own value counts as overridden. Otherwise the value
		// must differ from computeDefault, which is recomputed on each call.
		return hasValue() && !this.readOnly
				&& !this.usingDefault
				&& (this.hasDefault || this.value != null
						&& !value.equals(computeDefault()));
	}

	/**
	 * Check whether we are authorized to default.
	 */
	boolean isDefaultable() {
		return this.hasDefault && !this.noDefaultAllowed;
	}

	/**
	 * Returns whether our state is defaulted or not.
	 * 
	 * @return true denoting that our state is defaulted.
	 */
	public boolean isUsingDefault() {
		return this.usingDefault;
	}

	/**
	 * Specify whether the row state is defaulted or not.
	 * 
	 * @param usingDefault
	 *            true denoting that the value is defaulted.
	 */
	public void setUsingDefault(boolean usingDefault) {
		// Only rows with a default can toggle. resetToDefault clears usingDefault, so the
		// assignment after it must come last.
		if (this.hasDefault && this.usingDefault != usingDefault) {
			if (!usingDefault && this.value == null)
				resetToDefault();
			this.userData = null;
			this.usingDefault = usingDefault;
			notifyChanged();
		}
	}

	/**
	 * Whether the property is read-only.
	 * 
	 * @return true denotes a read-only property.
	 */
	public boolean isReadOnly() {
		return this.readOnly;
	}

	/**
	 * Set read-only state, or restore it to read-write.
	 * 
	 * @param value
	 *            The state to be set, true for read-only state.
	 */
	public void setReadOnly(boolean value) {
		this.readOnly = value;
	}

	/**
	 * Whether the property row is enabled.
	 * 
	 * @return true denotes an enabled property.
	 */
	public boolean isEnabled() {
		return this.enabled;
	}

	/**
	 * Enable or disable the row. Depending on the option flags, the default
	 * state of the row changes along.
	 * 
	 * @param value
	 *            The enabled state to be set, true denotes an enabled state.
	 */
	public void setEnabled(boolean value) {
		// On enable, noDefaultAllowed drops the default. On disable, defaultable is checked before
		// pendingReset. No change event is fired here.
		if (this.enabled != value) {
			this.enabled = value;
			if (value) {
				if (this.noDefaultAllowed) {
					this.hasDefault = false;
					this.usingDefault = false;
					if (this.value == null)
						resetToDefault();
				}

			} else if (this.defaultable) {
				this.hasDefault = true;
				this.usingDefault = true;

			} else if (this.pendingReset) {
				this.hasDefault = false;
				this.usingDefault = false;
				resetToDefault();
			}
		}
	}

	/**
	 * Tells whether the row repaints on changes and can take the focus.
	 * 
	 * @return true denoting an expandable row.
	 */
	public boolean isExpandable() {
		return this.expandable;
	}

	/**
	 * Set whether the row repaints on changes and can take the focus.
	 * 
	 * @param value
	 *            true denotes an expandable row.
	 */
	public void setExpandable(boolean value) {
		this.expandable = value;
	}

	/**
	 * Check whether the property row can be edited.
	 */
	public boolean isEditing() {
		return hasValue() && this.enabled && !this.readOnly;
	}

	/**
	 * Signal that the data of the property row has changed. This fires a table
	 * update event for this specific row, unless the table is being built.
	 */
	public void notifyChanged() {
		// A rowIndex of -1 means the row is not yet placed in the table. No event is fired while
		// the table is being built.
		if (!table.isBuilding() && this.rowIndex >= 0)
			table.fireTableRowsUpdated(this.rowIndex, this.rowIndex);
	}

	/**
	 * Give focus to the default cell editor of this property row.
	 */
	public void focusEditor() {
		// Non-expandable rows never take the focus.
		if (this.expandable) {
			this.model.selectProperty(this, true);
			this.model.requestFocus();
		}
	}

	/**
	 * Return the value of this row when it is an absolute URI (with a scheme
	 * longer than a drive letter), otherwise null.
	 */
	public String getUri() {
		Object v = getEffectiveValue();
		if (!(v instanceof String))
			return null;
		String text = ((String) v).trim();
		try {
			java.net.URI uri = new java.net.URI(text);
			return uri.getScheme() != null && uri.getScheme().length() > 1 ? text : null;
		} catch (java.net.URISyntaxException e) {
			return null;
		}
	}

	public boolean hasUri() {
		return getUri() != null;
	}

	/**
	 * Set client and situation specific data
	 */
	public void setTag(Object tag) {
		this.tag = tag;
	}

	public Object getTag() {
		return this.tag;
	}
}
