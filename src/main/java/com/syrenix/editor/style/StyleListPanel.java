/*
 * Edits a private clone of the main window's style sheet through a list with buttons, a context
 * menu and a default-style combo box. Each edit action (new, edit, clone, paste, delete, change of
 * default) works on that clone, reloads the sorted list model and calls fireChanged, which sets
 * the changed flag and notifies the single optional listener. The document only sees the result
 * when commit installs the clone as the root element's data binding and marks the window unsaved.
 * The selected row is handed between panel instances through editor.tabIndex.
 */
package com.syrenix.editor.style;

import com.syrenix.element.StyleSheet;
import com.syrenix.element.NamedStyle;
import com.syrenix.editor.MainWindow;
import com.syrenix.editor.SelectionState;
import com.syrenix.ui.BaseDialog;
import com.syrenix.ui.StyleListCellRenderer;
import com.syrenix.util.ColumnLayout;
import com.syrenix.util.MessageDialogs;
import com.syrenix.util.Messages;
import com.syrenix.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class StyleListPanel extends JPanel
  implements ActionListener, ListSelectionListener
{
  private MainWindow editor;
  /**
   * The working copy cloned in the constructor; edits go here, not to editor.getStyles().
   */
  private StyleSheet styles;
  
  /**
   * fireChanged sets this and commit clears it; commit does nothing while it is false.
   */
  boolean changed = false;

  /**
   * Holds one listener only; setChangeListener replaces any earlier one.
   */
  private ChangeListener changeListener = null;

  private JList styleList;
  private DefaultListModel listModel;
  private JButton newButton, editButton, copyButton, cloneButton, 
    pasteButton, deleteButton;
  private JPanel buttonPanel;
  private JComboBox defaultStyleCombo;
  
  StyleListPanel(MainWindow editor, int visibleItems)
  {
    this.editor = editor;
    // Working on a clone keeps the window's styles unchanged until commit.
    styles = (StyleSheet) editor.getStyles().clone();

    setLayout(new BorderLayout());
    add(createListPanel(visibleItems), BorderLayout.CENTER);
    // This must come after createListPanel, because createDefaultStylePanel sizes a strut from
    // buttonPanel, which is built inside createListPanel.
    add(createDefaultStylePanel(), BorderLayout.SOUTH);

    // The row saved by saveSelectedIndex is reused. A value outside the current sheet, including
    // -1, falls back to row 0.
    int selectedIndex = editor.tabIndex;
    if (selectedIndex < 0 || selectedIndex >= styles.size())
      selectedIndex = 0;
    styleList.setSelectedIndex(selectedIndex);
    SwingUtils.scrollToIndex(styleList, selectedIndex);

    updateButtons();
  }
  
  StyleSheet getStyles()
  {
    return styles;
  }

  /**
   * Rebuilds both the list and the combo box from styles, selects the first row and reports a
   * change.
   */
  void reload()
  {
    reloadList();
    reloadDefaultStyles();
    styleList.setSelectedIndex(0);
    styleList.requestFocus();
    fireChanged();
  }

  private JPanel createListPanel(int visibleRowCount)
  {
    listModel = new DefaultListModel();
    styleList = new JList(listModel);
    SwingUtils.configureList(styleList);
    styleList.setCellRenderer(new StyleListCellRenderer(editor, styleList));
    styleList.addListSelectionListener(this);

    styleList.addMouseListener(new MouseAdapter()
    {
      @Override
      public void mousePressed(MouseEvent e)
      {
        // A right-click on an unselected row first selects that row, so the menu acts on the
        // clicked item. A row that is already selected keeps the whole multi-selection.
        if (SwingUtilities.isRightMouseButton(e) || e.isPopupTrigger())
        {
          int index = styleList.locationToIndex(e.getPoint());
          if (index >= 0 && !styleList.isSelectedIndex(index))
            styleList.setSelectedIndex(index);
        }
        // The popup check runs on both press and release, because platforms differ on which of the
        // two events reports isPopupTrigger.
        handlePopup(e);
      }

      @Override
      public void mouseReleased(MouseEvent e)
      {
        handlePopup(e);
      }

      private void handlePopup(MouseEvent e)
      {
        // No menu appears without a selection, so every menu action has at least one style to work
        // on.
        if (e.isPopupTrigger()
           && styleList.getSelectedIndex() >= 0)
        {
          styleList.requestFocus();
          JPopupMenu popup = createContextMenu();
          SwingUtils.showPopup(popup, e.getComponent(), e.getX(), e.getY());
        }
      }

      @Override
      public void mouseClicked(MouseEvent e)
      {
        if (SwingUtilities.isLeftMouseButton(e)
            && e.getClickCount() > 1)
        {
          editSelected();
        }
      }
    });

    // A non-positive count sizes the list to the number of styles plus one, clamped to 15..30.
    // Example: 40 styles give 30 rows and 5 styles give 15 rows.
    if (visibleRowCount <= 0)
    {
      visibleRowCount = styles.size() + 1;
      if (visibleRowCount < 15)
        visibleRowCount = 15;
      if (visibleRowCount > 30)
        visibleRowCount = 30;
    }
    styleList.setVisibleRowCount(visibleRowCount);

    reloadList();

    JPanel listPanel = new JPanel(new BorderLayout(5, 0));
    JScrollPane scroll = new JScrollPane(styleList);
    listPanel.add(scroll, BorderLayout.CENTER);
    listPanel.add(createButtonPanel(), BorderLayout.EAST);
    return listPanel;
  }

  private void reloadList()
  {
    listModel.clear();
    // The list order comes from sortedIterator, not from insertion order, so row indexes can shift
    // after every reload.
    Iterator iter = styles.sortedIterator(true);
    while (iter.hasNext())
      listModel.addElement(iter.next());
  }

  private JPopupMenu createContextMenu()
  {
    // Edit and Clone need exactly one selected row, and Paste needs a NamedStyle on the clipboard.
    // Each item's action command equals its label, which is how actionPerformed recognises menu
    // items.
    boolean singleItem = styleList.getSelectedIndices().length == 1;

    JPopupMenu menu = new JPopupMenu();

    JMenuItem item = new JMenuItem("New...");
    item.setActionCommand("New...");
    item.addActionListener(this);
    menu.add(item);

    item = new JMenuItem("Edit...");
    item.setActionCommand("Edit...");
    item.addActionListener(this);
    item.setEnabled(singleItem);
    menu.add(item);

    menu.addSeparator();

    item = new JMenuItem("Copy");
    item.setActionCommand("Copy");
    item.addActionListener(this);
    menu.add(item);

    item = new JMenuItem("Clone");
    item.setActionCommand("Clone");
    item.addActionListener(this);
    item.setEnabled(singleItem);
    menu.add(item);

    item = new JMenuItem("Paste");
    item.setActionCommand("Paste");
    item.addActionListener(this);
    item.setEnabled(editor.getClipboard().hasInstance(NamedStyle.CLASS_REF));
    menu.add(item);

    menu.addSeparator();

    item = new JMenuItem("Delete");
    item.setActionCommand("Delete");
    item.addActionListener(this);
    menu.add(item);

    return menu;
  }

  private JPanel createButtonPanel()
  {
    newButton = new JButton("New...");
    editButton = new JButton("Edit...");
    copyButton = new JButton("Copy");
    cloneButton = new JButton("Clone");
    pasteButton = new JButton("Paste");
    deleteButton = new JButton("Delete");

    JButton[] buttons = {
      newButton, editButton, copyButton, cloneButton, pasteButton, deleteButton
    };

    Insets buttonMargin = new Insets(2, 8, 2, 8);
    Box buttonBox = Box.createVerticalBox();

    for (int i = 0; i < buttons.length; i++)
    {
      JButton button = buttons[i];
      button.setMargin(buttonMargin);
      button.addActionListener(this);
      // A 5-pixel strut goes between buttons, never before the first one.
      if (i > 0)
        buttonBox.add(Box.createVerticalStrut(5));
      buttonBox.add(button);
    }

    SwingUtils.makeSameSize(buttons);

    buttonPanel = new JPanel(new ColumnLayout());
    buttonPanel.add(buttonBox);
    return buttonPanel;
  }

  private void updateButtons()
  {
    // This mirrors the menu rules, except that Copy and Delete here also need at least one
    // selected row. It runs on every selection change.
    int count = styleList.getSelectedIndices().length;
    copyButton.setEnabled(count > 0);
    deleteButton.setEnabled(count > 0);
    boolean singleEntry = count == 1;
    cloneButton.setEnabled(singleEntry);
    editButton.setEnabled(singleEntry);
    pasteButton.setEnabled(editor.getClipboard().hasInstance(NamedStyle.CLASS_REF));
  }

  public void editStyle(NamedStyle style)
  {
    Object oldSelection = styleList.getSelectedValue();

    // A null argument creates a new empty style.
    if (style == null)
      style = new NamedStyle();
    styles.add(style);

    reloadList();
    // The style is added and selected before the dialog opens, because actionPerformed writes a
    // dialog's result into the selected row. If the dialog is not applied, the style is taken out
    // of both the sheet and the model and the earlier selection returns.
    styleList.setSelectedValue(style, true);
    StyleEditorDialog dialog = new StyleEditorDialog(this, style);
    dialog.displayDialog(true);
    if (!dialog.isApplied()) // cancelled
    {
      styles.remove(style);
      listModel.removeElement(style);
      styleList.setSelectedValue(oldSelection, true);
    }
  }
  
  private void editSelected()
  {
    NamedStyle style = (NamedStyle) styleList.getSelectedValue();
    if (style != null)
    {
      StyleEditorDialog editor = new StyleEditorDialog(this, style); 
      editor.displayDialog(false);
      styleList.requestFocus();
    }
  }
  
  private void cloneSelected()
  {
    NamedStyle style = (NamedStyle) styleList.getSelectedValue();
    if (style != null)
    {
      NamedStyle clone = (NamedStyle) style.clone();
      // The clone gets a unique name derived from the original. The combo box is reloaded too,
      // because the clone may be a type-0 style that belongs there.
      clone.setName(styles.uniqueName(style.getName()));
      styles.add(clone);
      reloadList();
      styleList.setSelectedValue(clone, true);
      reloadDefaultStyles();
      styleList.requestFocus();
      fireChanged();
    }
  }

  private void copySelected()
  {
    Object[] items = styleList.getSelectedValues();

    SelectionState clipboard = editor.getClipboard();
    // Resetting first leaves the clipboard holding only this copy. Each style is cloned, so later
    // edits in the list do not change what was copied.
    clipboard.reset();
    clipboard.setContext(editor);
    for (int i = 0; i < items.length; i++)
      clipboard.add(((NamedStyle) items[i]).clone());
    pasteButton.setEnabled(true);
  }

  private void pasteStyles()
  {
    // Pasting stops at once if checkStockChanges refuses.
    if (!editor.checkStockChanges(this))
      return;

    Vector items = editor.getClipboard().filterByClass(NamedStyle.CLASS_REF);
    int count = items.size();
    int conflicts = 0;
    StringBuffer b = new StringBuffer();
    boolean defaultConflict = false;

    // The first pass counts name clashes and lists at most 20 names; the 21st clash adds ". . ."
    // and later ones add nothing. Example: 25 clashes list 20 names, then ". . .", and the message
    // reports 25.
    for (int i = 0; i < count; i++)
    {
      NamedStyle style = (NamedStyle) items.get(i);
      NamedStyle existing = styles.findByName(style.getName()); 
      if (existing != null)
      {
        if (conflicts <= 20)
        {
          b.append('\n');
          if (conflicts < 20)
          {
            b.append('\'').append(existing.getName()).append('\'');
          }
          else
            b.append(". . .");
        }
        ++conflicts;

        // defaultConflict only decides whether the stricter second check runs after the user
        // answers Yes.
        if (existing.hasExplicitFormat())
          if (existing.getKind() == 1
              || style.getKind() != 0)
          {
            defaultConflict = true;
          }
      }
    }

    boolean replace = false;

    if (conflicts > 0)
    {
      String conflictList = b.toString();
      b.setLength(0);
      if (conflicts == 1)
      {
        b.append("1 style to be pasted already exists:\n").append(conflictList);
        b.append("\n\nWould you like to replace the existing style?");
        b.append("\n(Yes - replace, No - paste under a modified name)");
      }  
      else
      {
        Messages.appendFormat(b, "%1% styles to be pasted already exist:\n", 
          String.valueOf(conflicts));
        b.append(conflictList);
        b.append("\n\nWould you like to replace the existing styles?");
        b.append("\n(Yes - replace, No - paste under modified names)");
      }

      int response = JOptionPane.showConfirmDialog(this, b.toString(), 
        "Confirmation", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
      // Yes replaces styles by name, and No pastes them under unique names. Any other answer, such
      // as Cancel or closing the dialog, returns with nothing changed.
      switch (response)
      {
        case JOptionPane.YES_OPTION:
          replace = true;
          if (defaultConflict)
          {
            // An explicit-format style of kind 0 may only be replaced by a kind-0 style, and one
            // of kind 1 may not be replaced at all. The first violation shows a message and aborts
            // the whole paste before any style is added.
            for (int i = 0; i < count; i++)
            {
              NamedStyle style = (NamedStyle) items.get(i);
              NamedStyle existing = styles.findByName(style.getName()); 
              if (existing != null && existing.hasExplicitFormat())
              {
                String message = null;
                switch (existing.getKind())
                {
                  case 0:
                       if (style.getKind() != 0)
                          message = "Default paragraph style cannot be replaced with a character style:\n'%1%'";
                       break;   
                  case 1:
                       message = "Default character style cannot be replaced:\n'%1%'";
                       break;     
                }
                if (message != null)
                {
                  MessageDialogs.showMessage(this, Messages.format(message, existing.getName()), "SyreNix");
                  return;
                }
              }
            } 
          }
          break;

        case JOptionPane.NO_OPTION:
          break;

        default:
          return;
      }
    }

    NamedStyle[] pasted = new NamedStyle[count];
    for (int i = 0; i < count; i++)
    {
      NamedStyle style = (NamedStyle) items.get(i);
      // Each clipboard item is cloned again, so the same clipboard can be pasted more than once.
      NamedStyle clone = (NamedStyle) style.clone();
      if (replace)
      {
        int index = styles.indexOfName(style.getName());
        // With replace on, a name that has no match in the sheet is simply added.
        if (index >= 0)
          styles.replaceAt(index, clone);
        else
          styles.add(clone);
      }
      else
      {
        clone.setName(styles.uniqueName(style.getName()));
        styles.add(clone);
      }
      pasted[i] = clone;
    }

    reloadList();

    // Rows are looked up after reloadList, since sorting moves them. The view then scrolls over
    // the span from the first to the last pasted row.
    int[] indices = new int[count];
    for (int i = count; --i >= 0; )
      indices[i] = listModel.indexOf(pasted[i]);
    styleList.setSelectedIndices(indices);
    int minIndex = styleList.getMinSelectionIndex();
    int maxIndex = styleList.getMaxSelectionIndex();
    styleList.addSelectionInterval(minIndex, minIndex);
    styleList.scrollRectToVisible(styleList.getCellBounds(minIndex, maxIndex));

    reloadDefaultStyles();
    styleList.requestFocus();
    fireChanged();
  }

  private void deleteSelected()
  {
    Object[] items = styleList.getSelectedValues();

    StringBuffer b = new StringBuffer();
    Messages.appendFormat(b, "%1% style(s) will be deleted:\n", 
      String.valueOf(items.length));
    for (int i = 0; i < items.length; i++)
    {
      NamedStyle style = (NamedStyle) items[i];
      // Any selected style with an explicit format stops the whole deletion. An error is shown
      // next to the default-style combo, and no confirmation is asked.
      if (style.hasExplicitFormat()) 
      {
        String message = null;
        switch (style.getKind())
        {
          case 0:
            message = "Style \"%1%\" is selected as the Default Style.\n" +
               "Please, specify another Default Style before deleting it !";
            break;
          case 1:
            message = "Style \"%1%\" is the Default Text Style and cannot be deleted !\n" +
               "To have a different Default Text Style, please, rename this one.";  
            break;
        }
        ((BaseDialog) SwingUtils.findWindow(this)).showError(defaultStyleCombo, 
          Messages.format(message, style.getName()));
        return;
      }
      // Like paste, the list names items 0 to 19 and adds ". . ." for item 20; later items are not
      // listed.
      if (i <= 20)
      {
        b.append('\n');
        if (i < 20)
          b.append('\'').append(style.getName()).append('\'');
        else
          b.append(". . .");
      }
    }
    b.append('\n').append('\n');
    b.append("Would you like to continue?");

    int answer = JOptionPane.showConfirmDialog(
      this,
      b.toString(),
      "Confirmation",
      JOptionPane.YES_NO_OPTION,
      JOptionPane.QUESTION_MESSAGE);
    if (answer != JOptionPane.YES_OPTION)
      return;

    // The first selected row is kept so that the selection can land on the row that moves into its
    // place. Example: deleting rows 3 and 4 out of 5 leaves 3 rows, so index 3 becomes 2. An
    // emptied list ends with no selection.
    int index = listModel.indexOf(items[0]);

    for (int i = items.length; --i >= 0;)
    {
      NamedStyle style = (NamedStyle) items[i];
      styles.remove(style);
      listModel.removeElement(style);
    }

    reloadDefaultStyles();
    fireChanged();

    if (index >= listModel.size())
      index = listModel.size() - 1;
    if (index >= 0)
    {
      styleList.setSelectedIndex(index);
      styleList.ensureIndexIsVisible(index);
    }
    styleList.requestFocus();
  }

  private JPanel createDefaultStylePanel()
  {
    defaultStyleCombo = new JComboBox();
    defaultStyleCombo.setRenderer(new StyleListCellRenderer(editor, defaultStyleCombo));

    reloadDefaultStyles();

    JPanel defaultPanel = new JPanel(new BorderLayout(8, 0));
    defaultPanel.add(new JLabel("Default Style:"), BorderLayout.WEST);
    defaultPanel.add(defaultStyleCombo, BorderLayout.CENTER);

    JPanel panel = new JPanel(new BorderLayout());
    panel.setBorder(BorderFactory.createEmptyBorder(7, 1, 5, 5));
    panel.add(defaultPanel, BorderLayout.CENTER);
    panel.add(Box.createHorizontalStrut(buttonPanel.getPreferredSize().width),
      BorderLayout.EAST);

    return panel;
  }

  private void reloadDefaultStyles()
  {
    // The listener is detached while the combo box is refilled, so that removeAllItems, addItem
    // and setSelectedItem do not reach actionPerformed as if the user had picked a new default.
    defaultStyleCombo.removeActionListener(this);
    defaultStyleCombo.removeAllItems();
    // Only type-0 styles are offered, and the sheet's current default is preselected.
    Iterator iter = styles.iteratorOfType(0);
    while (iter.hasNext())
      defaultStyleCombo.addItem(iter.next());
    defaultStyleCombo.setSelectedItem(styles.getDefaultPStyle());
    defaultStyleCombo.addActionListener(this);
  }

  public void setChangeListener(ChangeListener l)
  {
  	changeListener = l;
  }

  private void fireChanged()
  {
    changed = true;
    if (changeListener != null)
      changeListener.stateChanged(new ChangeEvent(this));
  }

  /**
   * Swaps the style for a fresh NamedStyle built from it, in both the list model and the set,
   * keeping its row. Returns false and changes nothing when the document styles do not share the
   * style or the style is not listed.
   */
  private boolean replaceStyle(NamedStyle style)
  {
    if (editor.getStyles().contains(style))
    {
      int index = listModel.indexOf(style);
      if (index >= 0)
      {
        NamedStyle newStyle = new NamedStyle(style, style.hasExplicitFormat());
        listModel.set(index, newStyle);
        styles.replace(style, newStyle);
        return true;
      }
    }
    return false;
  }
  
  // ---- Events ----

  public void actionPerformed(ActionEvent e)
  {
    Object src = e.getSource();
    String cmd = e.getActionCommand();

    // An event from a StyleEditorDialog puts the edited style into the selected row. It replaces
    // the original in the sheet only when the dialog returned a different object. The event is
    // dropped when no row is selected.
    if (src instanceof StyleEditorDialog)
    {
      int index = styleList.getSelectedIndex();
      if (index >= 0)
      {
        StyleEditorDialog dialog = (StyleEditorDialog) src;
        NamedStyle editedStyle = dialog.getEditedStyle();
        NamedStyle originalStyle = (NamedStyle) listModel.set(index, editedStyle);
        if (editedStyle != originalStyle)
          styles.replace(originalStyle, editedStyle);
        SwingUtils.refreshList(styleList);
        reloadDefaultStyles();
        fireChanged();
      }
      return;
    }

    // Buttons are matched by source and menu items by action command, so both lead to the same
    // handler.
    if (src == newButton || cmd == "New...")
    {
      editStyle(null);
    }
    else if (src == editButton || cmd == "Edit...")
    {
      editSelected();
    }	
    else if (src == copyButton || cmd == "Copy")
    {
      copySelected();
    }
    else if (src == cloneButton || cmd == "Clone")
    {
      cloneSelected();
    }
    else if (src == pasteButton || cmd == "Paste")
    {
      pasteStyles();
    }
    else if (src == deleteButton || cmd == "Delete")
    {
      deleteSelected();
    }
    else if (src == defaultStyleCombo)
    {
      NamedStyle newDefaultStyle = (NamedStyle) defaultStyleCombo.getSelectedItem();
      NamedStyle oldDefaultStyle = styles.getDefaultPStyle();
      // Both the old and the new default go through replaceStyle before the name is set. The combo
      // box is reloaded only if a swap happened, because it would otherwise hold the replaced
      // objects.
      if (newDefaultStyle != null && newDefaultStyle != oldDefaultStyle)
      {
        boolean doReload = false;
        if (replaceStyle(oldDefaultStyle))
          doReload = true;
        if (replaceStyle(newDefaultStyle))
          doReload = true;
        styles.setDefaultPStyle(newDefaultStyle.getName());
        styleList.repaint();
        if (doReload)
          reloadDefaultStyles();
        fireChanged();
      }
    }  
  }

  public void valueChanged(ListSelectionEvent e)
  {
    updateButtons();
  }

  public void commit()
  {
    // The working sheet is pushed to the document only when something changed. Clearing the flag
    // afterwards makes a repeated commit a no-op.
    if (changed)
    {
      editor.getRootElement().setDataBinding(styles);
      editor.markUnsaved();
      changed = false;
    }
  }

  public void saveSelectedIndex()
  {
    // Stores -1 when nothing is selected; the constructor turns that back into row 0.
    editor.tabIndex = styleList.getSelectedIndex();
  }
}
