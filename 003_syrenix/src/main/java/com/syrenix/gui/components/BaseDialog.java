/*
 * Provides a modal dialog base that subclasses reuse for the button bar, the OK/Apply/Cancel
 * handling and the close sequence, changing behaviour through overridable hooks. A subclass builds
 * its content, calls addButtons with one of the index arrays, then shows the dialog; show resets
 * the ok and finished flags. Button clicks go through actionPerformed to canFinish, then finish
 * (hasValidInput, listener notification, onFinish), then close. close asks canClose, stores the
 * size under the dialog id, tells the dialog manager and disposes the window on a later
 * event-queue turn.
 */
package com.syrenix.gui.components;

import com.syrenix.util.DocumentEngine;
import com.syrenix.util.ButtonFactory;
import com.syrenix.util.MessageDialogs;
import com.syrenix.util.Messages;
import com.syrenix.util.SwingUtils;
import com.syrenix.data.ElementType;
import com.syrenix.ui.AppContext;
import com.syrenix.ui.TemplateWorkspace;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.KeyStroke;

public abstract class BaseDialog extends JDialog implements ActionListener {
  /**
   * Indices into buttonKeys; addButtons reads them from the chosen array to pick each label key
   * and the field that keeps the button.
   */
  public static final int OK_INDEX = 0;
  public static final int CANCEL_INDEX = 1;
  public static final int APPLY_INDEX = 2;
  public static final int COPY_INDEX = 3;
  public static final int HELP_INDEX = 4;
  public static final int CLOSE_INDEX = 5;
  public static final int SELECT_INDEX = 6;

  /**
   * Label keys handed to the button factory, ordered to match the *_INDEX constants, so reordering
   * them changes which label each index gets.
   */
  private static final String[] buttonKeys = {
    "dialog.button.ok",
    "dialog.button.cancel",
    "dialog.button.apply",
    "dialog.button.copy",
    "dialog.button.help",
    "dialog.button.close",
    "dialog.button.select"
  };

  /**
   * Ready-made lists for addButtons; buttons appear in the panel in array order.
   */
  public static final int[] CLOSE_ONLY_BUTTONS = new int[] { CLOSE_INDEX };
  public static final int[] OK_CANCEL_BUTTONS = new int[] { OK_INDEX, CANCEL_INDEX };
  public static final int[] OK_CANCEL_HELP_BUTTONS = new int[] { OK_INDEX, CANCEL_INDEX, HELP_INDEX };
  public static final int[] OK_CANCEL_APPLY_HELP_BUTTONS = new int[] { OK_INDEX, CANCEL_INDEX, APPLY_INDEX, HELP_INDEX };

  protected AppContext context;
  protected ElementType helpContext = null;
  private String dialogId = null;

  /**
   * ok turns true when the OK path (also taken by Close and Select, which share okButton)
   * completes, or through setResult; finished marks a successful finish, including one from Apply.
   */
  protected boolean ok = false;
  protected boolean finished = false;
  /**
   * Filled by addButtons; actionPerformed compares event sources against these fields, so a button
   * type that was never added stays null and never matches.
   */
  protected JButton okButton = null;
  protected JButton cancelButton = null;
  protected JButton applyButton = null;
  protected JButton copyButton = null;
  protected JButton helpButton = null;
  protected JButton closeButton = null;
  protected JButton selectButton = null;

  /**
   * Either flag makes show prepare the content pane before the dialog appears.
   */
  private boolean useDefaultButton = false;
  private boolean escapeBound = false;
  /**
   * Raw list of listeners that fireActionEvent notifies; addActionListener keeps out duplicates.
   */
  private Vector actionListeners = new Vector(); // of ActionListener

  public BaseDialog(AppContext host) {
    super(host, true);
    init(host, false, false);
  }

  /**
   * The owner-based constructors take the owner's context, so owner must not be null.
   */
  public BaseDialog(BaseDialog owner) {
    super(owner, true);
    init(owner.getContext(), false, false);
  }

  public BaseDialog(AppContext host, boolean useDefaultButton, boolean escapeKey) {
    super(host, true);
    init(host, useDefaultButton, escapeKey);
  }

  public BaseDialog(BaseDialog owner, boolean useDefaultButton, boolean escapeKey) {
    super(owner, true);
    init(owner.getContext(), useDefaultButton, escapeKey);
  }

  private void init(AppContext host, boolean useDefaultButton, boolean escapeKey) {
    context = host;
    // DO_NOTHING_ON_CLOSE combined with windowClosing sends the frame's close button through
    // close(), so canClose can veto it; windowOpened pairs with the dialogClosed call in close.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter() {
      public void windowOpened(WindowEvent e) {
        context.getDialogManager().dialogOpened(BaseDialog.this);
      }

      public void windowClosing(WindowEvent e) {
        close();
      }
    });
    this.useDefaultButton = useDefaultButton;
    if (escapeKey) {
      installEscapeKey();
    }
  }

  public void setDialogId(String dialogId) {
    this.dialogId = dialogId;
  }

  /**
   * Unlike setDialogId(null), this makes the size be stored and restored under the class name.
   */
  public void resetDialogId() {
    dialogId = getClass().getName();
  }

  /**
   * Lazily fills a null id with the class name, so after the first call show, saveSize and
   * placeWindow also use that id.
   */
  public String getDialogId() {
    if (dialogId == null) {
      dialogId = getClass().getName();
    };
    return dialogId;
  }

  /**
   * Binds Escape anywhere in the window to close(), which still honours canClose; isEnabled is
   * forced true so the binding is never skipped, and escapeBound makes show prepare the content
   * pane.
   */
  public void installEscapeKey() {
    escapeBound = true;
    Action escape = new AbstractAction() {
      public void actionPerformed(ActionEvent event) {
        close();
      };

      public boolean isEnabled() {
        return true;
      }
    };

    getRootPane().getActionMap().put("esc", escape);
    getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
        .put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "esc");
  }

  public AppContext getContext() {
    return context;
  }

  public TemplateWorkspace getMainFrame() {
    return context.getWorkspace();
  }

  public DocumentEngine getDataStore() {
    return context.getApplication();
  }

  public ElementType getHelpContext() {
    return helpContext;
  }

  public ButtonFactory getFactory() {
    return context.getComponentFactory();
  }

  /**
   * Creates each listed button through the factory, adds it to panel and registers this dialog as
   * its listener. CLOSE and SELECT also become okButton, so clicking them runs the OK path, and
   * when several of OK, CLOSE and SELECT are listed the last one wins. The default button is set
   * only if the constructor requested it and an OK-type button exists.
   */
  public JPanel addButtons(int[] buttonList, JPanel panel) {
    // Slots for skipped help entries stay null in the array passed to makeSameSize.
    JComponent[] buttons = new JComponent[buttonList.length];
    for (int i = 0; i < buttonList.length; i++) {
      int b = buttonList[i];
      JButton button = getFactory().createButton(buttonKeys[b]);
      switch (b) {
        case OK_INDEX:
          okButton = button;
          break;
        case CANCEL_INDEX:
          cancelButton = button;
          break;
        case APPLY_INDEX:
          applyButton = button;
          break;
        case COPY_INDEX:
          copyButton = button;
          break;
        case HELP_INDEX:
          // the help button is not added
          continue;
        case CLOSE_INDEX:
          okButton = closeButton = button;
          break;
        case SELECT_INDEX:
          okButton = selectButton = button;
      };
      panel.add(button);
      button.addActionListener(this);
      buttons[i] = button;
    };
    SwingUtils.makeSameSize(buttons);
    if (useDefaultButton && okButton != null) {
      getRootPane().setDefaultButton(okButton);
    };
    return panel;
  }

  public JPanel addButtons(int[] buttonList) {
    return addButtons(buttonList, new JPanel(new FlowLayout(FlowLayout.CENTER)));
  }

  /**
   * Each showing starts with ok and finished false, so isOk reports only this round; the owner's
   * cursor is cleared before the modal loop blocks.
   */
  public void show() {
    ok = false;
    finished = false;
    if (useDefaultButton || escapeBound) {
      SwingUtils.prepareContentPane(getContentPane());
    };
    Window modalOwner = getOwner();
    if (modalOwner != null) {
      modalOwner.setCursor(null);
    };
    if (dialogId != null) {
      getDataStore().putUserData(0, dialogId, getSize());
    };
    // For a modal dialog this call blocks until the dialog is hidden or disposed.
    super.show();
  }

  public boolean isOk() {
    return ok;
  }

  public boolean isFinished() {
    return finished;
  }

  /**
   * Cancel closes without setting ok. OK first commits any open table cell edits so their values
   * reach the model, then finishes and closes only if canFinish allows. ok is set before close, so
   * callers reading isOk after show see it. Apply finishes but leaves the dialog open.
   */
  public void actionPerformed(ActionEvent e) {
    Object source = e.getSource();
    if (source == cancelButton) {
      close();
      return;
    };

    if (source == okButton) {
      stopTableEditing(getContentPane());
      if (canFinish()) {
        finish();
        ok = true;
        close();
      };
      return;
    };

    if (source == applyButton) {
      if (canFinish()) {
        finish();
      };
      return;
    };

    if (source == helpButton) {
      onHelp();
      return;
    };
  }

  /**
   * Walks the component tree depth first: a table that is editing gets its editor stopped and is
   * not searched further, and any other container is searched recursively.
   */
  private void stopTableEditing(Container c) {
    Component[] children = c.getComponents();
    for (int i = children.length; --i >= 0;) {
      Component child = children[i];
      if (child instanceof JTable && ((JTable)child).isEditing()) {
        ((JTable)child).getCellEditor().stopCellEditing();
      } else if (child instanceof Container) {
        stopTableEditing((Container)child);
      }
    };
  }

  /**
   * finished is set before the listeners hear the event, and onFinish runs after them.
   */
  private void finish() {
    if (hasValidInput()) {
      finished = true;
      fireCommand();
      onFinish();
    }
  }

  /**
   * Override to veto OK and Apply; returning false leaves the dialog open with nothing changed.
   */
  public boolean canFinish() {
    return true;
  }

  /**
   * Checked inside finish; false skips listener notification and onFinish and leaves finished
   * false.
   */
  public boolean hasValidInput() {
    return true;
  }

  public void onFinish() {
    // to be overridden
  }

  public void onHelp() {
    // to be overridden
  }

  /**
   * Consulted by every close path: Cancel, OK, Escape, the window frame and setResult.
   */
  public boolean canClose() {
    return true;
  }

  public void saveSize() {
    if (dialogId != null) {
      getDataStore().putUserData(0, dialogId, getSize());
    }
  }

  /**
   * The size is saved before disposal. Disposal waits for invokeLater so the event now being
   * handled, often a button click, completes before the window goes away; the context is repainted
   * at that point.
   */
  public void close() {
    if (canClose()) {
      saveSize();

      context.getDialogManager()
        .dialogClosed(this);

      EventQueue.invokeLater(new Runnable() {
        public void run() {
          context.repaint();
          dispose();
        }
      });
    }
  }

  /**
   * Ends the dialog with a chosen result without running the finish hooks.
   */
  public void setResult(boolean state) {
    ok = state;
    close();
  }

  public void centerOnOwner() {
    SwingUtils.centerWindow(this);
  }

  // Restores the stored size of the dialog, else uses xsize and ysize
  // if both are positive
  public void placeWindow(int xsize, int ysize, int xloc, int yloc) {
    // A stored size exists only once saveSize or show has run under the same id. The final
    // SwingUtils call still receives the caller's sizes and locations.
    if (dialogId != null) {
      Dimension size = (Dimension)getDataStore()
          .getUserDataEntry(0, dialogId);
      if (size != null) {
        setSize(size);
      } else {
        if (xsize > 0 && ysize > 0) {
          setSize(xsize, ysize);
        };
      }
    };
    SwingUtils.placeWindow(this, xsize, ysize, xloc, yloc);
  }

  public void placeWindow(int xsize, int ysize) {
    placeWindow(xsize, ysize, 0, 0);
  }

  public void placeWindowAtDefaults() {
    placeWindow(0, 0, 0, 0);
  }

  public void setFixedSize(int width, int height) {
    SwingUtils.placeWindow(this, width, height, width, height);
  }

  /**
   * Focus is requested before and after the modal message so that the field in question holds
   * focus once the message is dismissed.
   */
  public void showError(Component focusOn, String mess) {
    focusOn.requestFocus();
    MessageDialogs.showErrorDialog(this, mess, "SyreNix");
    focusOn.requestFocus();
  }

  /**
   * Only an explicit Yes returns true; No or closing the prompt returns false and focuses the
   * field again. The message text is wrapped at 120 by Messages.wrapText.
   */
  public boolean confirm(Component focusOn, String mess) {
    focusOn.requestFocus();
    int answer = JOptionPane
        .showConfirmDialog(this, Messages.wrapText(mess, 120), "SyreNix",
            JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
    if (answer == JOptionPane.YES_OPTION) {
      return true;
    } else {
      focusOn.requestFocus();
      return false;
    }
  }

  /**
   * Passes the throwable to the context's error handler, with this dialog as the parent window.
   */
  public void showException(Component focusOn, Throwable e) {
    focusOn.requestFocus();
    context.getErrorHandler().report(this, e);
    focusOn.requestFocus();
  }

  public void addActionListener(ActionListener l) {
    if (!actionListeners.contains(l)) {
      actionListeners.add(l);
    }
  }

  public void removeActionListener(ActionListener l) {
    actionListeners.remove(l);
  }

  // Notifies the registered listeners, last registered first
  protected void fireActionEvent(ActionEvent e) {
    // Walking indices from the end keeps the loop valid if a listener removes itself while it is
    // being notified.
    for (int i = actionListeners.size(); --i >= 0;) {
      Object listener = actionListeners.get(i);
      if (listener instanceof ActionListener) {
        ((ActionListener)listener).actionPerformed(e);
      };
    };
  }

  /**
   * Sent only from finish, after hasValidInput passes, with this dialog as the event source.
   */
  private void fireCommand() {
    fireActionEvent(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, Messages.EMPTY));
  }
}
