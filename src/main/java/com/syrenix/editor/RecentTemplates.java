/*
 * Keeps a list of window states for recently used templates, with the most recent at index 0.
 * recordDocument updates or appends the entry for the current template, onFileOpened moves an
 * opened file's entry to the front, and removeEntry drops entries. Each change sets dirty. save
 * writes at most 35 entries as numbered properties and only when dirty; scheduleSave restarts a
 * 200 ms Swing timer whose firing calls save, so a burst of requests leads to one write. load
 * rebuilds the list from the stored properties and skips duplicate paths.
 */
package com.syrenix.editor;

import com.syrenix.element.TemplateImpl;
import com.syrenix.util.model.SettingsFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.Timer;

public class RecentTemplates extends SettingsFile
    implements ActionListener {

    /**
     * Property prefix; each entry is stored under "template.<n>".
     */
    public static final String TEMPLATE_KEY = "template";

    /**
     * Caps both getTopNames and the number of entries written by save; entries beyond it are kept
     * in memory only until the next load.
     */
    private static final int MAX_ENTRIES = 35;

    /**
     * WindowState objects in order of use, with the most recent first.
     */
    private Vector entries;

    /**
     * Set by every change, and cleared only after save has written the file.
     */
    private boolean dirty = false;

    private Timer saveTimer;

    /**
     * The timer calls actionPerformed 200 ms after its last restart.
     */
    RecentTemplates(String file) {
        entries = new Vector();
        saveTimer = new Timer(200, this);
        setFile(file);
    }

    /** Returns the paths of up to 35 recently opened templates */
    Vector getTopNames() {
        // Example: with 40 entries only the first 35 paths are returned.
        int length = Math.min(entries.size(), MAX_ENTRIES);
        Vector names = new Vector(length);
        for(int i=0; i < length; i++)
            names.add(((WindowState)entries.get(i)).docPath);
        return names;
    }

    String getFirstName() {
        return entries.isEmpty() ? null : ((WindowState) entries.firstElement()).docPath;
    }

    /**
     * Scans from the last index down to 1, moving each entry for the file to the front. An entry
     * already at index 0 is never examined and stays in place.
     */
    synchronized void onFileOpened(TemplateImpl t) {
        File file = t.getFile();
        int i = entries.size();
        while(--i > 0) {
            WindowState e = (WindowState) entries.get(i);
            if (e.file.equals(file)) {
                entries.remove(e);
                entries.add(0, e); // place it to the top
                dirty = true; // mark for saving
            }
        }
    }

    /**
     * Returns the match with the highest index, or null when none exists.
     */
    WindowState findEntry(File file) {
        int i = entries.size();
        while(--i >= 0) {
            WindowState e = (WindowState) entries.get(i);
            if (e.file.equals(file))
                return e;
        }
        return null;
    }

    /** Removes all the entries corresponding to the given file. */
    void removeEntry(File file) {
        // Iterates backwards so removing index i does not shift entries not yet visited.
        int i = entries.size();
        while(--i >= 0) {
            WindowState e = (WindowState) entries.get(i);
            if (e.file.equals(file)) {
                entries.remove(i);
                dirty = true;
            }
        }
    }

    /**
     * Only windows in state 0 that have a template not backed by DSM are recorded. A new entry is
     * appended at the end, not the front, and an existing one is updated in place.
     */
    synchronized void recordDocument(MainWindow c) {
        if (c.getState() == 0 && c.hasTemplate()
        && !c.getTemplate().isDsmBacked()) {
            WindowState e = findEntry(c.getTemplateFile());
            if (e == null) {
                e = new WindowState();
                entries.add(e);
            }
            e.captureWindow(c);
            dirty = true;
        }
    }

    /**
     * Never returns null; with no entries it returns a fresh, unsaved WindowState.
     */
    WindowState getMostRecent() {
        return !entries.isEmpty() ? (WindowState)entries.firstElement()
            : new WindowState();
    }

    /**
     * Entries with no docPath are skipped, and for repeated paths the first one read is kept.
     */
    public void load() {
        super.load();
        HashMap names = new HashMap();
        entries.clear();
        Enumeration e = properties.propertyNames(TEMPLATE_KEY);
        while(e.hasMoreElements()) {
            String id = (String) e.nextElement();
            WindowState entry = new WindowState();
            entry.loadProperties(this, TEMPLATE_KEY + '.' + id);
            if (entry.docPath != null && !names.containsKey(entry.docPath)) {
                entries.add(entry);
                names.put(entry.docPath, entry);
            }
        }
    }

    /**
     * Stopping the timer first keeps a pending scheduled save from running again. Properties are
     * cleared so removed entries are not written, and entries are numbered from 1.
     */
    public synchronized void save() {
        saveTimer.stop();
        if (dirty) {
            properties.clear();

            int length = Math.min(entries.size(), MAX_ENTRIES);
            for(int i = 0; i < length; i++)
                ((WindowState)entries.get(i)).saveProperties(this, TEMPLATE_KEY + '.' + (i+1));
            super.save();
            dirty = false;
        }
    }

    /** Makes a delayed save operation later */
    public void scheduleSave() {
        // Restarting resets the countdown, so each call postpones the save by another 200 ms.
        saveTimer.restart();
    }

    public void actionPerformed(ActionEvent e) {
        save();
    }
}
