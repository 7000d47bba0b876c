/*
 * Shows a field element in the editor and opens its property dialog. initialize keeps the element
 * as a FieldElement, and both label methods get their text from findValue, which reads the value
 * source picked by the element's mode. buildLabelText gives the long form with the mode label and
 * pattern, while getLabelText gives the bare value. createPropertiesDialog builds four pages that
 * all edit the same element. The label methods read rule, so initialize must have run before
 * either is called.
 */
package com.syrenix.editor;

import com.syrenix.data.AttributeEntry;
import com.syrenix.path.LocationPath;
import com.syrenix.element.BorderFormat;
import com.syrenix.element.FieldElement;
import com.syrenix.element.ParamConstants;
import com.syrenix.expression.ComponentPanel;
import com.syrenix.ui.SwingUtils;
import com.syrenix.ui.TabbedDialog;
import com.syrenix.gui.datasource.DataSourcePanel;
import com.syrenix.gui.datasource.FormattingPanel;
import com.syrenix.hypertext.HypertextElementPanel;
import com.syrenix.util.Messages;

class CharacterPropertyView extends HeaderFooterPane
{
  /**
   * The element passed to initialize, held under its concrete type; it stays null until initialize
   * runs.
   */
  private FieldElement rule;

  @Override
  protected void initialize(ParagraphPanel parent, BorderFormat element)
  {
    // rule is set before super.initialize, so any label the superclass builds during that call
    // already sees the element.
    this.rule = (FieldElement) element;
    super.initialize(parent, element);
  }

  @Override
  protected String buildLabelText()
  {
    String value = findValue();
    if (value != null)
    {
      int mode = rule.getMode();
      // The mode indexes the label array, so it must lie within KEY_TYPE_LABELS.
      String label = ParamConstants.KEY_TYPE_LABELS[mode];
      // The first switch wraps the value with the mode's label. Modes 0 and 2 use plain braces and
      // modes 1 and 4 add single quotes. Mode 3 keeps the value unchanged, because findValue
      // already returns the label text for it. Example: mode 1 with a field named Total gives
      // "<label>={ 'Total' }".
      switch (mode)
      {
        case 0:
        case 2:
          value = Messages.format("%1%={ %2% }", label, value);
          break;
        case 1:
        case 4:
          value = Messages.format("%1%={ '%2%' }", label, value);
          break;
        case 3:
          break;
      }
      // The second switch appends the pattern only for modes 1 to 3, and only when the pattern is
      // non-empty; modes 0 and 4 never show one.
      switch (mode)
      {
        case 1:
        case 2:
        case 3:
        {
          String pattern = rule.getPattern();
          if (pattern.length() > 0)
            value = Messages.format("%1%,  pattern={ \"%2%\" }", value, pattern);
          break;
        }
      }
    }
    else
    {
      // A missing value still produces a full label, with "???" in the value position.
      value = "???";
    }

    return Messages.format("%1%,  %2%", super.buildLabelText(), value);
  }

  @Override
  protected String getLabelText()
  {
    // Unlike buildLabelText, this returns the raw value alone. Only a missing value falls back to
    // the superclass text followed by ": ???".
    String value = findValue();
    if (value == null)
      value = Messages.format("%1%: ???", super.buildLabelText());

    return value;
  }

  // Text of the value source for the current mode, or null when nothing is set
  private String findValue()
  {
    String value = null;
  
    // Each mode reads a different getter of the rule, and a mode outside 0 to 4 leaves value null.
    switch (rule.getMode())
    {
      case 0:
        value = SwingUtils.toDisplayText(rule.getFormula());
        break;
      case 1:
        AttributeEntry field = rule.getTarget();
        if (field != null)
          value = field.getDisplayName();
        break;
      case 2:
        LocationPath[] paths = rule.getPaths();
        if (paths != null)
          value = LocationPath.formatPaths(paths);
        break;
      case 3:
        value = ParamConstants.KEY_TYPE_LABELS[3];
        break;
      case 4:
        int id = rule.getFieldType();
        // A negative id means no field is chosen, and the id must also be below the
        // NUM_TITLES length.
        if (id >= 0)
          value = ParamConstants.NUM_TITLES[id];
        break;
    }

    // Empty text is folded into null, so callers only test for null.
    if (Messages.isEmpty(value))
      value = null;

    return value;
  }

  @Override
  protected TabbedDialog createPropertiesDialog(String title)
  {
    final MainWindow context = getContext();
    TabbedDialog dialog = new TabbedDialog(context, title); 
    dialog.addPage(new ComponentPanel(context, rule, isNew));
    // Only the data source page goes through addPageWithFlag with isNew; the other three receive
    // isNew in their constructors.
    dialog.addPageWithFlag(new DataSourcePanel(context, rule), isNew);
    dialog.addPage(new FormattingPanel(context, rule, isNew));
    dialog.addPage(new HypertextElementPanel(context, rule, isNew));
    return dialog;
  }
}
