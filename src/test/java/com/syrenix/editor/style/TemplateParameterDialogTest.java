/*
 * Drives the template parameter dialog in a live Swing session. Setup starts an engine, adds an
 * untitled template, finds the showing MainWindow, and builds the panel, table and dialog on a
 * newly inserted parameter; it then locates the dialog's StyleValueEditor. Tests change properties
 * by id through edit and then check enabled states or the applied name. A daemon thread keeps
 * pressing OK on any showing option-pane dialog so that modal messages do not block setup or a
 * test. Teardown interrupts that thread and disposes every window.
 */
package com.syrenix.editor.style;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeFalse;

import com.syrenix.c.inspector.Renderer;
import com.syrenix.data.DSMTypeRegistry;
import com.syrenix.editor.MainWindow;
import com.syrenix.editor.TemplateManager;
import com.syrenix.element.TemplateImpl;
import com.syrenix.element.TemplateParameter;
import com.syrenix.ui.TabbedDialog;
import com.syrenix.ui.style.StyleValueEditor;
import com.syrenix.util.DocumentEngine;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class TemplateParameterDialogTest {

    private TemplateParameter param;
    private TemplateParameterDialog dialog;
    private StyleValueEditor editor;
    private Thread answer;

    /**
     * Depth-first search for the first component of the given type. When text is given, the match
     * must also carry that text, and the match is cast to JButton to read it, so callers pass text
     * only together with JButton.class.
     */
    private static Component find(Container c, Class type, String text) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)
                && (text == null || text.equals(((JButton) child).getText())))
                return child;
            if (child instanceof Container) {
                Component found = find((Container) child, type, text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /** Starts editing the value of property id, as a click on its cell does, and types value. */
    private void edit(int id, Object value) {
        // Scans every row for the one whose property is the visible property with this id and
        // opens column 1 of that row for editing. The value is then set on whatever editor
        // component is active, which must be a Renderer.
        for (int row = 0; row < editor.getRowCount(); row++)
            if (editor.getPropertyAt(row) == editor.getVisiblePropertyAt(id))
                editor.editCellAt(row, 1);
        ((Renderer) editor.getEditorComponent()).setValue(value);
    }

    /** Opens the dialog on a new parameter, as the Parameters tab's New... button does. */
    @Before
    public void openDialog() throws Exception {
        // Without a display the test is skipped rather than failed.
        assumeFalse(GraphicsEnvironment.isHeadless());
        DocumentEngine app = new DocumentEngine();
        // The new window shows the engine's notice, and a refused check shows its message; each is
        // answered with OK, as a user does.
        answer = new Thread(() -> {
            // Polls all windows every 100 ms for a showing JDialog that contains a JOptionPane.
            while (true) {
                for (Window w : Window.getWindows())
                    if (w instanceof JDialog && w.isShowing()
                        && find(w, JOptionPane.class, null) != null)
                        EventQueue.invokeLater(() ->
                            ((JButton) find(w, JButton.class, "OK")).doClick());
                // An interrupt from closeWindows is noticed here and ends the loop.
                try { Thread.sleep(100); } catch (InterruptedException e) { return; }
            }
        });
        // As a daemon, the poller cannot keep the JVM running after the tests.
        answer.setDaemon(true);
        answer.start();
        TemplateImpl template = new TemplateImpl(app,
            ((DSMTypeRegistry) app.getDataSource()).getTypeDefinition("#any"));
        template.setTemplateName("Untitled1");
        new TemplateManager(app).addTemplate(template);
        MainWindow window = null;
        // If more than one MainWindow is showing, the last one in the frame list is used.
        for (Frame f : Frame.getFrames())
            if (f instanceof MainWindow && f.isShowing())
                window = (MainWindow) f;
        ParametersPanel panel = new ParametersPanel(window, new TemplateTypePanel(window));
        new TabbedDialog(window, "Properties").addPage(panel);
        ParameterTable table = new ParameterTable(panel);
        param = new TemplateParameter();
        // The parameter is put into the table's document with no predecessor before the dialog is
        // opened on it, the same order the New... button follows.
        table.document.insertAfter(null, param);
        dialog = new TemplateParameterDialog(table, param);
        // Passing null text makes find return the first StyleValueEditor in the content pane.
        editor = (StyleValueEditor) find(dialog.getContentPane(), StyleValueEditor.class, null);
    }

    @After
    public void closeWindows() {
        // Stops the OK-pressing thread before the windows it watches are disposed.
        answer.interrupt();
        for (Window w : Window.getWindows())
            w.dispose();
    }

    /** A single-valued string parameter offers suggested values and no list options. */
    @Test
    public void stringTypeEnablesSuggestedValuesUnlessList() {
        // Property 1024 set to 2 and committed must leave property 4 enabled and 1281 disabled.
        // Then setting 1280 to true must reverse both states.
        edit(1024, 2);
        editor.stopEditing();
        assertEquals(true, editor.getVisiblePropertyAt(4).isEnabled());
        assertEquals(false, editor.getVisiblePropertyAt(1281).isEnabled());

        edit(1280, Boolean.TRUE);
        editor.stopEditing();
        assertEquals(false, editor.getVisiblePropertyAt(4).isEnabled());
        assertEquals(true, editor.getVisiblePropertyAt(1281).isEnabled());
    }

    /** Apply pressed while the name cell is still being edited applies the typed name. */
    @Test
    public void applyTakesTheNameBeingEdited() {
        // The edit is left open with no stopEditing, so Apply itself has to commit the pending
        // cell value for the name to arrive.
        edit(1, "abc");
        ((JButton) find(dialog.getContentPane(), JButton.class, "Apply")).doClick();

        assertEquals(true, dialog.isApplied());
        assertEquals("abc", param.getDisplayName());
    }
}
