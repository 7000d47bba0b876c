/*
 * Sorting key editor that sorts by one attribute of the default element type. The constructor
 * takes the existing key from keyBinding, converted by getState, or uses an empty one. It then
 * builds the attribute table, the key type panel and the options panel, and restores the table
 * selection from the key's first attribute path. getKeyValue turns the current selection into a
 * rendered SortKey. Selection changes, resets and stored-state changes all call refreshKeyValue.
 * onItemAdded and onItemChanged store and restore the selected attribute under ATTRIBUTE_KEY in a
 * StateStore.
 */
package com.syrenix.gui.editors;

import com.syrenix.api.SyreNixException;
import com.syrenix.data.AttributeEntry;
import com.syrenix.data.ElementType;
import com.syrenix.generator.element.AbstractRenderable;
import com.syrenix.generator.element.SortKey;
import com.syrenix.path.AxisType;
import com.syrenix.path.LocationPath;
import com.syrenix.path.PathLabel;
import com.syrenix.ui.AttributeTablePanel;
import com.syrenix.util.Messages;
import com.syrenix.util.StateStore;
import com.syrenix.util.SwingUtils;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class AttributePanel 
  extends KeyPanelBase 
  implements ListSelectionListener
{
  private AttributeTablePanel attributeList;
  /**
   * StateStore slot where onItemAdded saves the selected attribute and onItemChanged reads it
   * back.
   */
  private static final int ATTRIBUTE_KEY = 200;

  AttributePanel(SortingPanel owner) {
    super(owner);

    AbstractRenderable oldKey = keyBinding.getSortingKey();
    // An existing key is converted through getState; otherwise an empty key with no paths is
    // used.
    SortKey key = oldKey != null? 
      oldKey.getState() :
      new SortKey(new LocationPath[0]);

    attributeList = new AttributeTablePanel(getDefaultType(), 2);
    attributeList.setBorder(BorderFactory.createCompoundBorder(
      BorderFactory.createEmptyBorder(0, 1, 0, 0),
      SwingUtils.createTitledBorder("Selected Attribute", 0, 2, 3, 2)
    ));

    // Every table selection change reaches valueChanged, which refreshes the key.
    attributeList.addSelectionListener(this);
    add(attributeList, BorderLayout.CENTER);
    
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(createKeyTypePanel(8, 4, 5, 3), BorderLayout.NORTH);
    // Must be assigned before any refreshKeyValue, because setKeyValue forwards to it.
    optionsPanel = new SortingOptionsPanel(this, key);
    panel.add(optionsPanel, BorderLayout.SOUTH);

    add(panel, BorderLayout.SOUTH);

    // Restore the previous value
    if(key.getKind() == 2) {
      ElementType rootType = getDefaultType();
      LocationPath[] paths = key.getFields();
      // Restores only the first path ending in an attribute step (PathLabel). If the type lacks that attribute,
      // or there is no type, it selects by name.
      for(int i = 0; i < paths.length; i++) {
        AxisType pe = paths[i].getLastPathComponent();
        if(pe instanceof PathLabel) {
          String name = ((PathLabel) pe).getLabel();
          AttributeEntry attr = rootType != null? rootType.getAttribute(name) : null;

          if(attr != null) {
            attributeList.selectAttribute(attr);
            return;
          }
          else {
            attributeList.selectAttributeByName(name);
            return;
          }
        }
      }
    }
    
  } 

  /**
   * Returns null while no attribute is selected. Otherwise it builds a key whose single path has
   * one attribute step with the selected name, applies the sort options, and renders it against
   * the default type. A render failure still returns the unrendered key.
   */
  AbstractRenderable getKeyValue() {
    String name = attributeList.getSelectedName();
    if(name == null) return null;

    SortKey key = new SortKey(
      new LocationPath(new AxisType[] {new PathLabel(context.getTypeRegistry(), name)}, false)
    );

    // Skipped while optionsPanel is still unset.
    if(optionsPanel != null) optionsPanel.applyTo(key);

    try {
      key.render(context.getTemplate(), getDefaultType(), null, false);
    }
    catch(SyreNixException ex) {
      // Ignored; the key is returned as it is
    }

    return key;
  }

  /**
   * Reloads the table from the current default type, then refreshes the key from the new
   * selection.
   */
  void reset() {
    attributeList.setSource(getDefaultType());
    refreshKeyValue();
  }

  public void valueChanged(ListSelectionEvent ev) {
    refreshKeyValue();
  }

  /**
   * With no attribute selected, asks the user whether to keep the setting anyway and returns that
   * answer.
   */
  boolean isKeyValid() {
    if(attributeList.getSelectedAttribute() != null) return true;

    String msg = Messages.format("%1%\n\n" +
      "The template with such a setting may not work properly!\n" +
      "Would you like to save it anyway?",
      "No Attribute selected !"
    );

    return com.syrenix.ui.SwingUtils.queryAncestor(attributeList, msg);
  }

  protected void onItemAdded(StateStore settings) {
    super.onItemAdded(settings);
    settings.put(ATTRIBUTE_KEY, attributeList.getSelectedAttribute());
  }

  protected void onItemChanged(StateStore settings) {
    super.onItemChanged(settings);
    // Reads back the AttributeEntry that onItemAdded stored, then refreshes the key from it.
    attributeList.selectAttribute((AttributeEntry) settings.get(ATTRIBUTE_KEY));
    refreshKeyValue();
  }

  /**
   * Clears the table selection, so the refreshed key value becomes null.
   */
  protected void onReset() {
    super.onReset();
    attributeList.clear();
    refreshKeyValue();
  }
  
}
