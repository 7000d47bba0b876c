package com.syrenix.g.parameters;

import com.syrenix.util.StateStore;
import com.syrenix.section.StyleSet;
import com.syrenix.ui.AppContext;
import com.syrenix.gui.components.SettingsPanel;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A simple container panel holding <code>StyleListPanel</code>
 * embedded directly into this panel.
 *
 * @see StyleListPanel
 */
public class FormattingStylesPanel extends SettingsPanel implements ChangeListener
{
	/* Help file topic ID */
	public static final String helpId = "11051701";

	private StyleListPanel stylesEditor;

	/* Parameter bag index */
	private static final int defaultMode = 0;

	/**
	 * Initializes <code>FormattingStylesPanel</code>
	 * with supplied application context.
	 *
	 * @param	appContext application context
	 */
	public FormattingStylesPanel (AppContext appContext)
	{
		super(appContext);

		setHelpTopic("Formatting Styles");
		setLayout(new BorderLayout());

		stylesEditor = new StyleListPanel(appContext, 17);
		stylesEditor.setBorder(BorderFactory.createEmptyBorder(3, 3, 2, 4));

		stylesEditor.setChangeListener(this);

		add(stylesEditor, BorderLayout.CENTER);
	}
	
	@Override
	public String getTabId ()
	{
		return helpId;
	}
	
	/**
	 * Implementation of <code>ChangeListener</code> interface.
	 * Posts the style set of <code>StyleListPanel</code>
	 * as the "styles" value.
	 */
	public void stateChanged(ChangeEvent evt)
	{
		// Every change in the style editor posts its current style set under "styles".
		postEventWithValue("styles", stylesEditor.getStyleSet());
	}
	
	/**
	 * Looks for changes in user input and updates model.
	 * <p>
	 * Overriden <code>validateInput</code> method just checks
	 * if input data of style editor was changed (dirty) and if
	 * so, commits it to the style set.
	 * 
	 * @see	StyleListPanel#commit
	 */
	@Override
	public boolean validateInput ()
	{
		// Uncommitted edits are committed here, and only then is the panel reported as modified.
		if (stylesEditor.dirty)
		{
			stylesEditor.commit();
			return true;
		}
		return false;
	}

	/**
	 * Overriden <code>onDeactivate</code> method saves current 
	 * selected style.
	 */
	@Override
	public void onDeactivate ()
	{
		super.onDeactivate();
		// The current style is remembered so that it can be selected again later.
		stylesEditor.saveSelection();
	}
	
	/**
	 * Overriden <code>collectSettings</code> method collects 
	 * style set content and stores it in given paremeter bag.
	 */
	@Override
	protected void collectSettings (StateStore target)
	{
		// A copy is stored, so later edits in the editor do not reach the bag.
		StyleSet clone = new StyleSet();
		clone.copyFrom(stylesEditor.getStyleSet());
		target.put(defaultMode, clone);
	}
	
	/**
	 * Overriden <code>applySettings</code> method applies
	 * previously restored style set.
	 */
	@Override
	protected void applySettings (StateStore source)
	{
		// The loaded styles are copied into the editor's existing style set rather than replacing
		// it. refresh then updates the display.
		stylesEditor.getStyleSet().copyFrom((StyleSet) source.get(defaultMode));
		stylesEditor.refresh();
	}
	
	/* Overriden <code>resetSettings</code> method recreates
	   new set of default styles. */
	@Override
	public void resetSettings ()
	{
		stylesEditor.getStyleSet().loadDefaults(app.getDocument());
		stylesEditor.refresh();
	}
}
