/*
 * Holds AttributeEntry objects in a HashMap keyed by each entry's attribute name, so entries are
 * found, added and removed by that name. The constructor fills the map from DSMAttribute
 * definitions. Lookups and sorted views can hide entries marked required, and attachTo resolves
 * each entry's reference against a TypeRegistry.
 */
package com.syrenix.data;

import com.syrenix.api.dsm.DSMAttribute;
import com.syrenix.api.dsm.DSMException;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * A Map of AttributeEntry objects.
 */
public class ElementMap extends HashMap
{
    public ElementMap() {
    }

    public ElementMap(
        ElementType owner, DSMAttribute[] elements)
        throws DSMException
    {
        if (elements != null) {
            for (int i = 0; i < elements.length; i++) {
                DSMAttribute e = elements[i];
                // Undefined attributes are skipped; if two defined attributes give the same name,
                // the later one replaces the earlier.
                if (e.isDefined()) {
                    AttributeEntry ent = new AttributeEntry(owner, e);
                    put(ent.getAttributeName(), ent);
                }
            }
        }
    }

    public final Iterator valueIterator() {
        return values().iterator();
    }

    public final AttributeEntry findByName(String name) {
        return (AttributeEntry) get(name);
    }

    public final AttributeEntry findVisible(String name) {
        AttributeEntry ae = (AttributeEntry) get(name);
        // Entries marked required are treated as absent here, so a name that is present in the map
        // can still yield null.
        return ae == null || ae.isRequired() ? null : ae;
    }

    public final boolean containsName(String name) {
        return containsKey(name);
    }

    public final boolean containsElement(AttributeEntry element) {
        return element != null && containsKey(element.getAttributeName());
    }

    public AttributeEntry addElement(AttributeEntry element) {
        // Replaces any entry with the same name and returns the replaced entry, or null when the
        // name was new.
        return (AttributeEntry) put(element.getAttributeName(), element);
    }

    public void addIfAbsent(AttributeEntry entry) {
        String name = entry.getAttributeName();
        if (!containsKey(name)) {
            put(name, entry);
        }
    }

    public final void addAll(Iterator i)
    {
        while (i.hasNext()) {
            // Goes through addIfAbsent, so entries already in the map win over incoming entries
            // with the same name.
            addIfAbsent((AttributeEntry) i.next());
        }
    }

    public void removeElement(AttributeEntry entry) {
        remove(entry.getAttributeName());
    }

    public void removeByName(String name) {
        remove(name);
    }

    public final Vector getSorted(boolean incude_required) {
        Vector sorted;
        if (incude_required) {
            sorted = new Vector(values());
        }
        else {
            sorted = new Vector(size());
            for (Iterator i = values().iterator(); i.hasNext(); ) {
                AttributeEntry ae = (AttributeEntry) i.next();
                if (!ae.isRequired()) {
                    sorted.add(ae);
                }
            }
        }
        // Collections.sort needs the entries to be mutually Comparable; the result is a new
        // Vector, so changing it leaves the map untouched.
        Collections.sort(sorted);
        return sorted;
    }

    public final Vector getAll() {
        return getSorted(false);
    }

    public final Enumeration enumerate(boolean include_required) {
        return getSorted(include_required).elements();
    }

    public final Enumeration enumerate() {
        return getSorted(false).elements();
    }

    final void attachTo(TypeRegistry owner) {
        for (Iterator i = values().iterator(); i.hasNext(); ) {
            AttributeEntry e = (AttributeEntry) i.next();
            e.resolveReference(owner);
        }
    }
}
