package com.syrenix.xml.xmlspy;

import com.syrenix.api.dsm.DSMElement;

import java.util.HashMap;
import java.util.Vector;

/**
 * A schema component described in the XMLSpy documentation: its anchor, its heading ("element
 * item", "complexType Address" ...), its diagram and the element of the data model it is matched
 * with.
 */
final class SpyComponent {

    /** The anchor name of the component in the documentation */
    String key;
    /** The heading: the component kind, a space and the component name */
    String label;
    /** Only components with a "kind name" heading can be matched with elements */
    boolean matchable;
    /** The order of the component in the documentation; the first of equal headings wins */
    int priority;
    /** The diagram image, relative to the documentation directory; null without a diagram */
    String fileName = null;
    /** The name of the image map of the diagram; null without one */
    String groupKey = null;
    /** The matched element, null until matched */
    DSMElement element = null;

    SpyComponent(String key, String label, int priority) {
        this.key = key;
        this.label = label;
        this.priority = priority;
        this.matchable = label.indexOf(' ') > 0;
    }

    String describe() {
        return label;
    }

    /**
     * The index maps a heading to the components having it, in the order they were added.
     */
    static void addComponent(HashMap index, SpyComponent c) {
        Vector v = (Vector) index.get(c.label);
        if (v == null) {
            v = new Vector();
            index.put(c.label, v);
        }
        v.add(c);
    }

    static SpyComponent findComponent(HashMap index, String label) {
        Vector v = (Vector) index.get(label);
        return (v != null && !v.isEmpty()) ? (SpyComponent) v.firstElement() : null;
    }

    static void removeComponent(HashMap index, SpyComponent c) {
        Vector v = (Vector) index.get(c.label);
        if (v != null)
            v.remove(c);
    }
}
