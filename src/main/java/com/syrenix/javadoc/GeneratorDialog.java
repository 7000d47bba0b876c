package com.syrenix.javadoc;

import com.syrenix.api.generator.Generator;
import com.syrenix.api.generator.OutputFormat;
import com.syrenix.api.template.Template;
import com.syrenix.element.ParamDialog;
import com.syrenix.element.ParamList;
import com.syrenix.util.DocumentEngine;
import com.syrenix.util.MessageDialogs;
import com.syrenix.util.Messages;
import com.sun.javadoc.RootDoc;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The doclet's generator dialog, shown unless -nodialog is given. It shows the doclet's options
 * (template, output format, output directory and file), runs the generation over the javadoc
 * root with them, and saves them to the settings. Closing it calls notifyAll() on this object, so
 * Doclet.start, which waits on it, returns and the javadoc run ends.
 */
class GeneratorDialog implements ActionListener {

	private DocumentEngine session;
	private RootDoc root;

	private JFrame frame;
	private JTextField templateField;
	private JTextField formatField;
	private JTextField outputDirField;
	private JTextField outputFileField;
	private JButton paramsButton;
	private JButton optionsButton;
	private JButton generateButton;
	private JButton closeButton;
	private JLabel status;

	GeneratorDialog(DocumentEngine session, RootDoc root) {
		this.session = session;
		this.root = root;
		DocletOptions options = Doclet.options;

		frame = new JFrame("SyreNix Doclet");
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				close();
			}
		});

		templateField = new JTextField(options.templateFile, 40);
		formatField = new JTextField(options.formatName, 40);
		outputDirField = new JTextField(options.outputDir, 40);
		outputFileField = new JTextField(options.outputFile, 40);

		JPanel fields = new JPanel(new GridLayout(0, 2, 6, 6));
		fields.add(new JLabel("Template:"));
		fields.add(templateField);
		fields.add(new JLabel("Output format:"));
		fields.add(formatField);
		fields.add(new JLabel("Output directory:"));
		fields.add(outputDirField);
		fields.add(new JLabel("Output file:"));
		fields.add(outputFileField);
		fields.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		paramsButton = new JButton("Params...");
		paramsButton.addActionListener(this);
		optionsButton = new JButton("Options...");
		optionsButton.addActionListener(this);
		generateButton = new JButton("Generate");
		generateButton.addActionListener(this);
		closeButton = new JButton("Close");
		closeButton.addActionListener(this);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(paramsButton);
		buttons.add(optionsButton);
		buttons.add(generateButton);
		buttons.add(closeButton);

		status = new JLabel(" ");
		status.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));

		frame.getContentPane().add(fields, BorderLayout.NORTH);
		frame.getContentPane().add(status, BorderLayout.CENTER);
		frame.getContentPane().add(buttons, BorderLayout.SOUTH);
		frame.pack();
		frame.setLocationRelativeTo(null);
	}

	void show() {
		frame.setVisible(true);
	}

	public void actionPerformed(ActionEvent e) {
		if(e.getSource() == closeButton) {
			close();
		}
		else if(e.getSource() == paramsButton) {
			showParams();
		}
		else if(e.getSource() == optionsButton) {
			showOptions();
		}
		else if(e.getSource() == generateButton) {
			generateButton.setEnabled(false);
			status.setText("Generating...");
			new Thread() {
				public void run() {
					generate();
				}
			}.start();
		}
	}

	/**
	 * Loads the template named in the field and shows its parameters, as the doclet's options give
	 * them; when accepted they go back to the doclet's options and are saved with the settings.
	 */
	private void showParams() {
		try {
			Generator gen = formatNamed(formatField.getText().trim()).getGenerator();
			gen.load(templateField.getText().trim(), Doclet.options.getClass());
			Template tpl = gen.getTemplate();
			ParamList params = (ParamList) tpl.getParamList();
			Doclet.options.applyParams(params);
			ParamDialog dialog = new ParamDialog(frame, "Parameters of " + tpl.getTemplateName(), params);
			dialog.show();
			if(dialog.isConfirmed())
				Doclet.options.applyParamsAndSettings(params);
		}
		catch(Throwable t) {
			showError(t);
		}
	}

	/**
	 * Shows the options of the format named in the field, as the doclet's options give them; when
	 * accepted they go back to the doclet's options and are saved with the settings.
	 */
	private void showOptions() {
		OutputFormat format;
		try {
			format = formatNamed(formatField.getText().trim());
		}
		catch(Exception e) {
			showError(e);
			return;
		}
		Doclet.options.applyOutputOptions(format);
		if(format.showOptions(frame))
			Doclet.options.applyFormatOptions(format);
	}

	private OutputFormat formatNamed(String name) throws Exception {
		OutputFormat format = session.getOutputFormat(name);
		if(format == null)
			throw new Exception(Messages.format("Unknown format name '%1%'", name));
		return format;
	}

	private void showError(Throwable t) {
		String m = t.getMessage();
		MessageDialogs.showError(frame, Messages.isNotEmpty(m) ? m : t.toString(), "SyreNix Doclet");
	}

	/**
	 * Takes the fields into the doclet's options and generates as the headless doclet does, with
	 * the format options and parameters the doclet's options give.
	 */
	private void generate() {
		DocletOptions options = Doclet.options;
		options.templateFile = templateField.getText().trim();
		options.formatName = formatField.getText().trim();
		options.outputDir = outputDirField.getText().trim();
		options.outputFile = outputFileField.getText().trim();
		String result;
		try {
			if(options.templateFile.length() == 0)
				throw new Exception("No template file specified");
			OutputFormat format = formatNamed(options.formatName);
			options.applyOutputOptions(format);

			Generator gen = format.getGenerator();
			gen.load(options.templateFile, options.getClass());
			Template tpl = gen.getTemplate();
			options.applyParams(tpl.getParamList());
			String assocDir = format.getName() == "HTML" && tpl.getTemplateType() == 0
					? "doc-files" : null;

			File file = gen.generate(
					tpl.getDsmType().createDsm(options.getDocletState(root), null),
					null, options.outputDir, options.outputFile, assocDir, options.sourcePath);
			options.storeSettings();
			result = file != null ? "Result file: " + file.getAbsolutePath() : "GENERATION SUCCESSFUL";
		}
		catch(Throwable t) {
			result = "GENERATION FAILED";
			showError(t);
		}
		root.printNotice("[SyreNix] " + result);
		status.setText(result);
		generateButton.setEnabled(true);
	}

	private void close() {
		frame.dispose();
		synchronized(this) {
			notifyAll();
		}
	}
}
