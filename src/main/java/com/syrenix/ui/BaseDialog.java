/*
 * Provides a modal dialog base that builds a standard button row, routes button clicks through
 * confirm, apply and close hooks, and saves its size under a layout key. Every constructor calls
 * initialize, which stores the main window, sends the window's close box to close() and can bind
 * Escape. createButtons stores each button it creates in the matching field, so actionPerformed
 * can tell clicks apart by comparing the event source. OK runs canConfirm, then applyChanges
 * (canApply, the applied flag, listeners, onApplied), then close. close asks canClose, saves the
 * size, releases the status bar and disposes later on the event queue; show() resets result and
 * applied, which isOkPressed and isApplied read back.
 */
package com.syrenix.ui;

import com.syrenix.data.ElementType;
import com.syrenix.editor.MainWindow;
import com.syrenix.editor.TemplateManager;
import com.syrenix.util.ButtonFactory;
import com.syrenix.util.DocumentEngine;
import com.syrenix.util.ErrorReporter;
import com.syrenix.util.Messages;
import com.syrenix.util.SwingUtils;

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
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

public abstract class BaseDialog extends JDialog
	implements ActionListener
{		
	/**
	 * Button ids double as indexes into BUTTON_KEYS, so their values must stay 0..6 and in the
	 * same order as that array.
	 */
	public static final int BTN_OK     = 0;
	public static final int BTN_CANCEL = 1;
	public static final int BTN_APPLY  = 2;
	public static final int BTN_COPY   = 3;
	public static final int BTN_HELP   = 4;
	public static final int BTN_CLOSE  = 5;
	public static final int BTN_SELECT = 6;

	/**
	 * Message keys passed to ButtonFactory.createButton, indexed by the BTN_ ids; an id outside
	 * 0..6 throws ArrayIndexOutOfBoundsException in createButtons.
	 */
	private static final String[] BUTTON_KEYS =
	{
		"dialog.button.ok",
		"dialog.button.cancel", 
		"dialog.button.apply", 
		"dialog.button.copy", 
		"dialog.button.help",
		"dialog.button.close", 
		"dialog.button.select"
	}; 
	
	/**
	 * Ready-made id sets for createButtons; the Close button made from CLOSE_ONLY is also stored
	 * as okButton, so clicking it takes the OK path.
	 */
	public static final int[] CLOSE_ONLY = 
	{
		BTN_CLOSE
	};
	
	public static final int[] OK_CANCEL = 
	{
		BTN_OK,
		BTN_CANCEL
	};

	public static final int[] OK_CANCEL_HELP = 
	{
		BTN_OK,
		BTN_CANCEL,
		BTN_HELP
	};
	
	public static final int[] OK_CANCEL_APPLY_HELP = 
	{
		BTN_OK,
		BTN_CANCEL,
		BTN_APPLY,
		BTN_HELP
	};

	protected MainWindow  context;
	protected ElementType document = null;
	/**
	 * While null, show, saveLayout and restoreBounds neither store nor read a size; setLayoutKey,
	 * resetLayoutKey or getLayoutKey fills it.
	 */
	private String        layoutKey = null;
	/**
	 * Becomes true only when OK passes canConfirm, or through closeWithResult(true).
	 */
	protected boolean     result = false;
	/**
	 * Set once applyChanges gets past canApply, whether from OK or Apply.
	 */
	protected boolean     applied = false;

  protected JButton okButton = null;
  protected JButton cancelButton = null;
	protected JButton applyButton = null;
	protected JButton copyButton = null;
	protected JButton helpButton = null;
	protected JButton closeButton = null;
	protected JButton selectButton = null;
	
	private boolean useDefaultButton = false;
	private boolean escapeEnabled = false;
	/**
	 * Dialog listeners, notified by fireAction; addDialogListener refuses duplicates.
	 */
	private Vector  listeners = new Vector(); 
	

	public BaseDialog(MainWindow context)
	{
		// The true flag makes the dialog modal, so show() blocks its caller until the dialog is
		// disposed.
		super(context, true);
		initialize(context, false, false);
	}
		

	/**
	 * A nested dialog owned by another BaseDialog shares that parent's main window as its context.
	 */
	public BaseDialog(BaseDialog parent)
	{
		super(parent, true);
		initialize(parent.getContext(), false, false);	
	}
		

	public BaseDialog(MainWindow context, boolean useDefaultButton, boolean escapeEnabled)
	{
		super(context, true);
		initialize(context, useDefaultButton, escapeEnabled);
	}
		

	public BaseDialog(BaseDialog parent, boolean useDefaultButton, boolean escapeEnabled)
	{
		super(parent, true);
		initialize(parent.getContext(), useDefaultButton, escapeEnabled);		
	}


	private void initialize(MainWindow context, boolean useDefaultButton, boolean escapeEnabled)
	{
		this.context = context;

		// DO_NOTHING_ON_CLOSE makes the close box go through close(), so canClose can veto it.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(
			new WindowAdapter()
			{
				public void windowOpened(WindowEvent event)
				{
					// The status bar takes this dialog as owner when it opens; close() releases it
					// again.
					BaseDialog.this.context.getStatusBar().setOwner(BaseDialog.this);
				}

				public void windowClosing(WindowEvent e)
				{
					close();
				}
			}
		);

		this.useDefaultButton = useDefaultButton;
		if (escapeEnabled)
			installEscapeKey();
	}
	
	
	public void setLayoutKey(String layoutKey)
	{
		this.layoutKey = layoutKey;
	}
	

	public void resetLayoutKey()
	{
		// The concrete class name serves as the key, so each subclass keeps its own saved size.
		this.layoutKey = getClass().getName();
	}


	public String getLayoutKey()
	{
		// Calling this getter has a side effect: once the key is set, show and saveLayout start
		// storing the size.
		if (layoutKey == null)
			layoutKey = getClass().getName();
		return layoutKey;
	}
	

	public void installEscapeKey()
	{
		escapeEnabled = true;
		// Escape anywhere in the focused window fires the "esc" action, which calls close();
		// isEnabled is forced to true.
		getRootPane().getActionMap().put("esc", 
			new AbstractAction()
			{
			  public void actionPerformed(ActionEvent ev)
			  {
			  	close();
			  }
			  
			  public boolean isEnabled()
			  {
			  	return true;
			  }
			}
		);

		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
			.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "esc");
	}


	public MainWindow getContext()
	{
		return context;
	}
	
	
	public TemplateManager getViewState()
	{
		return context.getController();
	}
	
	
	public DocumentEngine getPreferences()
	{
		return context.getEngine();
	}
	
	
	public ElementType getDocument()
	{
		return document;
	}
	
	
	public ButtonFactory getButtonFactory()
	{
		return context.getButtonFactory();
	}
	
	
	/**
	 * Creates array of buttons specified by the parameter 
	 * and adds them into the specified panel. The constants
	 * <code>BTN_OK</code>, <code>BTN_CANCEL</code> and
	 * so on are used for the array elements. The standard
	 * sets of parameters are defined by the arrays
	 * <code>CLOSE_ONLY</code>, <code>OK_CANCEL</code> and so on
	 * and may be passed as required. <code>BTN_HELP</code>
	 * entries are skipped.
	 */
	public JPanel createButtons(
		final int[] ids, final JPanel panel)
	{
		final JComponent[] buttons = new JComponent[ids.length];

		for (int i = 0; i < ids.length; i++)
		{
			int id = ids[i];
			// Ids index BUTTON_KEYS directly, so only BTN_ values are valid here.
			String key = BUTTON_KEYS[id];
			JButton button = getButtonFactory().createButton(key);
			
			switch (id)
			{
				case BTN_OK: 
					okButton = button;
					break;
					
				case BTN_CANCEL: 
					cancelButton = button;
					break;
					
				case BTN_APPLY: 
					applyButton = button;
					break;
					
				case BTN_COPY: 
					copyButton = button;
					break;
					
				case BTN_HELP: 
					// Help is skipped: it is never added to the panel, gets no listener, and its
					// slot in buttons stays null.
					continue;
					
				case BTN_CLOSE: 
					closeButton = button;
					// Close and Select also become okButton, so a click confirms, applies, sets
					// result and closes.
					okButton = button;
					break;

				case BTN_SELECT: 
					selectButton = button;
					okButton = button;
					break;
					
				default: 
					break;
			}
			
			panel.add(button);
			button.addActionListener(this);
			buttons[i] = button;
		}

		SwingUtils.makeSameSize(buttons);  

		// Enter then presses okButton, which may be the Close or Select button if one of those was
		// created last.
		if (useDefaultButton && okButton != null)
			getRootPane().setDefaultButton(okButton);
		
		return panel;
	}
	
	
	public JPanel createButtonPanel(int[] ids)
	{
		return createButtons(ids, new JPanel(new FlowLayout(FlowLayout.CENTER)));
	}
	
		
  public void show()
  {
  	result = false;
  	applied = false;
  	
  	// Default keys go on the content pane only if a default button or Escape handling was
  	// requested.
  	if (useDefaultButton || escapeEnabled)
  		SwingUtils.installDefaultKeys(this.getContentPane());
  		
		final Window owner = this.getOwner();
		if (owner != null)
			owner.setCursor(null);
  		
  	// With a layout key, the current size is stored under it before the dialog becomes visible.
  	if (layoutKey != null)
			getPreferences().
			  putUserData(0, layoutKey, getSize());
  		
		super.show();
	}
	
	
	public boolean isOkPressed()
	{
		return result;
	}

	
	public boolean isApplied()
	{
		return applied;
	}

	
	public void actionPerformed(ActionEvent event)
	{
		Object source = event.getSource();
		// Buttons are told apart by identity; with Close or Select in the row, the okButton branch
		// handles them.
		if (source == cancelButton)
		{
			// Cancel closes without touching result, so isOkPressed stays false after show().
			close();
		}
		else if (source == okButton)
		{
			// A table cell still being edited commits its value before canConfirm checks the data;
			// Apply does the same below.
			stopTableEditing(getContentPane());
			if (canConfirm())
			{
				applyChanges();				
				result = true;
				close();
			}
		}
		else if (source == applyButton)
		{
			// Apply runs the same checks as OK but leaves the dialog open and result unchanged.
			stopTableEditing(getContentPane());
			if (canConfirm())
				applyChanges();
		}
		else if (source == helpButton)
		{
			onHelp();
		}
	}
	

	/**
	 * Walks the component tree from the last child down; a JTable being edited has its edit
	 * stopped and is not searched further.
	 */
	private void stopTableEditing(Container container)
	{
		Component[] comps = container.getComponents();
		for (int i = comps.length; --i >= 0;)
		{
			Component comp = comps[i];
			if (comp instanceof JTable && ((JTable)comp).isEditing())
			{
				((JTable)comp).getCellEditor().stopCellEditing();
			}
			else 
			if (comp instanceof Container)
			{
				stopTableEditing((Container)comp);
			}
		}
	}
	

  /**
   * Order: set applied, notify dialog listeners, then call the subclass hook onApplied.
   */
  private void applyChanges()
  {
  	if (canApply())
  	{
	  	applied = true;
	  	fireApplyEvent();
	  	onApplied();
	  }
  }
	
	
	/**
	 * Hook: return false to keep OK or Apply from applying changes; OK then also leaves the dialog
	 * open.
	 */
	public boolean canConfirm()
	{
		return true;
	}
	
	
	public boolean canApply()
	{
		return true;
	}
	
	
	public void onApplied()
	{
		// Subclasses may override this method
	}
	
	
	public void onHelp()
	{
		// Client should override this method
	}
	
	
	/**
	 * Returning false vetoes every close path: Cancel, OK, Escape, the close box and
	 * closeWithResult.
	 */
	public boolean canClose()
	{
		return true;
	}
		

	public void saveLayout()
	{
  	if (layoutKey != null)
  		getPreferences().
  		  putUserData(0, layoutKey, getSize());
  }
  
  
	/**
	 * dispose runs later through invokeLater, after the current event has finished; the main
	 * window is repainted first.
	 */
	public void close()
	{
		if (canClose())
		{
		  saveLayout();
			context.getStatusBar().releaseOwner(this);

			EventQueue.invokeLater(
				new Runnable()
				{
					public void run()
					{
						context.repaint();
						dispose();
					}
				}
			);
		}
	}

	
	public void closeWithResult(boolean ok)
	{
		// result is set even if canClose then vetoes the close.
		this.result = ok;
		close();
	}
	
	
	public void centerOnScreen()
	{
		SwingUtils.centerWindow((Window)this);
	}
	
	
	/** 
	 * Restores the size of the dialog stored in the data file.
	 * If the size wasn't stored, then it is set to the size passed
	 * in the parameters
	 */ 
  public void restoreBounds(int width, int height, int minWidth, int minHeight)
  {
		// Example: with a key and no stored size, restoreBounds(400, 300, 200, 100) sets 400x300;
		// a stored size wins over it; fitWindowSize then runs in every case with the given values.
		if (layoutKey != null)
		{
			Dimension size = (Dimension)getPreferences().
		     getUserDataEntry(0, layoutKey);
			if (size != null)
				setSize(size);
			else
			if (width > 0 && height > 0)
  			setSize(width, height);
		}
		SwingUtils.fitWindowSize(this, width, height, minWidth, minHeight);
  }
  

	/** 
	 * Restores the size of the dialog stored in the data file.
	 * If the size wasn't stored, then it is set to the size passed
	 * in the parameters
	 */ 
  public void restoreSize(int w, int h)
  {
  	// Zero minimums are passed through to fitWindowSize.
  	restoreBounds(w, h, 0, 0);
	}
  
  
	/** 
	 * Restores the size of the dialog stored in the data file.
	 */ 
  public void restoreBounds()
  {
  	// Zero sizes skip the fallback setSize, so only a stored size is applied.
  	restoreBounds(0, 0, 0, 0);
	}
	
	
	public void setFixedSize(int w, int h)
	{
		// Passing w and h as both size and minimum fixes the size.
		SwingUtils.fitWindowSize(this, w, h, w, h);
	}
  
  
	public void showError(Component focusTarget, String message)
	{
		// Focus is requested on the target both before and after the modal message.
		focusTarget.requestFocus();
		ErrorReporter.showInfoDialog(this, message, "Template Designer");
		focusTarget.requestFocus();
	}
	
		                  
	public boolean confirm(Component focusTarget, String message)
	{
		focusTarget.requestFocus();
		// The message is wrapped at 120 before display; focus goes back to the target only when
		// the answer is No.
		if (JOptionPane.showConfirmDialog(this, 
		  Messages.wrapText(message, 120), "Template Designer", 
		  JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE)
		    == JOptionPane.YES_OPTION)
		{
			return true;
		}
		focusTarget.requestFocus();
		return false;
	}

		                  
  public void reportError(Component focusTarget, Throwable e)
  {
  	focusTarget.requestFocus();
  	// The main window's formatter shows the throwable with this dialog as parent.
  	context.getFormatter().showThrowableIn(this, e);
		focusTarget.requestFocus();
  }

	
	public void addDialogListener(ActionListener l)
	{
		if (!listeners.contains(l))
			listeners.add(l);
	}


	public void removeDialogListener(ActionListener l)
	{
		listeners.remove(l);	
	}


	protected void fireAction(ActionEvent event)
	{
		// Listeners are called from the last added to the first; entries that are not
		// ActionListeners are skipped.
		for (int i = listeners.size(); --i >= 0;)
		{
			Object l = listeners.get(i);
			if (l instanceof ActionListener)
				((ActionListener)l).actionPerformed(event);
		}			
	}


	private void fireApplyEvent()
	{
		// The event's source is this dialog and its command is Messages.EMPTY.
		fireAction(
			new ActionEvent(this, 
				ActionEvent.ACTION_PERFORMED, 
				Messages.EMPTY));
	}

	
}
