/*
 * Tab panel for a template's general settings. It shows the DSM type name and the template type in
 * text fields, offers a root element type chooser, and holds two sub-tabs. The chosen root type is
 * kept in rootElementType, and each change fires a "context_et" event with the new and old value.
 * validateInput writes that choice to the session's root element. Copy, paste and reset move the
 * root type through the app clipboard under helpId and then defer to the superclass for the rest
 * of the settings.
 */
package com.syrenix.g.parameters;

import com.syrenix.util.ArrayUtil;
import com.syrenix.util.StateStore;
import com.syrenix.util.SwingUtils;
import com.syrenix.element.ParamConstants;
import com.syrenix.attributes.ElementTypePanel;
import com.syrenix.attributes.TypeListPanel;
import com.syrenix.elementtype.ElementRef;
import com.syrenix.data.ElementType;
import com.syrenix.ui.AppContext;
import com.syrenix.gui.components.MessageDialog;
import com.syrenix.gui.components.TabbedPanel;
import com.syrenix.element.TemplateImpl;
import com.syrenix.element.RootElement;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

//----------------------------
// General template settings panel
//----------------------------

public class GeneralOptionsPanel extends TabbedPanel implements ActionListener,
	MouseListener {
    /**
     * Serves both as this tab's id and as the clipboard key for copied settings.
     */
    public static final String helpId = "03101502";
    private TemplateImpl session;
    TemplateDescriptionPanel rootTypePanel;
    TextPropertyPanel templatePanel;
    ParameterListPanel menuHandler;

    private static final String typeInfoLabel = "DSM Type Info...";

    private JTextField dsmTypeField;

    private ElementType rootElementType;
    private TypeListPanel rootTypeChooser;

    /**
     * Used only as the key under which the root type is stored in the copied settings bag.
     */
    private static final int defaultFlags = 0;

    public GeneralOptionsPanel(AppContext ps) {
	super(ps, "General");
	session = ps.getSession();
	// The root type starts as the model currently resolved by the session's root element.
	document = rootElementType = session.getContext().resolveModel();

	JPanel p = new JPanel(new BorderLayout(0, 1));
	p.add(buildTypePanel(), BorderLayout.NORTH);
	p.add(buildRootTypePanel(), BorderLayout.CENTER);
	p.add(Box.createVerticalStrut(2), BorderLayout.SOUTH);

	add(p, BorderLayout.NORTH);

	rootTypePanel = new TemplateDescriptionPanel(ps, this);
	addTab(rootTypePanel);

	templatePanel = new TextPropertyPanel(ps, this);
	addTab(templatePanel);
    }

    // ====================================================================
    // MethodGroup: Common
    // ====================================================================

    @Override
    public String getTabId() {
	return helpId;
    }

    // ====================================================================
    // MethodGroup: Popup menu and type chooser GUI
    // ====================================================================

    private JPanel buildTypePanel() {
	JPanel p = new JPanel();

	p.setBorder(BorderFactory.createEmptyBorder(5, 4, 6, 3));
	GridBagLayout gbl = new GridBagLayout();
	p.setLayout(gbl);
	GridBagConstraints gbc = new GridBagConstraints();
	gbc.fill = GridBagConstraints.BOTH;
	gbc.gridwidth = GridBagConstraints.REMAINDER;
	gbc.weightx = 0;

	JLabel l = new JLabel("DSM Type:");
	// The label takes one grid cell with no extra width; the field after it ends the row with
	// REMAINDER and takes all spare width through weightx 1.
	gbc.insets = new Insets(5, 0, 0, 9);
	gbc.gridwidth = 1;
	gbc.weightx = 0;
	gbl.setConstraints(l, gbc);
	p.add(l);

	dsmTypeField = new JTextField(session.getDsm().getDsmTypeName());
	SwingUtils.styleComponent(dsmTypeField);
	dsmTypeField.setToolTipText("Use popup menu to see DSM Type info");
	gbc.gridwidth = GridBagConstraints.REMAINDER;
	gbc.insets = new Insets(5, 0, 0, 0);
	gbc.weightx = 1;
	gbl.setConstraints(dsmTypeField, gbc);
	p.add(dsmTypeField);

	// The label and the field both get the listener, so the type-info popup opens from either.
	l.addMouseListener(this);
	dsmTypeField.addMouseListener(this);

	l = new JLabel("Template Type:");
	gbc.insets = new Insets(5, 0, 0, 9);
	gbc.gridwidth = 1;
	gbc.weightx = 0;
	gbl.setConstraints(l, gbc);
	p.add(l);

	// The template type number indexes the label table, and the label is shown in upper case.
	String typeStr = ParamConstants.TEMPLATE_LABELS[session
		.getTemplateType()];
	JTextField f = new JTextField(typeStr.toUpperCase());
	SwingUtils.styleComponent(f);
	gbc.gridwidth = GridBagConstraints.REMAINDER;
	gbc.insets = new Insets(5, 0, 0, 0);
	gbc.weightx = 1;
	gbl.setConstraints(f, gbc);
	p.add(f);

	return p;
    }

    private void showTypeInfo() {
	ElementRef rootRef = session.getDsm().getRootRef();
	// Without a root reference nothing is shown.
	if (rootRef != null) {

	    // Show DSM Type info...
	    SwingUtils.prepareModal(this);
	    MessageDialog dlg = new MessageDialog(this, rootRef.getTarget());
	    dlg.setTitle("DSM Type Info");
	    dlg.show();
	    // Focus goes back to the DSM type field once the info dialog returns.
	    dsmTypeField.requestFocus();
	}
    }

    private void showPopupMenu(MouseEvent e) {
	// This is called from both press and release, because either event can be the popup trigger
	// depending on the platform.
	if (e.isPopupTrigger()) {
	    JPopupMenu popup = new JPopupMenu();
	    JMenuItem item = new JMenuItem(typeInfoLabel);
	    popup.add(item);
	    // actionPerformed matches this exact string object by reference, so the command must be
	    // the same constant.
	    item.setActionCommand(typeInfoLabel);
	    item.addActionListener(this);

	    SwingUtils.showPopupAt(popup, e.getComponent(), e.getX(), e.getY());
	}
    }

    public void mousePressed(MouseEvent e) {
	showPopupMenu(e);
    }

    public void mouseReleased(MouseEvent e) {
	showPopupMenu(e);
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    private JPanel buildRootTypePanel() {
	rootTypeChooser = new TypeListPanel(app, ElementTypePanel.NO_VIEWS, true);
	rootTypeChooser.setChangeListener(this);
	rootTypeChooser.setToolTipText("Select Root Element Type");
	rootTypeChooser.setBorder(SwingUtils.titledBorder("Root Element Type",
		0, 2, 3, 2));
	rootTypeChooser.setSelectedType(rootElementType);
	return rootTypeChooser;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
	if (e.getSource() == rootTypeChooser) {
	    ElementType oldVal = rootElementType;
	    // The event fires only when the rebuilt selection is a different object from the previous
	    // type.
	    rootElementType = rootTypeChooser.buildSelection();
	    if (rootElementType != oldVal)
		fireEvent("context_et", rootElementType, oldVal);
	} else if (e.getActionCommand() == typeInfoLabel) {
	    showTypeInfo();
	} else
	    super.actionPerformed(e);
    }

    // ====================================================================
    // MethodGroup: Settings
    // ====================================================================

    @Override
    public boolean validateInput() {
	boolean changed = false;
	RootElement root = session.getContext();

	// The root element is updated only when the chosen type differs from its resolved model; the
	// result is true if this panel or the superclass changed anything.
	if (!ArrayUtil.equal(rootElementType, root.resolveModel())) {
	    root.setModelDef(rootElementType);
	    changed = true;
	}

	if (super.validateInput())
	    changed = true;

	return changed;
    }

    @Override
    public void copySettings() {
	StateStore bag = new StateStore();
	app.getClipboard().put(helpId, bag);

	// Stores the chooser's current selection under the defaultFlags key, then the superclass adds
	// its own settings.
	bag.put(GeneralOptionsPanel.defaultFlags, rootTypeChooser
		.buildSelection());
	super.copySettings();
    }

    @Override
    public boolean hasStoredSettings() {
	return app.getClipboard().has(helpId);
    }

    @Override
    public void pasteSettings() {
	StateStore bag = (StateStore) app.getClipboard().get(helpId);

	// Nothing is pasted unless settings were copied and the app reports this panel as owner; the
	// superclass paste is also skipped in that case.
	if (bag != null && app.isOwner(this)) {
	    ElementType rt = (ElementType) bag
		    .get(GeneralOptionsPanel.defaultFlags);

	    // The copied type is applied only if it differs from the current one and belongs to the
	    // app's current root element.
	    if (rt != null && rt != rootElementType
		    && rt.getOwner() == app.getRootElement()) {
		rootTypeChooser.setSelectedType(rt);
		ElementType oldVal = rootElementType;

		rootElementType = rt;
		fireEvent("context_et", rootElementType, oldVal);
	    }
	    super.pasteSettings();
	}
    }

    @Override
    public void resetSettings() {
	ElementType rt = app.getRootElement().getRootType();

	// Resets to the root element's root type; a null or unchanged type leaves the chooser alone,
	// but the superclass reset always runs.
	if (rt != null && rt != rootElementType) {
	    rootTypeChooser.setSelectedType(rt);
	    ElementType oldVal = rootElementType;

	    rootElementType = rt;
	    fireEvent("context_et", rootElementType, oldVal);
	}
	super.resetSettings();
    }
}
