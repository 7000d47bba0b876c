package com.syrenix.g.parameters;

import com.syrenix.element.RootElement;
import com.syrenix.ui.AppContext;
import com.syrenix.gui.components.TabbedPanel;
import com.syrenix.help.browser.ExpressionPanel;

/**
 * Panel used to set runtime root level properties: the
 * <code>initExpr</code> and <code>finishExpr</code>
 * template expressions.
 */
public class ProcessingPanel extends TabbedPanel
{ 
	/* Help file topic ID */
	public static final String helpId = "06040401";

	private RootElement projectSettings;
	private ExpressionPanel templateInitField;
	private ExpressionPanel templateFinishField;

	/**
	 * Constructs <code>ProcessingPanel</code> dialog.
	 *
	 * @param appContext application context
	 */
	public ProcessingPanel (AppContext appContext)
	{
		super(appContext, "Processing");
		// Each expression page's help id is helpId followed by that page's help topic.
		setCustomTabId(helpId);

		// Resolve document
		projectSettings = appContext.getRootElement();
		document = projectSettings.resolveModel();

		// Create Template Init page
		templateInitField = new ExpressionPanel(appContext, "Template Init Expression");
		templateInitField.setSourceText(projectSettings.initExpr);
		templateInitField.setExpression("Invalid Template Init Expression");
		templateInitField.setDocument(document);
		templateInitField.setCustomTabId(helpId + 
			templateInitField.getHelpTopic());
		addTab(templateInitField);

		// Create Template Finish page
		templateFinishField = new ExpressionPanel(appContext, "Template Finish Expression");
		templateFinishField.setSourceText(projectSettings.finishExpr);
		templateFinishField.setExpression("Invalid Template Finish Expression");
		templateFinishField.setDocument(document);
		templateFinishField.setCustomTabId(helpId + 
			templateFinishField.getHelpTopic());
		addTab(templateFinishField);
	}
	
	/**
	 * Looks for changes in user input and updates model.
	 * <p>
	 * Overriden <code>validateInput</code> method reads <code>initExpr</code>
	 * and <code>finishExpr</code> parameter values specified
	 * by user and stores them if changed.
	 * <p>
	 * Additionally this method calls parent (<code>TabbedPanel</code>)
	 * implementation in order to forward information to all contained
	 * panels.
	 * 
	 * @see	TabbedPanel#validateInput
	 */
	@Override
	public boolean validateInput ()
	{
		boolean modified = false;
		// The text is compared and stored trimmed, so whitespace at either end never counts as a
		// change. A null initExpr always compares unequal and is replaced.
		String templateInit = templateInitField.getTrimmedText();
		if (!templateInit.equals(projectSettings.initExpr))
		{
			projectSettings.initExpr = templateInit;
			modified = true;
		}
		String templateFinish = templateFinishField.getTrimmedText();
		if (!templateFinish.equals(projectSettings.finishExpr))
		{
			projectSettings.finishExpr = templateFinish;
			modified = true;
		}
		// super runs after both expressions and is not short-circuited, so every contained tab is
		// validated.
		if (super.validateInput())
			modified = true;
			
		return modified;
	}
}
