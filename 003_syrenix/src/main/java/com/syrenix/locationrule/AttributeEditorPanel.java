/*
 * Base Swing panel for editing one sorting key of the rule type that the owning SortingPanel
 * currently holds. A subclass supplies the key through readValue, and applyValue writes it into
 * the owner's sortSettings only when it differs from the stored key. setKey and refreshKey show
 * the key's label in a read-only field, and buildKeyPanel must create that field first. Saving,
 * restoring and resetting are passed to an optional OrderingPanel, which is also told about each
 * key shown.
 */
package com.syrenix.locationrule;

import com.syrenix.data.TypeRegistry;
import com.syrenix.data.ElementType;
import com.syrenix.expression.AbstractSorter;
import com.syrenix.expression.AttributeKey;
import com.syrenix.ui.AppContext;
import com.syrenix.gui.components.BaseDialog;
import com.syrenix.element.ElementIterator;
import com.syrenix.util.Messages;
import com.syrenix.util.StateStore;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

class AttributeEditorPanel extends JPanel {
  protected SortingPanel owner;
  protected AppContext context;
  protected TypeRegistry typeFactory;
  protected ElementIterator valueHolder;

  Icon ascendingIcon = null;
  Icon descendingIcon = null;

  /**
   * Optional; while null, setKey, save, restore and reset skip this step.
   */
  protected OrderingPanel listener = null; // Keys ordering
  private JTextField keyField;

  /**
   * Reads context and the shared sortSettings holder from the owner, so the owner must already
   * have them set when this panel is built.
   */
  AttributeEditorPanel(SortingPanel owner) {
    super(new BorderLayout());
    this.owner = owner;
    this.context = owner.getContext();
    this.typeFactory = context.getDocModel();
    this.valueHolder = owner.sortSettings;

    ascendingIcon = context.getIconLoader().loadIcon("com/syrenix/icons/dialogs/ascending.gif");
    descendingIcon = context.getIconLoader().loadIcon("com/syrenix/icons/dialogs/descending.gif");
  }

  /**
   * Read from the owner on each call, so it follows later rule changes there.
   */
  protected ElementType getType() {
    return owner.currentRule;
  }

  void refresh() {
  }

  /**
   * Creates keyField, which setKey dereferences, so this must run before any setKey or refreshKey;
   * the four ints become the empty-border insets.
   */
  protected JPanel buildKeyPanel(int top, int left, int bottom, int right) {
    keyField = new JTextField();
    keyField.setEditable(false);
    keyField.setFont(context.resources.font);
    keyField.setForeground(Color.blue);
    keyField.setMargin(new Insets(0, 2, 0, 2));

    JPanel panel = new JPanel(new BorderLayout(8, 0));
    panel.setBorder(new EmptyBorder(top, left, bottom, right));
    panel.add(new JLabel("Key Type:"), BorderLayout.WEST);
    panel.add(keyField, BorderLayout.CENTER);

    return panel;
  }

  protected void setKey(AttributeKey key) {
    // A null key shows Messages.EMPTY, and the listener still gets the null key.
    keyField.setText(key != null? key.getLabel() : Messages.EMPTY);
    if(listener != null) listener.updateCaseSensitiveEnabled(key);
  }

  protected void refreshKey() {
    // Casts the subclass value, so readValue must return an AttributeKey or null here.
    setKey((AttributeKey) readValue());
  }

  AbstractSorter readValue() {
    // Null means "no key" to applyValue and refreshKey.
    return null;
  }

  boolean isComplete() {
    return true;
  }

  /**
   * Returns true only when the stored key was replaced. Example: stored null and read null gives
   * false with no write; stored null and read K stores K and gives true; stored K and read an
   * equal key gives false.
   */
  boolean applyValue() {
    AbstractSorter key = readValue();
    AbstractSorter oldKey = valueHolder.getSortingKey();

    if(key != null) {
      if(key.equals(oldKey)) return false;
    }
    else if(oldKey == null) return false;

    valueHolder.setSortingKey(key);
    return true;
  }

  protected void showMessage(Component comp, String message) {
    owner.showMessage(comp, message);
  }

  BaseDialog getDialog() {
    return owner.getOwnerDialog();
  }

  protected void save(StateStore settings) {
    if(listener != null) listener.saveTo(settings);
  }

  protected void restore(StateStore settings) {
    if(listener != null) listener.loadFrom(settings);
  }

  protected void reset() {
    if(listener != null) listener.reset();
  }

}
