/*
 * Tabbed dialog that edits one named style opened from a StyleListPanel, which is registered as
 * its dialog listener. It keeps both the style it was opened with and the copy or instance
 * actually being edited, and exposes them to its pages along with the panel's style sheet. The
 * description page is always added. The text and paragraph pages are added unless the style is
 * locked with kind 1.
 */
package com.syrenix.editor.style;

import com.syrenix.util.Messages;
import com.syrenix.util.SwingUtils;
import com.syrenix.model.PropertyProvider;
import com.syrenix.element.StyleSheet;
import com.syrenix.element.NamedStyle;
import com.syrenix.ui.BaseDialog;
import com.syrenix.ui.TabbedDialog;
import com.syrenix.ui.style.ParagraphPanel;
import com.syrenix.ui.style.TextStyleEditor;

import java.awt.BorderLayout;

import javax.swing.Box;

class StyleEditorDialog
  extends TabbedDialog
  implements PropertyProvider
{
  private StyleListPanel stylesPanel;
  private NamedStyle        originalStyle;
  private NamedStyle        editedStyle;

  private ParagraphPanel styleTable;


  StyleEditorDialog(StyleListPanel stylesPanel, NamedStyle aStyle)
  {
    super((BaseDialog) SwingUtils.findWindow(stylesPanel));
    setSubtitle(getClass().getName());

    this.stylesPanel = stylesPanel;
    this.originalStyle = aStyle;

    // Initialize edited style
    boolean isModifiable = context.getStyles().contains(aStyle);
    // When the document styles contain aStyle (shared), a new NamedStyle built from it is edited.
    // Otherwise aStyle itself is edited directly.
    editedStyle = isModifiable
      ? new NamedStyle(aStyle, aStyle.isLocked())
      : aStyle;

    addDialogListener(stylesPanel);

    addPage(new StyleDescriptionPanel(this));
    // Skipped only when editedStyle is locked and its kind is 1; an unlocked style, or one of any
    // other kind, gets the extra pages.
    if (!editedStyle.isLocked()
       || editedStyle.getKind() != 1)
    {
      addPage(new TextStyleEditor(context, editedStyle.getAttributes(), this));

      // reserve minimum room for the pages
      getContentPane().add(Box.createVerticalStrut(420), BorderLayout.EAST);
      getContentPane().add(Box.createHorizontalStrut(470), BorderLayout.NORTH);
  
      styleTable = new ParagraphPanel(context, editedStyle.getAttributes());
  
      // The paragraph table is created regardless but shown only for status 0. setPreviewEnabled
      // moves it to index 1 or removes it.
      setPreviewEnabled(editedStyle.getKind()== 0);
    }

    setDialogTitle(editedStyle.getName());
  }


  StyleSheet
  getOwnerStyles()
  {
    return stylesPanel.getStyles();
  }


  NamedStyle
  getOriginalStyle()
  {
    return originalStyle;
  }


  NamedStyle
  getEditedStyle()
  {
    return editedStyle;
  }


  void
  setDialogTitle(String styleName)
  {
    // An empty name gives "Style ???"; a name such as Body gives Style "Body".
    setTitle(
      styleName.length() > 0
        ? Messages.format("Style \"%1%\"", styleName)
        : "Style ???");
  }


  void
  setPreviewEnabled(boolean enabled)
  {
    // styleTable is set only when the constructor adds the text page, and it goes in at page index
    // 1.
    if (enabled)
      insertPage(styleTable, 1);
    else
      removePage(styleTable);
  }



  /////////////////////////////////////////////////////////////////////////////
  //// INTERFACE //////////////////////////////////////////////////////////////
  /////////////////////////////////////////////////////////////////////////////

  // overrides PropertyProvider()
  public Object
  getValueById(int what)
  {
    Object ret = null;
    switch (what)
    {
    // Only this id is answered, by forwarding the template's value at 219152385; every other id
    // returns null.
    case 34603009:
      ret = context.getTemplate().getValueById(219152385);
      break;
    }
    return ret;
  }
}
