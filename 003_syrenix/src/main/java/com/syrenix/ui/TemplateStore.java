/*
 * Keeps a most-recent-first list of WindowLayoutState entries in a prefixed property store. reload
 * reads the entries under the template key and drops duplicate paths and entries with no path.
 * save rewrites the properties as template.1 to template.N, capped at 35 entries, and only when
 * something changed. scheduleSave restarts a 200 ms Swing timer whose firing calls save, so a
 * burst of changes gives a single write.
 */
package com.syrenix.ui;

import com.syrenix.model.PropertyStore;
import com.syrenix.element.TemplateImpl;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.Timer;

/**
 * Keeps the recently used templates together with their window layout state.
 */
public class TemplateStore extends PropertyStore implements ActionListener {
	public static final String TEMPLATE_KEY = "template";
	/**
	 * Limits both the names offered and the entries written by save; the list in memory may hold
	 * more.
	 */
	private static final int MAX_ENTRIES = 35;
	private Vector entries = new Vector();
	private boolean dirty = false;
	private Timer saveTimer = new Timer(200, this);

	TemplateStore(String host) {
		this.setPrefix(host);
	}

	Vector getNames() {
		int count = Math.min(entries.size(), MAX_ENTRIES);
		Vector v = new Vector(count);

		for (int n = 0; n < count; n++) {
			v.add(((WindowLayoutState) entries.get(n)).filePath);
		}
		return v;
	}

	String getFirstName() {
		return entries.isEmpty() ? null
				: ((WindowLayoutState) entries.firstElement()).filePath;
	}

	synchronized void moveToFront(TemplateImpl template) {
		File f = template.getFile();

		// Stops before index 0, since an entry already first needs no move.
		for (int n = entries.size(); --n > 0;) {
			WindowLayoutState entry = (WindowLayoutState) entries.get(n);

			if (entry.file.equals(f)) {
				entries.remove(entry);
				entries.add(0, entry);
				dirty = true;
			}
		}
	}

	WindowLayoutState findEntry(File f) {
		for (int n = entries.size(); --n >= 0;) {
			WindowLayoutState entry = (WindowLayoutState) entries.get(n);

			if (entry.file.equals(f))
				return entry;
		}
		return null; // not found
	}

	void removeFile(File f) {
		for (int n = entries.size(); --n >= 0;)
			if (((WindowLayoutState) entries.get(n)).file.equals(f)) {
				entries.remove(n);
				dirty = true;
			}
	}

	/**
	 * Records the state of the specified context, adding a new entry if its
	 * file has none yet.
	 */
	synchronized void recordDocument(AppContext context) {
		// New entries are appended at the end; only moveToFront puts an entry first.
		if (context.getState() == 0 && context.isReady()
				&& !context.getTemplate().isDsmReady()) {
			WindowLayoutState entry = findEntry(context.getFile());

			if (entry == null) {
				entry = new WindowLayoutState();
				entries.add(entry);
			}
			entry.captureState(context);
			dirty = true;
		}
	}

	WindowLayoutState getCurrent() {
		// With no entries, a fresh state is returned without being stored.
		return !entries.isEmpty() ? (WindowLayoutState) entries.firstElement()
				: new WindowLayoutState();
	}

	@Override
	public void reload() {
		super.reload();
		HashMap names = new HashMap();

		entries.clear();
		for (Enumeration e = properties.keysWithPrefix(TEMPLATE_KEY); e
				.hasMoreElements();) {
			String key = (String) e.nextElement();
			WindowLayoutState entry = new WindowLayoutState();

			entry.loadState(this, TEMPLATE_KEY + "." + key);
			// The first entry seen for a path wins; later duplicates are ignored.
			if (entry.filePath != null && !names.containsKey(entry.filePath)) {
				entries.add(entry);
				names.put(entry.filePath, entry);
			}
		}
	}

	@Override
	public synchronized void save() {
		// Stopping the timer keeps a pending scheduled save from running again after this direct
		// call.
		saveTimer.stop();
		if (dirty) {
			// Clearing first drops stale keys from removed entries and those past the cap; keys
			// are numbered from 1 in list order.
			properties.clear();
			int count = Math.min(entries.size(), MAX_ENTRIES);

			for (int n = 0; n < count; n++) {
				WindowLayoutState entry = (WindowLayoutState) entries.get(n);

				entry.saveState(this, TEMPLATE_KEY + "." + String.valueOf(n + 1));
			}
			super.save();
			dirty = false;
		}
	}

	/**
	 * Schedule a future write, resetting the previous wait.
	 */
	public void scheduleSave() {
		saveTimer.restart();
	}

	public void actionPerformed(ActionEvent e) {
		save();
	}
}
