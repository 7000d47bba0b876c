package com.syrenix.g.parameters;

import com.syrenix.util.Messages;
import com.syrenix.util.SwingUtils;
import com.syrenix.model.PropertyProvider;
import com.syrenix.section.StyleSet;
import com.syrenix.element.NamedStyle;
import com.syrenix.gui.components.BaseDialog;
import com.syrenix.gui.components.TabbedDialog;
import com.syrenix.ui.style.ParagraphPanel;
import com.syrenix.ui.style.StyleEditorPanel;

import java.awt.BorderLayout;

import javax.swing.Box;

/**
 * Tabbed dialog for one text style. Edits go to editedStyle while originalStyle stays available
 * through getOriginalStyle.
 */
class StyleDialog
  extends TabbedDialog
  implements PropertyProvider
{
  private StyleListPanel stylesPanel;
  private NamedStyle        originalStyle;
  private NamedStyle        editedStyle;

  private ParagraphPanel styleTable;


  StyleDialog(StyleListPanel stylesPanel, NamedStyle aStyle)
  {
    super((BaseDialog) SwingUtils.getParentDialog(stylesPanel));
    setHeading(getClass().getName());

    this.stylesPanel = stylesPanel;
    this.originalStyle = aStyle;

    // Initialize edited style
    boolean isModifiable = context.getStyleManager().isShared(aStyle);
    // When the style manager reports aStyle as shared, a new TextStyle built from it is edited.
    // Otherwise aStyle itself is edited directly.
    editedStyle = isModifiable
      ? new NamedStyle(aStyle, aStyle.isEditable())
      : aStyle;

    addActionListener(stylesPanel);

    addPage(new StylePropertiesPanel(this));
    // The editor and paragraph pages are added only when the style is not editable or its status
    // is other than 1.
    if (!editedStyle.isEditable()
       || editedStyle.getStatus() != 1)
    {
      addPage(new StyleEditorPanel(context, editedStyle.getProperties(), this));

      // reserve minimum room for the pages
      getContentPane().add(Box.createVerticalStrut(420), BorderLayout.EAST);
      getContentPane().add(Box.createHorizontalStrut(470), BorderLayout.NORTH);
  
      styleTable = new ParagraphPanel(context, editedStyle.getProperties());
  
      // The paragraph table is created regardless but shown only for status 0. setTableEnabled
      // moves it to index 1 or removes it.
      setTableEnabled(editedStyle.getStatus()== 0);
    }

    updateTitle(editedStyle.getName());
  }


  StyleSet
  getStyleSet()
  {
    return stylesPanel.getStyleSet();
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
  updateTitle(String styleName)
  {
    setTitle(
      styleName.length() > 0
        ? Messages.format("Style \"%1%\"", styleName)
        : "Style ???");
  }


  void
  setTableEnabled(boolean enabled)
  {
    if (enabled)
      movePage(styleTable, 1);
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
    // Only 34603009 is answered, from data store value 219152385. Every other id gives null.
    case 34603009:
      ret = context.getDataStore().getValue(219152385);
      break;
    }
    return ret;
  }
}
