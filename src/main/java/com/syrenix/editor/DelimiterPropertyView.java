/*
 * Shows a delimiter element in the editor and opens its property dialog. initialize keeps the
 * element as a DelimiterControl. buildLabelText describes the element's default mode and text,
 * while getLabelText renders the delimiter from a numbering object that the element creates on
 * each call. createPropertiesDialog offers three pages on the same element.
 */
package com.syrenix.editor;

import com.syrenix.element.BorderFormat;
import com.syrenix.element.DelimiterControl;
import com.syrenix.element.DelimiterConstants;
import com.syrenix.element.ListNumbering;
import com.syrenix.expression.ComponentPanel;
import com.syrenix.ui.TabbedDialog;
import com.syrenix.gui.datasource.DelimiterPanel;
import com.syrenix.gui.datasource.FormattingPanel;
import com.syrenix.util.Messages;

class DelimiterPropertyView extends HeaderFooterPane
{
  private DelimiterControl delimiter;

  @Override
  protected void initialize(ParagraphPanel parent, BorderFormat element)
  {
    this.delimiter = (DelimiterControl) element;
    super.initialize(parent, element);
  }

  @Override
  protected String buildLabelText()
  {
    // The default value serves as the mode and indexes DELIMITERS, so it must lie within that
    // array.
    int mode = delimiter.getDefaultValue();
    String value = delimiter.getDefaultText();
    String sMode = DelimiterConstants.DELIMITERS[mode];
    String clause = null;
    // Only modes 2, 3 and 5 add their text to the label. Mode 3 hides a single space, and mode 5
    // hides empty text and appends <nl>. Example: mode 2 with text ";" gives delimiter={ <name>:
    // ";" }, with the text escaped.
    switch (mode)
    {
      case 2:
        clause = value;
        break;
      case 3:
        if (!value.equals(" "))
          clause = value;
        break;
      case 5:
        if (value.length() > 0)
          clause = value + "<nl>";
        break;
    }
    String resolved;
    // The label ends with the mode name plus the escaped text when a clause was chosen, or the
    // mode name alone otherwise.
    if (clause != null)
      resolved = Messages.format("%1%,  delimiter={ %2%: \"%3%\" }", 
        super.buildLabelText(), sMode, Messages.escape(clause));
    else
      resolved = Messages.format("%1%,  delimiter={ %2% }", 
        super.buildLabelText(), sMode);
    return resolved;
  }

  @Override
  protected String getLabelText()
  {
    ListNumbering d = delimiter.createNumbering();   
    String resolved;
    switch (d.type)
    {
      default:
        resolved = Messages.escape(d.prefix);
        break;
      case 5:
        resolved = Messages.escape(d.prefix) + "<nl>";
        break;
      case 0:
        resolved = "<none>";
        break;
      case 3:
        resolved = "<nbsp>";
        break;
    }  
    return resolved;
  }

  @Override
  protected TabbedDialog createPropertiesDialog(String title)
  {
    final MainWindow context = getContext();
    TabbedDialog dialog = new TabbedDialog(context, title); 
    dialog.addPage(new ComponentPanel(context, delimiter, isNew));
    dialog.addPageWithFlag(new DelimiterPanel(context, delimiter), isNew);
    dialog.addPage(new FormattingPanel(context, delimiter, isNew));
    return dialog;
  }
}
