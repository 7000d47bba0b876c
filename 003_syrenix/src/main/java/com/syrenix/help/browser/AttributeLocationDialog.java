/*
 * Modal dialog that lets the user pick one attribute of an element type and turns that choice into
 * an AttributeStep. The constructor shows an attribute table for the given type, falling back to
 * the document model's any-type when none is given. When an existing step is passed in, its
 * attribute is preselected, and the table sits below a context header with OK, Cancel and Help
 * buttons beneath. canFinish keeps the dialog open while nothing is selected. hasValidInput
 * rebuilds the step from the selection, which getAttributeLocation then returns.
 */
package com.syrenix.help.browser;

import com.syrenix.data.AttributeEntry;
import com.syrenix.data.ElementType;
import com.syrenix.gui.components.AttributeTablePanel;
import com.syrenix.gui.components.BaseDialog;
import com.syrenix.gui.components.ContextHeaderPanel;
import com.syrenix.locationpath.AttributeStep;
import com.syrenix.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

/**
 * Allows to specify an Attribute Location Step .
 */
public class AttributeLocationDialog extends BaseDialog
  implements ActionListener
{
  private ElementType schema;
  private AttributeStep location;
  private AttributeTablePanel attributeSelector;

  public AttributeLocationDialog(BaseDialog host, AttributeStep location,
    ElementType schema)
  {
    super(host, true, false);
    // With no element type given, the table lists the attributes of the any-type from the
    // inherited context's document model.
    if(schema == null)
      schema = context.getDocModel().getAnyType();
    this.schema = schema;
    this.location = location;

    setTitle("Attribute Location Step");

    attributeSelector = new AttributeTablePanel(schema, 14);
    attributeSelector.setBorder(
      SwingUtils.createTitledBorder("Select Attribute", 0,
        2, 3, 2));
    // When an existing step is being edited, its attribute is preselected so the user starts from
    // the current choice.
    if(location != null)
      attributeSelector.selectAttribute(location.getAttribute());

    JPanel content = new JPanel(new BorderLayout());
    content.setBorder(new CompoundBorder(SwingUtils.createSeparatorBorder(),
      new EmptyBorder(0, 2, 4, 2)));
    ContextHeaderPanel header = new ContextHeaderPanel(context, schema);
    content.add(header, BorderLayout.NORTH);
    content.add(attributeSelector, BorderLayout.CENTER);

    JPanel bottom = addButtons(OK_CANCEL_HELP_BUTTONS);
    bottom.setBorder(BorderFactory.createEmptyBorder(4, 2, 2, 2));

    Container visualContainer = getContentPane();
    visualContainer.setLayout(new BorderLayout());
    visualContainer.add(content, BorderLayout.CENTER);
    visualContainer.add(bottom, BorderLayout.SOUTH);

    // The dialog is packed before placement so that its final size is known when it is positioned
    // and centred on the owner.
    pack();
    resetDialogId();
    placeWindowAtDefaults();
    centerOnOwner();
  }

  /**
   * Refuses to finish while the table has no selection, pointing the error at the table. This is
   * the only input check the dialog makes.
   */
  public boolean canFinish()
  {
    if(attributeSelector.getSelectedAttribute() == null)
    {
      showError(attributeSelector, "No Attribute selected !");
      return false;
    }

    return true;
  }

  /**
   * Always reports valid input. Its real work is the side effect of replacing location with a step
   * for the current selection.
   */
  public boolean hasValidInput()
  {
    updateSelectedAttribute();
    return true;
  }

  /**
   * With no selection, location keeps whatever it held before, which is the step passed to the
   * constructor or null.
   */
  private void updateSelectedAttribute()
  {
    AttributeEntry att = attributeSelector.getSelectedAttribute();
    if(att != null)
    {
      // The step is built from the attribute name and the document model, not from the table entry
      // itself.
      location = new AttributeStep(getContext().getDocModel(), att.getAttributeName());
    }
  }

  /**
   * Returns the constructor's step until a selection has been applied by hasValidInput.
   */
  public AttributeStep getAttributeLocation()
  {
    return location;
  }
}
