/*
 * Keeps a template's stock sections as children plus a HashMap from section name to section, so
 * getSection and hasSection answer without scanning the children. Each override that reads, saves,
 * replaces or removes sections calls the ContainerElement version first and then updates the map.
 * Event 3 re-sorts the children by trimmed, case-insensitive name, and makeUniqueName builds names
 * that avoid every key in the map.
 */
package com.syrenix.element;

import com.syrenix.api.template.TemplateException;
import com.syrenix.data.ElementType;
import com.syrenix.util.ElementList;
import com.syrenix.util.Selectable;

import java.io.IOException;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Stock common section list retained inside the trailer.
 *
 */
public final class StockSectionList
	extends ContainerElement
	implements Comparator, Selectable
{
	/**
	 * Index keyed by getName. Every path that adds, replaces or removes a child must update it
	 * too, or lookups drift from children.
	 */
	HashMap sectionsByName = new HashMap();

	public StockSectionList(TemplateImpl template) {
		super(template, "<STOCK_SECTIONS>", "</STOCK_SECTIONS>", -229410316);
	}

	public ElementType getRootRule() { return getTemplate().getDsm().getRootType(); }

	public Section getSection(String name) {
		return (Section)sectionsByName.get(name);
	}

	public boolean hasSection(String name) {
		return sectionsByName.containsKey(name);
	}

    public HashMap getSectionMap() {
        return sectionsByName;
    }

	public boolean canAccept(Section s) { return true;}

	public void writeCommonAttrs(int version, Section s) {
		super.writeCommonAttrs(version, s);
		// The name is read after the parent call, so the map holds the section under the name it
		// has after that call.
		sectionsByName.put(s.getName(), s);
	}

	public void writeAttributes(Section element)
	{
		super.writeAttributes(element);
		sectionsByName.put( element.getName(), element);
	}

	public boolean writeIfSupported(Section oldSect, Section newSect) {
		boolean saved = super.writeIfSupported(oldSect, newSect);
		if (saved) {
			Object old = sectionsByName.put(newSect.getName(), newSect);
			// Renaming "A" to "B": put finds no entry for "B" and "A" still maps to oldSect, so
			// "A" is dropped. With an unchanged name, put already returned oldSect and nothing is
			// removed.
			if (old != oldSect && sectionsByName.get(oldSect.getName()) == oldSect)
				sectionsByName.remove(oldSect.getName());
		}
		return saved;
	}

	public boolean remove(BaseElement element) {
		boolean removed = super.remove(element);
		if (removed) {
			// The cast requires element to be a Section, and the map entry is removed only once
			// super.remove reports success.
			sectionsByName.remove(((Section)element).getName());
		}
		return removed;
	}

	public void onEvent(int eventType, Object[] args) {
		super.onEvent(eventType, args);
		if (eventType == 3) {
			reindex();
		}
	}

	public void read(TemplateReader in) throws TemplateException, IOException {

		super.read(in);

		Object[] items = children.getArray();
		int len = children.size();
		// Walking down from the last child means that, among children sharing a name, the first
		// one ends up in the map.
		for(int i = len; --i >= 0;) {
			Section s = (Section)items[i];
			sectionsByName.put(s.getName(), s);
		}
	}

	public int compare(Object o1, Object o2) {
		Section s1 = (Section)o1;
		Section s2 = (Section)o2;
		// Surrounding spaces and case are ignored, so " alpha" sorts before "Beta".
		return s1.getName().trim().compareToIgnoreCase(s2.getName().trim());
	}

	public void reindex() {
		children.sort(this);
	}

	public ElementList findMatching(ElementType et) {
		ElementList selected = new ElementList();
		Object[] array = children.getArray();
		int n = children.size();
		for (int i = 0; i < n; i++) {
			Section section = (Section)array[i];
			if (section.accepts(et))
				selected.add(section);
		}
		return selected;
	}

    public String makeUniqueName(String sectionName) {
        StringBuffer buf = new StringBuffer(sectionName.trim());
        if (hasSection(buf.toString())) {
            int i = buf.length();
            // Scans back over trailing digits; i ends on the last non-digit, or at -1 if the name
            // is all digits.
            for (; --i >= 0;) {
                char ch = buf.charAt(i);
                if (! Character.isDigit(ch))
                    break;
            }

            i++;
            String pref = buf.substring(0, i);
            int num = 0;
            try {
                // Without trailing digits, parseInt on "" fails and num stays 0, so "Page" becomes
                // "Page1". "Page2" becomes "Page3", and "Page007" becomes "Page8" if that name is
                // free.
                num = Integer.parseInt(buf.substring(i));
            }
            catch (NumberFormatException nfe) {
            }

            do {
                buf = new StringBuffer(pref).append(String.valueOf(++num));
            } while (hasSection(buf.toString()));
        }

        return buf.toString();
    }

	public boolean accepts(Object child) {
		return ((child instanceof AreaContainer) ||
		    (child instanceof Picture) ||
		    (child instanceof CallTemplateSection));
	}

	public int getLevel() {
		return 2;
	}
}
