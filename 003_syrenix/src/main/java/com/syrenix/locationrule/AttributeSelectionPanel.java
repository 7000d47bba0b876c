package com.syrenix.locationrule;

import com.syrenix.api.SyreNixException;
import com.syrenix.data.AttributeEntry;
import com.syrenix.data.ElementType;
import com.syrenix.expression.AbstractSorter;
import com.syrenix.expression.AttributeKey;
import com.syrenix.gui.components.AttributeTablePanel;
import com.syrenix.gui.components.SwingPainter;
import com.syrenix.location.AttributeStep;
import com.syrenix.location.LocationPath;
import com.syrenix.location.PathElement;
import com.syrenix.util.Messages;
import com.syrenix.util.StateStore;
import com.syrenix.util.SwingUtils;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Sort key editor that uses a single selected attribute as the key.
 */
public class AttributeSelectionPanel 
  extends AttributeEditorPanel 
  implements ListSelectionListener
{
  private AttributeTablePanel attributeList;
  /**
   * Slot in the saved settings that holds the selected Attribute.
   */
  private static final int ATTRIBUTE_KEY = 200;

  AttributeSelectionPanel(SortingPanel owner) {
    super(owner);

    AbstractSorter oldKey = valueHolder.getSortingKey();
    // An existing key is converted through createSorter; otherwise an empty key with no paths is
    // used.
    AttributeKey key = oldKey != null? 
      oldKey.createSorter() :
      new AttributeKey(new LocationPath[0]);

    attributeList = new AttributeTablePanel(getType(), 2);
    attributeList.setBorder(BorderFactory.createCompoundBorder(
      BorderFactory.createEmptyBorder(0, 1, 0, 0),
      SwingUtils.titledBorder("Selected Attribute", 0, 2, 3, 2)
    ));

    attributeList.addSelectionListener(this);
    add(attributeList, BorderLayout.CENTER);
    
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(buildKeyPanel(8, 4, 5, 3), BorderLayout.NORTH);
    // Must be assigned before any refreshKey, because setKey forwards to it.
    listener = new OrderingPanel(this, key);
    panel.add(listener, BorderLayout.SOUTH);

    add(panel, BorderLayout.SOUTH);

    // Restore the previous value
    if(key.getKind() == 2) {
      ElementType rootType = getType();
      LocationPath[] paths = key.getPaths();
      // Restores only the first path ending in an AttributeStep. If the type lacks that attribute,
      // or there is no type, it selects by name.
      for(int i = 0; i < paths.length; i++) {
        PathElement pe = paths[i].getElement();
        if(pe instanceof AttributeStep) {
          String name = ((AttributeStep) pe).getAttributeName();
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
   * Null when no attribute is selected. Resolution errors are ignored, so the key may come back
   * unresolved.
   */
  AbstractSorter readValue() {
    String name = attributeList.getSelectedName();
    if(name == null) return null;

    AttributeKey key = new AttributeKey(
      new LocationPath(new AttributeStep(owner.getContext().getDocModel(), name))
    );

    if(listener != null) listener.applyTo(key);

    try {
      key.resolve(context.getDataStore(), getType(), null, false);
    }
    catch(SyreNixException ex) {
      // Ignored; the key is returned as it is
    }

    return key;
  }

  void refresh() {
    attributeList.setClassInfo(getType());
    refreshKey();
  }

  public void valueChanged(ListSelectionEvent ev) {
    refreshKey();
  }

  /**
   * With no selection the user is asked, and the answer decides completion.
   */
  boolean isComplete() {
    if(attributeList.getSelectedAttribute() != null) return true;

    String msg = Messages.format("%1%\n\n" +
      "The template with such a setting may not work properly!\n" +
      "Would you like to save it anyway?",
      "No Attribute selected !"
    );

    return SwingPainter.dispatchQuery(attributeList, msg);
  }

  protected void save(StateStore settings) {
    super.save(settings);
    // May store null when nothing is selected.
    settings.put(ATTRIBUTE_KEY, attributeList.getSelectedAttribute());
  }

  protected void restore(StateStore settings) {
    super.restore(settings);
    attributeList.selectAttribute((AttributeEntry) settings.get(ATTRIBUTE_KEY));
    // Refreshes the key field after restoring the selection.
    refreshKey();
  }

  protected void reset() {
    super.reset();
    attributeList.clearSelection();
    refreshKey();
  }
  
}
