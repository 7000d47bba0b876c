/*
 * Hosts one sort-key editor inside a SortingPanel, taking the application context, type registry
 * and shared settings object from that host. Subclasses supply the key through getKeyValue and may
 * override isKeyValid and reset. applyKey compares that key with the one stored in the settings
 * and writes it only when it differs. The optional optionsPanel receives the add, change and reset
 * hooks and decides isNonDefault.
 */
package com.syrenix.gui.editors;

import com.syrenix.element.ElementIterator;
import com.syrenix.util.StateStore;
import com.syrenix.util.Messages;
import com.syrenix.data.ElementType;
import com.syrenix.data.TypeRegistry;
import com.syrenix.generator.element.AbstractRenderable;
import com.syrenix.generator.element.SortKey;
import com.syrenix.editor.MainWindow;
import com.syrenix.ui.BaseDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

class KeyPanelBase extends JPanel {
	
	protected SortingPanel host;
	protected MainWindow context;
	protected TypeRegistry typeRegistry;
	
	protected ElementIterator keyBinding;
	
	Icon ascendingIcon = null;
	Icon descendingIcon = null;
	
	protected SortingOptionsPanel optionsPanel = null;

	KeyPanelBase(SortingPanel host) {
		super(new BorderLayout());
		this.host = host;
		this.context = host.getApplication();
		typeRegistry = context.getTypeRegistry();
		
		// Same object as host.settings, so applyKey changes the host's settings directly.
		this.keyBinding = host.settings;
		
		ascendingIcon = context.getResourceLoader().getIcon("com/syrenix/icons/dialogs/ascending.gif");		
		descendingIcon = context.getResourceLoader().getIcon("com/syrenix/icons/dialogs/descending.gif");		
	}
		
	protected ElementType getDefaultType() {
		return host.rule;
	}
	
	
	void reset() {		
	}

	private JTextField keyTypeField;
	
	/**
	 * Creates keyTypeField, which setKeyValue later writes to, so this must run before any
	 * setKeyValue or refreshKeyValue call. The field is read-only and only displays the key's type
	 * name.
	 */
	protected JPanel createKeyTypePanel(int top, int left, int bottom, int right) {
		keyTypeField = new JTextField();
		keyTypeField.setEditable(false);
		keyTypeField.setFont(context.toolIcons.textFont);
		keyTypeField.setForeground(Color.blue);
		keyTypeField.setMargin(new Insets(0, 2, 0, 2));
		
		JPanel p = new JPanel(new BorderLayout(8, 0));		
		p.setBorder(new EmptyBorder(top, left, bottom, right));
		p.add(new JLabel("Key Type:"), BorderLayout.WEST);
		p.add(keyTypeField, BorderLayout.CENTER);
		
		return p;
	}
	
	/**
	 * A null key shows Messages.EMPTY. The optionsPanel is still told about the null so it can
	 * update its case option for "no key".
	 */
	protected void setKeyValue(SortKey value) {
		keyTypeField.setText(value != null ?
				value.getTypeName() : Messages.EMPTY);
		
		if(optionsPanel != null)
			optionsPanel.updateCaseOption(value);
	}
	
	protected void refreshKeyValue() {
		// getKeyValue must return a SortKey or null. Any other SortingKey makes this cast
		// throw.
		SortKey value = (SortKey) getKeyValue();
		setKeyValue(value);
	}
	
	AbstractRenderable getKeyValue() {
		return null;
	}
	
	boolean isKeyValid() {
		return true;
	}
	
	/**
	 * Returns true only when the settings were changed. The comparison treats two nulls as equal,
	 * so clearing an already empty key returns false and writes nothing.
	 */
	boolean applyKey() {
		
		AbstractRenderable value = getKeyValue();
		AbstractRenderable bindingValue = keyBinding.getSortingKey();
		
		if(value != null ? value.equals(bindingValue) : bindingValue == null)
			return false;
		
		keyBinding.setSortingKey(value); 
		return true;
	}
	
	protected void showMessage(Component invoker, String message) {
		host.showMessage(invoker, message);
	}
	
	BaseDialog getHostDialog() {
		return host.getTabPage();
	}

	protected void onItemAdded(StateStore value) {
		if(optionsPanel != null)
			optionsPanel.saveState(value);
	}

	protected void onItemChanged(StateStore value) {
		if(optionsPanel != null)
			optionsPanel.restoreState(value);
	}

	protected void onReset() {
		if(optionsPanel != null)
			optionsPanel.reset();
	}

	/**
	 * False whenever there is no optionsPanel, because the base panel itself has no options that
	 * could differ from their defaults.
	 */
	protected boolean isNonDefault() {
		return optionsPanel != null && optionsPanel.isChanged();
	}
	
}
