/*
 * Modal dialog around a StyleListPanel that edits the template's formatting styles, with OK,
 * Cancel, Apply and Help buttons. The dialog registers itself as the panel's change listener, so
 * the panel's changed flag drives the Apply button. canApply commits the panel, and canClose asks
 * the user what to do with changes not yet committed. The title carries the template's file name.
 */
package com.syrenix.editor.style;

import com.syrenix.util.Messages;
import com.syrenix.util.SwingUtils;
import com.syrenix.element.NamedStyle;
import com.syrenix.editor.MainWindow;
import com.syrenix.ui.BaseDialog;

import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class FormattingStylesDialog
  extends BaseDialog
  implements ChangeListener
{
  private StyleListPanel stylesPanel;


  /**
   * Both constructors pass the same flags to BaseDialog and differ only in the owner window.
   */
  public
  FormattingStylesDialog(MainWindow app)
  {
    super(app, true, true);
    init();
  }


  public
  FormattingStylesDialog(BaseDialog parentDialog)
  {
    super(parentDialog, true, true);
    init();
  }


  private void
  init()
  {
    String title = Messages.format(
      "Formatting Styles of %1%",
      context.getTemplate().getFileName());
    setTitle(title);

    stylesPanel = new StyleListPanel(context, 0);
    stylesPanel.setBorder(
      BorderFactory.createCompoundBorder(
        SwingUtils.createPanelBorder(),
        BorderFactory.createEmptyBorder(4, 4, 4, 5)));
    stylesPanel.setChangeListener(this);

    JPanel buttonPanel = createButtonPanel(OK_CANCEL_APPLY_HELP);
    buttonPanel.setBorder(BorderFactory.createEmptyBorder(4, 2, 2, 2));
    // Nothing has been edited yet, so Apply starts disabled. stateChanged enables it and
    // canApply disables it again after a commit.
    applyButton.setEnabled(false);

    Container c = getContentPane();
    c.setLayout(new BorderLayout());
    c.add(stylesPanel, BorderLayout.CENTER);
    c.add(buttonPanel, BorderLayout.SOUTH);

    pack();
    // Clamps the packed width to 370..500: a packed 320 becomes 370, 620 becomes 500, and 420
    // stays.
    int width = Math.min(Math.max(getWidth(), 370), 500);
    setSize(width, getHeight());
    centerOnScreen();
  }



  /////////////////////////////////////////////////////////////////////////////
  ////// INTERFACE ////////////////////////////////////////////////////////////
  /////////////////////////////////////////////////////////////////////////////

  public void
  setStyle(NamedStyle style)
  {
    stylesPanel.editStyle(style);
  }



  /////////////////////////////////////////////////////////////////////////////
  ////// EVENT HANDLING ///////////////////////////////////////////////////////
  /////////////////////////////////////////////////////////////////////////////

  public void
  stateChanged(ChangeEvent evt)
  {
    if (stylesPanel.changed)
      applyButton.setEnabled(true);
  }


  @Override
  public boolean
  canApply()
  {
    // With no pending change nothing is committed and false is returned.
    if (stylesPanel.changed)
    {
      stylesPanel.commit();
      applyButton.setEnabled(false);
      return true;
    }
    return false;
  }


  @Override
  public boolean
  canClose()
  {
    // Yes closes only if canApply returns true, and Cancel keeps the dialog open. No, or closing
    // the prompt (which returns neither Yes nor Cancel), falls through and closes without
    // committing.
    if (stylesPanel.changed)
    {
      int action = JOptionPane.showConfirmDialog(
        this,
        "Some formatting styles have changed.\n"
          + "Would you like to apply changes?",
        "Unsaved style(s)",
        JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);

      switch (action)
      {
      case JOptionPane.YES_OPTION:
        return canApply();

      case JOptionPane.CANCEL_OPTION:
        return false;
      }
    }
    return true;
  }


  @Override
  public void
  saveLayout()
  {
    super.saveLayout();
    // Also stores the panel's selected index along with the dialog layout.
    stylesPanel.saveSelectedIndex();
  }
}
