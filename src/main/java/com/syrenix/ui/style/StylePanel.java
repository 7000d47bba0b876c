package com.syrenix.ui.style;

import com.syrenix.element.NamedStyle;
import com.syrenix.element.FormulaControl;
import com.syrenix.c.inspector.Inspectable;
import com.syrenix.c.inspector.RowChangeEvent;
import com.syrenix.editor.MainWindow;
import com.syrenix.editor.style.FormattingStylesDialog;
import com.syrenix.model.PropertyProvider;
import com.syrenix.model.Registry;
import com.syrenix.ui.BaseDialog;
import com.syrenix.ui.SettingsPanel;
import com.syrenix.util.StateStore;
import com.syrenix.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.border.Border;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * Base class for style panels.
 */
public class StylePanel extends SettingsPanel implements Inspectable {
    /**
     * Subclasses return their own code. The copy command below locates a sibling panel through
     * findPanel using these codes.
     */
    public static final String TYPE_CODE = "03101530";

    protected StyleValueEditor editor;
    /**
     * The single key under which editor properties are saved and loaded.
     */
    private static final int DEFAULT_MODE = 0;

    /**
     * Creates an editor for style properties of given field element.
     */
    public StylePanel(MainWindow owner, FormulaControl element,
            PropertyProvider parent, int[] visible, int[] shown) {
        super(owner);
        // buildUi, and so afterLayout, runs inside this constructor, before any subclass field
        // initializers. Subclasses that need their fields during layout use the protected
        // constructor and call buildUi themselves.
        buildUi(element, parent, visible, shown);
    }

    /**
     * Creates an editor for style properties of given field element.
     */
    public StylePanel(MainWindow owner, FormulaControl element, int[] visible,
            int[] shown) {
        super(owner);
        buildUi(element, null, visible, shown);
    }

    /**
     * Creates an editor for all properties of the given field element
     */
    public StylePanel(MainWindow owner, FormulaControl element, String title) {
        super(owner);
        buildUi(element, null, null, null);
        setTabName(title);
    }

    /**
     * Constructor for subclasses that call buildUi themselves.
     */
    protected StylePanel(MainWindow owner) {
        super(owner);
    }

    /**
     * Implementation of Inspectable
     */
    public String getDisplayName() {
        return TYPE_CODE;
    }

    /**
     * Called to build inspector ui from given parameters
     */
    protected void buildUi(FormulaControl element, PropertyProvider parent,
            int[] visible, int[] shown) {
        setLayout(new BorderLayout());

        // create the property editor
        editor = new StyleValueEditor(application, element, parent, visible,
                shown);
        // The panel listens to the editor, which delivers the row change callbacks below.
        editor.addListener(this);
        JScrollPane sp = new JScrollPane(editor);

        // optional side component below the editor
        JComponent sb = createSideComponent();
        if (sb != null) {
            // Only when a side component exists is the editor limited to 13 rows and placed in a
            // vertical split with it.
            editor.setVisibleRowCount(13);

            ColorUIResource dshad = MetalLookAndFeel
                    .getControlDarkShadow();
            ColorUIResource hlight = MetalLookAndFeel
                    .getControlHighlight();

            Border mb1 = SwingUtils.createBorder(null, null, hlight,
                    hlight);
            Border mb2 = SwingUtils.createBorder(null, dshad, dshad, dshad);
            sb.setBorder(SwingUtils.combineBorders(mb1, mb2));

            JSplitPane sbsp = new JSplitPane(JSplitPane.VERTICAL_SPLIT, sp, sb);
            sbsp.setBorder(null);

            // editors with more than 6 categories get a larger share
            double weight = (editor.getCategoryCount() > 6 ? 0.85 : 0.5);
            SwingUtils.setSplitRatio(sbsp, weight, 1.0);
            add(sbsp, BorderLayout.CENTER);
        } else {
            add(sp, BorderLayout.CENTER);
        }

        // empty trailing border for more margin
        setBorder(BorderFactory.createEmptyBorder(2, 2, 1, 1));
        // Called last, so overrides can rely on the editor and the layout being complete.
        afterLayout();
    }

    /**
     * Called after UI building is over
     */
    protected void afterLayout() {
    }

    /**
     * Called to create a side component shown below the editor; none by
     * default.
     */
    protected JComponent createSideComponent() {
        return null;
    }

    /**
     * Called after refresh is called on panel
     */
    protected void onRefreshed() {
    }

    /**
     * Called if a property changes
     */
    public void onChanged(RowChangeEvent e) {
    }

    /**
     * Called when a property is about to change
     */
    public void onModified(RowChangeEvent e) {
    }

    /**
     * Called after a property is changed
     */
    public void onSelected(RowChangeEvent e) {
    }

    public StyleValueEditor getEditor() {
        return editor;
    }

    /**
     * @override
     */
    public void refreshView() {
        editor.refresh();
        onRefreshed();
    }

    /**
     * @override
     */
    public void reloadView() {
        editor.reload();
        onRefreshed();
    }

    /**
     * Override to refresh the view
     */
    public void onHide() {
        refreshView();
    }

    /**
     * Always available unless specified otherwise in the subclasses
     */
    public boolean isAvailable() {
        return true;
    }

    /**
     * Validates the data of the editor
     */
    public boolean isDataValid() {
        // check if the active editor has valid data
        return editor.commitEdits();
    }

    /**
     * @override
     */
    public void actionPerformed(ActionEvent e) {
        BaseDialog dlg = getTabPage();

        String cmd = e.getActionCommand();
        if (cmd.equals("Styles...")) {
            SwingUtils.prepareForDialog((Component) dlg);

            // open the style manager
            final FormattingStylesDialog stylesDialog = new FormattingStylesDialog(dlg);
            stylesDialog.addDialogListener(this);
            stylesDialog.show();
            return;
        }

        if (cmd.equals("Copy to New Style...")) {
            SwingUtils.prepareForDialog((Component) dlg);

            // open the style manager
            final FormattingStylesDialog stylesDialog = new FormattingStylesDialog(dlg);
            stylesDialog.addDialogListener(this);

            // The menu item must carry an Integer under this key. ParagraphPanel sets 0.
            final int type = ((Integer) ((JMenuItem) e.getSource())
                    .getClientProperty(NamedStyle.styleClass)).intValue();

            // fill the dialog with a new style copied from the editors later on the event queue
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    NamedStyle ns = new NamedStyle();
                    ns.setKind(type);
                    ns.getAttributes().applyFrom(editor);

                    // also copy the values of the sibling panel
                    String parentCode = (type == 0 ? "03101533"
                            : "03101536");

                    StylePanel sibling = (StylePanel) getContainer()
                            .findTab(parentCode);
                    if (sibling != null)
                        ns.getAttributes().applyFrom(sibling.editor);

                    // and stuff it inside the dialog
                    stylesDialog.setStyle(ns);
                }
            });

            stylesDialog.show();
            return;
        }

        // An applied style dialog refreshes the whole application, then fires "styles", which
        // ParagraphPanel uses to rebind its style row.
        if (e.getSource() instanceof FormattingStylesDialog) {
            FormattingStylesDialog mod = (FormattingStylesDialog) e.getSource();
            if (mod.isApplied()) {
                SwingUtils.prepareForDialog((Component) mod);

                application.refreshAllTabs();

                // fire a style changed event so any container can react the event
                String eventState = "styles";
                fireSimpleEvent(eventState);
            }
            return;
        }

        super.actionPerformed(e);
    }

    /**
     * Implementation of SettingsPanel to save the active values
     */
    protected void saveSettingsTo(StateStore data) {
        // loadSettingsFrom casts the stored value back to Registry, so exportProperties must keep
        // returning one.
        data.put(DEFAULT_MODE, editor.exportProperties());
    }

    /**
     * Implementation of SettingsPanel to load stored values into active ones
     */
    protected void loadSettingsFrom(StateStore data) {
        editor.importProperties((Registry) data.get(DEFAULT_MODE));
        // Refreshed after import, and likewise after reset, so the rows show the new values.
        refreshView();
    }

    /**
     * Implementation of SettingsPanel to reset to default values
     */
    public void resetSettings() {
        editor.reset();
        refreshView();
    }

    /**
     * Copy is allowed if editor values are modified
     */
    public boolean isCopyAllowed() {
        // Used to enable "Copy to New Style..." only once some editor value has changed.
        return editor.isModified();
    }
}
