package com.syrenix.g.parameters;

import com.syrenix.util.FileUtils;
import com.syrenix.util.StateStore;
import com.syrenix.element.RootElement;
import com.syrenix.ui.AppContext;
import com.syrenix.gui.components.SettingsPanel;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * TemplateDescriptionPanel class. This panel displays user with
 * area where template description may be given.
 */
public class TemplateDescriptionPanel extends SettingsPanel implements ActionListener
{
	/* Help file topic ID */
	public static final String helpId = "08013001";

	private GeneralOptionsPanel templateEditor;

	private JTextArea descriptionArea;
	private JButton previewButton;

	/* Parameter bag index */
	private static final int defaultMode = 0;

	/**
	 * Constructs <code>TemplateDescriptionPanel</code> GUI.
	 *
	 * @param appContext	application context
	 * @param templateEditor template editor.
	 */
	public TemplateDescriptionPanel (AppContext appContext, GeneralOptionsPanel templateEditor)
	{
		super(appContext);

		this.templateEditor = templateEditor;

		setHelpTopic("Template Description");
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(3, 3, 0, 2));

		RootElement rootElement = appContext.getRootElement();
		// The area starts with the root element's current description.
		descriptionArea = new JTextArea(rootElement.description);
		descriptionArea.setLineWrap(true);
		descriptionArea.setWrapStyleWord(true);
		descriptionArea.setFont(appContext.fontSettings.editorFont);
		descriptionArea.setMargin(new Insets(0, 1, 0, 1));

		add(new JScrollPane(descriptionArea), BorderLayout.CENTER);

		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(5, 1, 5, 1));
		previewButton = new JButton("Preview...");
		previewButton.setMargin(new Insets(1, 7, 1, 7));
		previewButton.addActionListener(this);
		panel.add(previewButton, BorderLayout.EAST);

		add(panel, BorderLayout.SOUTH);

		/* Force right edge constraints */
		add(Box.createVerticalStrut(200), BorderLayout.EAST);
	}
	
	@Override
	public String getTabId ()
	{
		return helpId;
	}
	
	/**
	 * Returns processed template description, resolved
	 * against the document's base directory.
	 *
	 * @return processed template description
	 */
	String getProcessedText()
	{
		// The raw text is processed against the document's base directory. The text stored in the
		// model stays raw.
		return FileUtils.processText
			(descriptionArea.getText(), app.getDocument().getBaseDirectory());
	}

	
	/**
	 * Implementation of <code>ActionListener</code> interface.
	 *
	 * @param event		event info.
	 */
	@Override
	public void actionPerformed(ActionEvent event)
	{
		Object source = event.getSource();

		if (source == previewButton)
			// Forward to preview panel
			templateEditor.menuHandler.selectTab(2, false);
		else
			// Super processing
			super.actionPerformed(event);
	}

	/**
	 * The implementation simply reads description text and
	 * stores it into root element, if changed.
	 * 
	 * @return <code>true</code> if modifications are entered
	 */
	@Override
	public boolean validateInput ()
	{
		RootElement rootElement = app.getRootElement();
		String description = descriptionArea.getText();
		// Unlike the other panels, this text is compared untrimmed, so any whitespace change
		// counts. A null description compares unequal and is replaced.
		if (!description.equals(rootElement.description))
		{
			rootElement.description = description;
			return true;
		}
		return false;
	}
	
	/**
	 * Stores <code>TemplateDescriptionPanel</code> settings.
	 */
	@Override
	protected void collectSettings(StateStore bag)
	{
		// The raw text is stored, not the processed one.
		bag.put(defaultMode, descriptionArea.getText());
	}

	/**
	 * Applies loaded <code>TemplateDescriptionPanel</code> settings.
	 */
	@Override
	protected void applySettings(StateStore bag)
	{
		descriptionArea.setText(bag.getString(defaultMode));
	}

	/**
	 * Clears current description text area.
	 */
	@Override
	public void resetSettings ()
	{
		// setText(null) leaves the area empty, so validateInput later compares "" with the stored
		// description.
		descriptionArea.setText(null);
	}
}
