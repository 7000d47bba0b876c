package com.syrenix.element;

import com.syrenix.util.Messages;

/**
 * Binding of a name to a named style.
 *
 */
public class NamedBinding
	implements Cloneable, Comparable
{
	private String name = null;
	private NamedStyle binding = null;
	private String description = null;

	public String toString() {
		return (name != null) ? name : "???";
	}

	public Object clone() {
		try {
			// Shallow copy: the clone shares the same NamedStyle instance.
			return super.clone();
		} catch (CloneNotSupportedException ex) {
			return null;
		}
	}

    public boolean equals(Object obj) {
        if (!(obj instanceof NamedBinding))
            return false;
        NamedBinding val = (NamedBinding)obj;

		boolean nameMatched;
		// A null and an empty name count as equal. Other names must match exactly, and bindings
		// must be the same instance.
		if (Messages.isEmpty(name)) {
			nameMatched = Messages.isEmpty(val.name);
		} else {
			nameMatched = name.equals(val.name);
		}


        return nameMatched && binding == val.binding;
    }

    public int hashCode() {
		int h = Messages.isEmpty(name) ? 0 : name.hashCode();
		return 31 * h + System.identityHashCode(binding);
    }

    public int compareTo(Object obj) {
		// Orders by name; an unnamed binding sorts as "???". The argument must not be null.
		return toString().compareTo(obj.toString());
	}

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }

	public NamedStyle getBinding() { return binding; }
	public void setBinding(NamedStyle binding) { this.binding = binding; }

	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
}
