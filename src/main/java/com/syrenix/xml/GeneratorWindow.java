/*
 * Shows a window that collects generation settings (template, XML input files, output format,
 * output folder and file, viewer and close options) and runs a document generator on a background
 * thread while a progress bar is shown. There are two modes. A standalone frame uses an Exit
 * button and wakes waiting threads on close; a modal dialog closes on Esc and can close itself
 * when a run finishes. The widgets hold the live values, and saveSettings copies them into the
 * shared XmlConfig before each browse, catalog, parameter or run action uses them. The running and
 * cancelled flags are shared between the event thread and the generation thread.
 */
package com.syrenix.xml;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.Formatter;
import com.syrenix.api.dsm.DSM;
import com.syrenix.api.dsm.DSMType;
import com.syrenix.api.generator.Generator;
import com.syrenix.api.generator.OutputFormat;
import com.syrenix.api.generator.ProgressIndicator;
import com.syrenix.api.template.Template;
import com.syrenix.element.ParamDialog;
import com.syrenix.element.ParamList;
import com.syrenix.element.TemplateParameter;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.ButtonFactory;
import com.syrenix.util.ColumnLayout;
import com.syrenix.util.DocumentEngine;
import com.syrenix.util.DocumentInfoDialog;
import com.syrenix.util.ErrorReporter;
import com.syrenix.util.FileUtils;
import com.syrenix.util.Messages;
import com.syrenix.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;
import javax.swing.WindowConstants;
import javax.swing.filechooser.FileFilter;

public class GeneratorWindow implements ActionListener {

    /**
     * Each extension is used twice: in the combined filter list and in its own single-type filter
     * in browseXmlFiles.
     */
    private static final String XSD_EXT  = "xsd";
    private static final String WSDL_EXT = "wsdl";

    /**
     * The order matters because the combined filter label fills %1%, %2% and %3% from this array
     * in sequence.
     */
    private static String[] FILE_EXTENSIONS = {
        "xml", XSD_EXT, WSDL_EXT
    };

    /**
     * Supplies the formatter, template and output format lookups, per-template user data and the
     * default output folder.
     */
    private DocumentEngine host;
    
    /**
     * Holds either a JFrame or a JDialog; isDialog picks the Close or Exit label, the Esc binding,
     * the close-on-finish checkbox and whether close notifies waiters.
     */
    private Window window;
    private boolean isDialog;

    private JComboBox templateCombo;
    private JButton chooseTemplateButton;
    private JButton paramsButton;

    private JPanel settingsPanel;
    private JPanel buttonPanel;
    private JPanel progressPanel;
    /**
     * Switches cardPanel between the button panel and the progress panel, using each panel's
     * hashCode string as its card name.
     */
    private CardLayout cardLayout;
    private JPanel cardPanel;

    private JComboBox xmlFilesCombo;
    private JButton chooseXmlButton;
    private JButton catalogButton;

    private JComboBox formatCombo;
    private JButton optionsButton;

    private JComboBox outputDirCombo;
    private JButton chooseOutputButton;

    private JComboBox outputFileCombo;

    /**
     * Output formats are cached lazily by formatCombo index; the array has the same length as the
     * format name list.
     */
    private OutputFormat[] formats;

    private JCheckBox launchViewerCheck;
    /**
     * Stays null in frame mode; saveSettings and setComponentsEnabled both skip it when it is
     * null.
     */
    private JCheckBox closeOnFinishCheck = null;

    private JButton runButton;
    private JButton closeButton;
    private JButton aboutButton;

    private JProgressBar progressBar;
    private JButton cancelButton;

    /**
     * Set on the event thread before the worker starts, so a second Run click is ignored; window
     * closing and Esc do nothing while it is true.
     */
    private boolean running = false;
    /**
     * Set by the Cancel button, read by the generator through ProgressIndicator.isCancelled, and
     * cleared at the end of runGeneration.
     */
    private boolean cancelled = false;

    private long startTime;

    /**
     * Stays behind the widgets until saveSettings copies combo and checkbox state into it.
     */
    private XmlConfig settings;
    /**
     * Set by saveSettings from the format combo; runGeneration takes its generator and file
     * extension from it.
     */
    private OutputFormat selectedFormat;

    private Template currentTemplate = null;
    /**
     * Holds the template file's last-modified time, compared in validateAndOpenParams to decide
     * whether to reload the cached template.
     */
    private long templateChecksum = 0;

    /**
     * Given only by the dialog constructor; it becomes the first template list entry and is reused
     * as currentTemplate when its path matches the configured template.
     */
    private Template initialTemplate = null;

    /**
     * User-data namespace that remembers, per template path, the display name of the parameter
     * last selected in the parameter dialog.
     */
    private static final int PARAM_KEY = 100;

    /**
     * Frame mode with the caller's config. DO_NOTHING_ON_CLOSE leaves closing to the windowClosing
     * handler, which refuses while a run is active.
     */
    public GeneratorWindow(DocumentEngine host, XmlConfig conf) {
        SwingUtils.init();

        JFrame frame = new JFrame();
        frame.setTitle("SyreNix/XML Generator");
        frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        window = frame;
        isDialog = false;

        initialize(host, conf);
    }

    /**
     * Dialog mode: always modal, and it always loads settings from the host because initialize
     * receives a null config.
     */
    public GeneratorWindow(Window owner, DocumentEngine host, Template initialTemplate) {
        JDialog dialog;

        // JDialog needs a Frame or Dialog owner, so any other window type gets an ownerless dialog
        // that is made modal explicitly.
        if (owner instanceof Frame) {
            dialog = new JDialog((Frame)owner, true);

        } else if (owner instanceof Dialog) {
            dialog = new JDialog((Dialog)owner, true);

        } else {
            dialog = new JDialog();
            dialog.setModal(true);
        }

        dialog.setTitle("SyreNix/XML Generator");
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        this.window = dialog;
        this.isDialog = true;

        // Must be assigned before initialize, because initialize and createSettingsPanel both read
        // it.
        this.initialTemplate = initialTemplate;

        initialize(host, null);
    }

    /**
     * The order matters: settings must exist before createSettingsPanel reads them, the panels
     * must exist before fonts and alignment touch their buttons, and pack must run before the
     * width is clamped.
     */
    private void initialize(DocumentEngine host, XmlConfig conf) {
        this.host = host;

        // The formatter reports errors interactively with this window as parent, so exception
        // dialogs from a run appear over it.
        Formatter formatter = host.getFormatter();
        formatter.setInteractive(true);
        formatter.setDialogTitle("SyreNix/XML Generator");
        formatter.setParentComponent(window);

        window.addWindowListener( new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                if (!running) close();
            }

        } );

        // Keeps the height from shrinking below the minimum; for example, with a minimum height of
        // 300 a resize to 250 is set back to 300, keeping the width.
        window.addComponentListener(
            new ComponentAdapter() {
                public void componentResized(ComponentEvent e) {
                    Dimension windowSize = window.getSize();
                    int minHeight = window.getMinimumSize().height;
                    if (windowSize.height < minHeight) {
                        window.setSize(windowSize.width, minHeight);
                    }
                }
            }
        );

        // Only the dialog constructor reaches this path, since it passes null; the configuration
        // is then loaded from the host.
        if (conf == null) {
            conf = new XmlConfig();
            conf.load(host);
        }

        settings = conf;

        // Reusing the initial template and recording its modification time lets
        // validateAndOpenParams skip reloading it unless the file changes.
        if (initialTemplate != null
            && initialTemplate.getFullPath().equals(settings.template)) {

            currentTemplate = initialTemplate;
            templateChecksum = FileUtils.lastModified(currentTemplate.getFullPath());
        }

        JRootPane rp = ((RootPaneContainer)window).getRootPane();

        // Only dialogs bind Esc; the action reports itself as always enabled and ignores the key
        // while a run is active.
        if (isDialog) {
            rp.getActionMap().put("esc",
                new AbstractAction() {
                    public void actionPerformed(ActionEvent e) {
                        if (!running) close();
                    }

                    public boolean isEnabled() {
                        return true;
                    }
                }
            );

            rp.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "esc");
        }

        settingsPanel = createSettingsPanel();
        buttonPanel = createButtonPanel();
        progressPanel = createProgressPanel();

        Container cp = ((RootPaneContainer)window).getContentPane();

        cp.setLayout(new ColumnLayout(5, 4));

        JPanel mainPanel = new JPanel(new BorderLayout());
        cp.add(mainPanel);

        mainPanel.add(settingsPanel, BorderLayout.CENTER);

        cardPanel = new JPanel();
        mainPanel.add(cardPanel, BorderLayout.SOUTH);

        cardLayout = new CardLayout();
        cardPanel.setLayout(cardLayout);

        // The card names here and in every cardLayout.show call must come from the same hashCode
        // expression or the switch would find no card.
        cardPanel.add(buttonPanel, String.valueOf(buttonPanel.hashCode()));
        cardPanel.add(progressPanel, String.valueOf(progressPanel.hashCode()));

        cardLayout.show(cardPanel, String.valueOf(buttonPanel.hashCode()));

        // Derives a font one point smaller, for example 12 to 11, for the three secondary buttons.
        Font smaller = paramsButton.getFont();
        smaller = smaller.deriveFont( (float)(smaller.getSize() - 1) );

        paramsButton.setFont(smaller);
        catalogButton.setFont(smaller);
        optionsButton.setFont(smaller);

        SwingUtils.matchButtonSizes(runButton, closeButton, aboutButton);

        SwingUtils.alignComponents(
            new JComponent[] {
                templateCombo,
                chooseTemplateButton,
                paramsButton,

                xmlFilesCombo,
                chooseXmlButton,
                catalogButton,

                formatCombo,
                optionsButton,

                outputDirCombo,
                chooseOutputButton,

                outputFileCombo,

                progressBar,
                cancelButton
            },
            24
        );

        // Make the progress bar two pixels lower than its preferred height
        Dimension pbd = progressBar.getPreferredSize();
        // The reduced height is applied as both preferred and minimum size so the layout cannot
        // grow it back.
        Dimension newSize = new Dimension(pbd.width, pbd.height - 2);

        progressBar.setPreferredSize(newSize);
        progressBar.setMinimumSize(newSize);

        rp.setDefaultButton(runButton);

        // The window is packed to its preferred size and then only the width is capped at 700
        // pixels.
        window.pack();

        if (window.getWidth() > 700) {
            window.setSize(700, window.getHeight());
        }

        SwingUtils.centerWindow(window);
    }

    /**
     * Reads the bundled template.list resource and splits it on newlines; returns null if reading
     * fails, and the stream is closed in finally with close errors ignored.
     */
    private String[] loadTemplateList() {
        InputStream withList = null;

        try {
            withList = FileUtils.openResource(getClass(), "/com/syrenix/xml/template.list");
            String textOfList = FileUtils.readText(withList);

            return Messages.split(textOfList, '\n');

        } catch (IOException e) {
            return null;

        } finally {
            if (withList != null) {
                try {
                    withList.close();
                } catch (IOException e) {}
            }
        }
    }

    private JPanel createSettingsPanel() {
        int i;

        ButtonFactory bf = host.getGeneratorProperties();

        Vector v;

        // Starts from the stored template history; bundled templates not yet present are appended
        // to this vector.
        v = settings.props.getList("template");

        String[] cfgList = loadTemplateList();

        if (cfgList != null && cfgList.length > 0) {
            for (i = 0; i < cfgList.length; i++) {
                String tmpl = cfgList[i];
                if (!v.contains(tmpl)) {
                    v.add(tmpl);
                }
            }

            // With no template configured, the first bundled entry becomes the configured
            // template.
            if (Messages.isBlank(settings.template)) {
                settings.template = cfgList[0];
            }
        }

        // Moves the initial template to the front: index -1 inserts it, a positive index removes
        // then inserts, and 0 leaves the list alone; for example [a, b, c] with b gives [b, a, c].
        if (initialTemplate != null) {
            i = v.indexOf(initialTemplate.getFullPath());
            if (i != 0) {
                if (i > 0) v.remove(i);
                v.add(0, initialTemplate.getFullPath());
            }
        }

        String tmpl = settings.template;

        // Applied after the initial template, so the configured template ends up first when the
        // two differ.
        if (Messages.hasText(tmpl)) {
            i = v.indexOf(tmpl);
            if (i != 0) {
                if (i > 0) v.remove(i);
                v.add(0, tmpl);
            }
        }

        templateCombo = new JComboBox(v);
        SwingUtils.selectItem(templateCombo, tmpl);
        SwingUtils.configureCombo(templateCombo);

        chooseTemplateButton =  bf.createBrowseButton();
        chooseTemplateButton.setToolTipText("Choose Template");
        chooseTemplateButton.addActionListener(this);

        paramsButton = new JButton("Params...");
        paramsButton.setMnemonic('p');
        paramsButton.setMargin(new Insets(0, 4, 0, 2));
        paramsButton.setToolTipText("Template Parameters");
        paramsButton.addActionListener(this);

        xmlFilesCombo = new JComboBox(settings.props.getList("xml.files"));
        // The XML file list is shown as one joined string; saveSettings splits it back into
        // settings.xmlFiles.
        SwingUtils.selectItem(xmlFilesCombo, Messages.join(settings.xmlFiles));
        SwingUtils.configureCombo(xmlFilesCombo);

        chooseXmlButton = bf.createBrowseButton();
        chooseXmlButton.setToolTipText("Choose XML File(s)");
        chooseXmlButton.addActionListener(this);

        catalogButton = new JButton("Catalog...");
        catalogButton.setMnemonic('a');
        catalogButton.setMargin(new Insets(0, 4, 0, 2));
        catalogButton.setToolTipText("OASIS XML Catalog(s)");
        catalogButton.addActionListener(this);

        // Stays 0 when no listed name equals the saved format, so the first format is selected.
        int idx = 0;

        formatCombo = new JComboBox();
        String[] formatNames = host.listTemplates();

        for (i = 0; i < formatNames.length; i++) {
            String format = formatNames[i];

            formatCombo.addItem(format);

            if (format.equals(settings.outputFormat)) {
                idx = i;
            }
        }

        formatCombo.setSelectedIndex(idx);
        SwingUtils.configureCombo(formatCombo);

        // Starts with all entries null; currentFormat fills each slot when its index is first
        // used.
        formats = new OutputFormat[formatNames.length];

        optionsButton = new JButton("Options...");
        optionsButton.setMnemonic('o');
        optionsButton.setMargin(new Insets(0, 4, 0, 2));
        optionsButton.setToolTipText("Output Options");
        optionsButton.addActionListener(this);

        outputDirCombo = new JComboBox(settings.props.getList("output.dir"));
        SwingUtils.selectItem(outputDirCombo, settings.outputDir);
        SwingUtils.configureCombo(outputDirCombo);

        chooseOutputButton = bf.createBrowseButton();
        chooseOutputButton.setToolTipText("Choose Output Folder");
        chooseOutputButton.addActionListener(this);

        outputFileCombo = new JComboBox(settings.props.getList("output.file"));
        SwingUtils.selectItem(outputFileCombo, settings.outputFile);
        SwingUtils.configureCombo(outputFileCombo);
        
        // A nested row that holds the checkboxes and is added later as the last full-width row of
        // the settings panel.
        JPanel p = new JPanel();

        GridBagLayout gbag = new GridBagLayout();

        p.setLayout(gbag);
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;

        launchViewerCheck = new JCheckBox("Launch Viewer");
        launchViewerCheck.setMargin(new Insets(0, 0, 0, 0));
        launchViewerCheck.setSelected(settings.launchViewer);

        gbc.weightx = 0;
        gbc.gridwidth = 1;
        gbag.setConstraints(launchViewerCheck, gbc);

        p.add(launchViewerCheck);
        
        // Only dialogs get the close-on-finish checkbox; frame mode calls the host's refresh and
        // message methods instead.
        if (isDialog) {
            closeOnFinishCheck = new JCheckBox("Close this dialog on finish");
            closeOnFinishCheck.setMargin(new Insets(0, 0, 0, 0));
            closeOnFinishCheck.setSelected(settings.closeOnFinish);

            gbc.weightx = 0;
            gbc.gridwidth = 1;
            gbc.insets = new Insets(0, 6, 0, 0);
            gbag.setConstraints(closeOnFinishCheck, gbc);

            p.add(closeOnFinishCheck);
        
        } else {
            host.refreshMainEntry();
            host.showMessages(window, false, true);

        }
        
        // The glue takes the extra width (weightx 1) and ends the row, keeping the checkboxes to
        // the left.
        Component hglue = Box.createHorizontalGlue();

        gbc.weightx = 1;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbag.setConstraints(hglue, gbc);
        p.add(hglue);

        // Each row is a label, a combo with weightx 1 that takes the spare width, then buttons or
        // glue, with the last cell set to REMAINDER to end the row.
        JPanel panel = new JPanel();
        panel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Settings"));

        gbag = new GridBagLayout();
        panel.setLayout(gbag);

        gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        // The first row has a top inset of 0, and later rows switch to 2.
        gbc.insets = new Insets(0, 2, 2, 2);

        gbc.gridwidth = 1;

        JLabel tl = new JLabel("Template: ", JLabel.LEFT);
        gbag.setConstraints(tl, gbc);
        panel.add(tl);

        gbc.weightx = 1.0;
        gbc.gridwidth = 1;
        gbag.setConstraints(templateCombo, gbc);
        panel.add(templateCombo);

        gbc.weightx = 0;
        gbag.setConstraints(chooseTemplateButton, gbc);
        panel.add(chooseTemplateButton);

        gbc.weightx = 0;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbag.setConstraints(paramsButton, gbc);
        panel.add(paramsButton);

        gbc.insets = new Insets(2, 2, 2, 2);
        gbc.gridwidth = 1;

        gbc.weightx = 0;

        JLabel xl = new JLabel("XML file(s): ", JLabel.LEFT);
        gbag.setConstraints(xl, gbc);
        panel.add(xl);

        gbc.weightx = 1.0;
        gbag.setConstraints(xmlFilesCombo, gbc);
        panel.add(xmlFilesCombo);

        gbc.weightx = 0;
        gbag.setConstraints(chooseXmlButton, gbc);
        panel.add(chooseXmlButton);

        gbc.weightx = 0;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbag.setConstraints(catalogButton, gbc);
        panel.add(catalogButton);

        gbc.insets = new Insets(2, 2, 2, 2);
        gbc.gridwidth = 1;

        gbc.weightx = 0;
        JLabel fl = new JLabel("Output format: ", JLabel.LEFT);
        gbag.setConstraints(fl, gbc);
        panel.add(fl);

        gbc.weightx = 1.0;
        gbag.setConstraints(formatCombo, gbc);
        panel.add(formatCombo);

        // Fills the browse-button column in the format row so the Options button stays in the last
        // column.
        Component hSpacer = Box.createHorizontalGlue();      

        gbc.weightx = 0;
        gbag.setConstraints(hSpacer, gbc);
        panel.add(hSpacer);

        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbag.setConstraints(optionsButton, gbc);
        panel.add(optionsButton);

        gbc.gridwidth = 1;

        gbc.weightx = 0;
        JLabel dl = new JLabel("Output folder: ", JLabel.LEFT);
        gbag.setConstraints(dl, gbc);
        panel.add(dl);
        
        gbc.weightx = 1.0;
        gbag.setConstraints(outputDirCombo, gbc);
        panel.add(outputDirCombo);

        gbc.weightx = 0;
        gbag.setConstraints(chooseOutputButton, gbc);
        panel.add(chooseOutputButton);

        hSpacer = Box.createHorizontalGlue();

        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbag.setConstraints(hSpacer, gbc);
        panel.add(hSpacer);

        gbc.gridwidth = 1;

        gbc.weightx = 0;
        JLabel ofl = new JLabel("Output file: ", JLabel.LEFT);
        gbag.setConstraints(ofl, gbc);
        panel.add(ofl);

        gbc.weightx = 1.0;
        gbag.setConstraints(outputFileCombo, gbc);
        panel.add(outputFileCombo);

        hSpacer = Box.createHorizontalGlue();        

        gbc.weightx = 0;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbag.setConstraints(hSpacer, gbc);
        panel.add(hSpacer);

        // gridwidth is still REMAINDER from the previous row, so the checkbox row spans the full
        // width.
        gbc.insets = new Insets(6, 2, 2, 2);
        gbc.weightx = 1;
        gbag.setConstraints(p, gbc);
        panel.add(p);

        // A 580-pixel strut sets the panel's minimum width; with weighty 1 its row also takes any
        // extra height.
        Component sizeSpacer = Box.createHorizontalStrut(580);

        gbc.weighty = 1.0;
        gbc.insets = new Insets(0,0,0,0);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbag.setConstraints(sizeSpacer, gbc);
        panel.add(sizeSpacer);

        return panel;
    }

    /**
     * Button labels and mnemonics depend on isDialog: Close/c for dialogs and Exit/x for frames.
     */
    private JPanel createButtonPanel() {
        runButton = new JButton("Run");
        runButton.setMnemonic('r');
        runButton.addActionListener(this);

        if (isDialog) {
            closeButton = new JButton("Close");
            closeButton.setMnemonic('c');
        } else {
            closeButton =  new JButton("Exit");
            closeButton.setMnemonic('x');
        }
        closeButton.addActionListener(this);

        aboutButton = new JButton("About...");
        aboutButton.setMargin(new Insets(2, 16, 2, 13));
        aboutButton.addActionListener(this);

        JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER));

        p.add(runButton);
        p.add(closeButton);
        p.add(aboutButton);

        return p;
    }

    /**
     * Cancel stays disabled until runGeneration enables it.
     */
    private JPanel createProgressPanel() {
        progressBar = SwingUtils.createProgressBar();      
        progressBar.setStringPainted(true);
        progressBar.setBorder(
            BorderFactory.createCompoundBorder(
               BorderFactory.createEmptyBorder(1, 0, 1, 0), progressBar.getBorder()));

        cancelButton = new JButton("Cancel");
        cancelButton.setMargin(new Insets(1, 6, 1, 6));
        cancelButton.setEnabled(false);
        cancelButton.addActionListener(this);

        JPanel p = new JPanel(new BorderLayout(5, 0));

        p.setBorder( SwingUtils.combineBorders(
            BorderFactory.createEmptyBorder(1, 2, 2, 2),
            BorderFactory.createEtchedBorder(),
            BorderFactory.createEmptyBorder(4, 4, 4, 4)
        ));

        p.add(progressBar, BorderLayout.CENTER);
        p.add(cancelButton, BorderLayout.EAST);
    
        return p;
    }

    /**
     * Null entries are skipped, which covers closeOnFinishCheck in frame mode.
     */
    private void setComponentsEnabled(JComponent[] components, boolean state) {
        for (int i = 0; i < components.length; i++) {
            JComponent c = components[i];
            if (c == null) continue;

            c.setEnabled(state);
        }
    }

    /**
     * Copies widget state into settings. The XML list is cleared and then refilled from the combo
     * text, the template is made absolute when it is a file path, an empty folder becomes the host
     * default and is shown in the combo, and the format is resolved through currentFormat.
     */
    private void saveSettings() {
        settings.xmlFiles.clear();

        Messages.splitInto(SwingUtils.getComboText(xmlFilesCombo), settings.xmlFiles);

        settings.template = SwingUtils.getComboText(templateCombo).trim();

        if (FileUtils.isFilePath(settings.template)) {
            settings.template = FileUtils.absolutePath(settings.template);
        }

        String dir = SwingUtils.getComboText(outputDirCombo).trim();

        if (dir.length() == 0) {
            dir = host.getOutputDir();
            outputDirCombo.setSelectedItem(dir);
        }

        settings.outputDir = dir;
        settings.outputFile = SwingUtils.getComboText(outputFileCombo).trim();

        settings.launchViewer = launchViewerCheck.isSelected();
        
        if (closeOnFinishCheck != null) {
            settings.closeOnFinish = closeOnFinishCheck.isSelected();
        }

        selectedFormat = currentFormat();
        settings.outputFormat = selectedFormat.getName();
    }

    private void persistSettings() {
        settings.save();
    }

    /**
     * Saves and persists settings before disposing; in frame mode it then wakes every thread
     * waiting on this object's monitor.
     */
    private void close() {
        closeButton.grabFocus();

        saveSettings();

        persistSettings();

        window.dispose();

        if (!isDialog) {
            synchronized (this) { notifyAll(); }
        }
    }

    /**
     * Uses Window.show, which blocks the caller until a modal dialog is closed.
     */
    void display() {
        window.show();
    }

    /**
     * Dispatches on the event source, and each branch returns after handling its button.
     */
    public void actionPerformed(ActionEvent e) {
        Object item = e.getSource();

        if (item == chooseTemplateButton) {
            browseTemplate();
            templateCombo.grabFocus();
            return;
        }

        if (item == this.paramsButton) {
            validateAndOpenParams();
            return;
        }

        if (item == optionsButton) {
            showOptions();
            return;
        }

        if (item == chooseXmlButton) {
            browseXmlFiles();
            xmlFilesCombo.grabFocus();
            return;
        }

        // Commits and saves edits so settings.xmlFiles is current, then derives a start folder
        // from the first XML entry (empty when there is none) and the parent of the host output
        // folder.
        if (item == catalogButton) {
            SwingUtils.commitEdits(window);
            saveSettings();

            String xmlPath = FileUtils.findDirectory(settings.xmlFiles.isEmpty() ?
                Messages.EMPTY : (String)settings.xmlFiles.firstElement(),
                FileUtils.parentPath(host.getOutputDir())
            );

            CatalogDialog dialog = new CatalogDialog(window, settings, xmlPath, host);
            dialog.show();
            return;
        }

        if (item == chooseOutputButton) {
            browseOutputFolder();
            outputDirCombo.grabFocus();
            return;
        }

        // The flag is set here rather than only in the worker so a fast second click cannot start
        // another thread.
        if (item == runButton) {
            if (!running) {
                running = true;
                (new Thread(
                    new Runnable() {
                        public void run() {
                            runGeneration();
                        }
                    }
                )).start();
            }

            return;
        }

        if (item == closeButton) {
            close();
            return;
        }
        
        // Only raises the flag; the generator stops when it next polls isCancelled.
        if (item == cancelButton) {
            cancelled = true;
            return;
        }

        if (item == aboutButton) {
            SwingUtils.commitEdits(window);
            new DocumentInfoDialog(window, host).showDialog();
            return;
        }
    }

    private void browseXmlFiles() {
        SwingUtils.commitEdits(window);
        saveSettings();

        String xmlPath = FileUtils.findDirectory(settings.xmlFiles.isEmpty() ?
            Messages.EMPTY : (String)settings.xmlFiles.firstElement(),
            FileUtils.parentPath(host.getOutputDir())
        );

        JFileChooser chooser = new JFileChooser(xmlPath);
        chooser.setDialogTitle("Choose XML File(s)");

        chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        chooser.setMultiSelectionEnabled(true);

        FileFilter filter;

        // The combined filter is also set as the default filter.
        filter = FileUtils.createFilterFromArray(FILE_EXTENSIONS,
            Messages.format("XML-based Files (*.%1%; *.%2%; *.%3%)", FILE_EXTENSIONS));

        chooser.addChoosableFileFilter(filter);

        chooser.addChoosableFileFilter(
            FileUtils.createFilter("xml", Messages.format("XML Files (*.%1%)", "xml"))
        );

        chooser.addChoosableFileFilter(
            FileUtils.createFilter(XSD_EXT, Messages.format("W3C XML Schema Files (*.%1%)", XSD_EXT))
        );

        chooser.addChoosableFileFilter(
            FileUtils.createFilter(WSDL_EXT, Messages.format("WSDL Files (*.%1%)", WSDL_EXT))
        );

        chooser.setFileFilter(filter);

        if (chooser.showOpenDialog(window) == JFileChooser.APPROVE_OPTION) {
            File[] path = chooser.getSelectedFiles();

            if (path != null) {
                Vector v = new Vector();

                for (int i = 0; i < path.length; i++) {
                    File f = path[i];
                    String p = f.getPath();

                    if (Messages.hasText(p)) {
                        if (f.isDirectory()) {
                            StringBuffer buf = new StringBuffer();

                            buf.append(p);

                            if (!p.endsWith(File.separator)) {
                                buf.append(File.separator);
                            }

                            buf.append("*.");

                            FileFilter fileFilter = chooser.getFileFilter();

                            buf.append( fileFilter instanceof FileUtils.ExtensionFilter ?
                                ((FileUtils.ExtensionFilter)fileFilter).firstExtension() : "*");
                            p = buf.toString();
                        }

                        v.add(p);
                    }

                }

                // The combo keeps its text when no selected path had text.
                if (!v.isEmpty()) {
                    String fileList = Messages.join(v);
                    xmlFilesCombo.setSelectedItem(fileList);
                }
            }
        }
    }

    /**
     * Lets the user pick one .tpl file, starting from a folder derived from the current template
     * and the host root path.
     */
    private void browseTemplate() {

        SwingUtils.commitEdits(window);
        saveSettings();

        String tmplPath = FileUtils.findDirectory(settings.template, host.getRootPath());

        JFileChooser chooser = new JFileChooser(tmplPath);
        chooser.setDialogTitle("Choose Template File");

        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

        FileFilter filter;

        filter = FileUtils.createFilter("tpl", Messages.format("Template Files (*.%1%)", "tpl"));

        chooser.addChoosableFileFilter(filter);
        chooser.setFileFilter(filter);

        if (chooser.showOpenDialog(window) == JFileChooser.APPROVE_OPTION) {
            File path = chooser.getSelectedFile();

            if (path != null) {
                String p = path.getPath();

                if (p != null && p.length() > 0) {
                    templateCombo.setSelectedItem(p);
                }
            }
        }
    }

    /**
     * Checks only that the template is non-empty; callers run saveSettings first so the value is
     * already trimmed.
     */
    private boolean validateTemplate() {
        if (settings.template.length() == 0) {
            showError("No template file specified");
            templateCombo.grabFocus();
            return false;
        }

        return true;
    }
    
    /**
     * The cached template is reloaded only when it is missing, its path differs or its file time
     * changed. Saved values fill the parameter list, and they are written back only when the
     * dialog is confirmed. Any failure is reported with the template path.
     */
    private void validateAndOpenParams() {
        saveSettings();
        
        if (!validateTemplate()) {
            return;
        }
     
        try {
            SwingUtils.commitEdits(window);

            String templName = settings.template;
            
            long mod = FileUtils.lastModified(templName);
            
            if (currentTemplate == null || !templName.equals(currentTemplate.getFullPath())
                || mod != templateChecksum) {
                
                currentTemplate = host.loadTemplate(templName, getClass());
                templateChecksum = mod;
            }
            
            ParamList paramList = (ParamList) currentTemplate.getParamList();
            settings.readParams(paramList);

            String title = "Parameters of " + currentTemplate.getTemplateName();

            ParamDialog dialog;

            try {
                // The dialog owner is cast according to whether this window is a Dialog or a
                // Frame.
                dialog = window instanceof Dialog ?
                    new ParamDialog((Dialog) window, title, paramList)
                    : new ParamDialog((Frame) window, title, paramList);
                
                
            } catch (SyreNixException e) {
                // If the dialog cannot be created, the error is reported and the method returns.
                host.getFormatter().reportException(e, settings.template);
                return;
            }

            // Preselects the parameter remembered for this template path, looked up by display
            // name.
            TemplateParameter initialParam = (TemplateParameter)
                paramList.getParam( (String)host.getUserDataEntry(PARAM_KEY, currentTemplate.getFullPath()) );

            if (initialParam != null) {
                dialog.resetParam(initialParam);
            }

            dialog.show();

            TemplateParameter selectedParam = dialog.getSelectedParam();

            // Remembers the selection for the next opening, or forgets it when nothing was
            // selected.
            if (selectedParam != null) {
                host.putUserData(PARAM_KEY, currentTemplate.getFullPath(), selectedParam.getDisplayName());
            } else {
                host.removeUserData(PARAM_KEY, currentTemplate.getFullPath());
            }

            if (dialog.isConfirmed()) {
                settings.writeParams(paramList);
            }

        } catch (Throwable e) {
            host.getFormatter().reportException(e, settings.template);
        }
    }

    /**
     * Returns null when no format is selected. On the first use of an index it fetches the host's
     * format, applies saved options and caches it, so options changed later stay on the same
     * object.
     */
    private OutputFormat currentFormat() {
        OutputFormat result = null;

        int idx = formatCombo.getSelectedIndex();

        if (idx >= 0) {
            result = formats[idx];

            if (result == null) {
                String formatName = (String)formatCombo.getSelectedItem();

                result = host.getOutputFormat(formatName);
                settings.applyOptions(result);

                formats[idx] = result;
            }
        }

        return result;
    }

    /**
     * Options are written to settings only when the options dialog returns true.
     */
    private void showOptions() {
        OutputFormat format = currentFormat();

        if (format.showOptions(window)) {
            settings.writeOptions(format);
        }
    }

    /**
     * Picks a folder only, starting from one derived from the saved folder and the host output
     * folder.
     */
    private void browseOutputFolder() {
        SwingUtils.commitEdits(window);
        saveSettings();

        String dirName = FileUtils.findDirectory(settings.outputDir, host.getOutputDir());
        JFileChooser chooser = new JFileChooser(dirName);

        chooser.setDialogTitle("Choose Output Folder");
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

        if (chooser.showOpenDialog(window) == JFileChooser.APPROVE_OPTION) {
            File path = chooser.getSelectedFile();

            if (path != null) {
                String p = path.getPath();

                if (p != null && p.length() > 0) {
                    outputDirCombo.setSelectedItem(p);
                }
            }
        }
    }

    /**
     * Runs on the worker thread started by Run. If validation fails, it clears running and returns
     * before any widget is disabled. Settings are persisted before generating, so they are kept
     * even if the run fails.
     */
    private void runGeneration() {
        running = true;
        startTime = System.currentTimeMillis();

        saveSettings();

        if (!validateTemplate()) {
            running = false;
            return;
        }

        System.gc();

        persistSettings();

        // closeOnFinishCheck may be null here; setComponentsEnabled skips it.
        JComponent[] runningComponents = {
            templateCombo,
            chooseTemplateButton,
            paramsButton,

            xmlFilesCombo,
            chooseXmlButton,
            catalogButton,

            formatCombo,
            optionsButton,

            outputDirCombo,
            chooseOutputButton,

            outputFileCombo,
            launchViewerCheck,
            closeOnFinishCheck
        };

        setComponentsEnabled(runningComponents, false);
        cancelButton.setEnabled(true);

        cardLayout.show(cardPanel, String.valueOf(progressPanel.hashCode()));

        progressPanel.requestFocus();

        host.processAllEntries();
        // Tells template load failures, reported with the template path, apart from failures that
        // happen later.
        boolean templateLoaded = false;

        try {
            Generator generator = selectedFormat.getGenerator();

            // Connects the generator's progress calls to the bar; start does nothing, and
            // cancellation reads the shared flag.
            generator.setProgressIndicator(new ProgressIndicator() {
                public void setTotal(int maxStep) {
                    progressBar.setMaximum(maxStep);
                }

                public void start()  {
                    ;
                }

                public void setMessage(String s) {
                    progressBar.setString(s);
                }

                public String getMessage() {
                    return progressBar.getString();
                }

                public void setProgress(int step) {
                    progressBar.setValue(step);
                }

                public boolean isCancelled() {
                    return cancelled;
                }

                public boolean isEnabled() {
                    return true;
                }

                public boolean isFinished() {
                    return true;
                }
            });

            generator.load(settings.template, getClass());
            templateLoaded = true;

            // Applies the saved parameter values to the freshly loaded template.
            settings.readParams(generator.getTemplate().getParamList());

            DSM dsm = null;

            DSMType dsmType = generator.getTemplate().getDsmType();

            // XML models need input files: with none, an error is shown and dsm stays null, so
            // nothing is generated but the cleanup below still runs. Other model types get null
            // input.
            if (dsmType instanceof XmlDsmType) {
                if (settings.xmlFiles.isEmpty()) {
                    JOptionPane.showMessageDialog(window, "No XML file(s) specified",
                    "Error", JOptionPane.ERROR_MESSAGE);
                    xmlFilesCombo.grabFocus();

                } else {
                    XmlDsmType xmlType = (XmlDsmType)dsmType;

                    xmlType.updateImageFormat();

                    xmlType.getContext().setCatalogs(settings.catalogs);

                    dsm = xmlType.createDsm(settings.xmlFiles.toArray(),
                        generator.getProgressIndicator());
                }

            } else {
                dsm = dsmType.createDsm(null, generator.getProgressIndicator());
            }

            if (dsm != null) {
                File result = generator.generate(dsm, null, settings.outputDir,
                    settings.outputFile);

                // The viewer opens only when requested and a file was returned; otherwise a
                // summary is shown unless the dialog will close itself.
                if (settings.launchViewer && result != null) {
                    try {
                        host.getListener().openUrl(result.toURL(), selectedFormat.getFileExtension());

                    } catch (Exception e) {
                        showError("Cannot launch document viewer:\n" + e.getMessage());
                    }

                } else if (!(isDialog && settings.closeOnFinish)) {
                    StringBuffer message = new StringBuffer();
                    message.append("GENERATION SUCCESSFUL");
                    message.append('\n');

                    Messages.appendFormat(message, "%1% document(s) generated",
                        String.valueOf(generator.getMaxPages()));
                    message.append('\n');

                    // Elapsed seconds come from milliseconds divided by 1000, for example 12345 ms
                    // gives 12.345, passed to ArrayUtil.round with 1 before formatting.
                    Messages.appendFormat(
                        message,
                        "Elapsed time: %1% seconds", Messages.formatNumber(
                            ArrayUtil.round( (double) (System.currentTimeMillis() - startTime) / 1000, 1 )
                        )
                    );

                    if (result != null) {
                        message.append('\n');
                        message.append("Result file:");
                        message.append('\n');
                        message.append(result.getAbsolutePath());
                    }

                    showInfo(message.toString());
                }
            }

        } catch (Throwable e) {
            // Errors before the template loaded are reported with its path, IOExceptions show only
            // their message, and anything else goes to the formatter.
            if (!templateLoaded) {
                host.getFormatter().reportException(e, settings.template.toString());

            } else if (e instanceof IOException) {
                showError(e.getMessage());

            } else {
                host.getFormatter().reportException(e);
            }

        }

        // Reached after success and after any caught Throwable; it clears both flags, resets the
        // bar, re-enables inputs and shows the button card again.
        running = false;
        cancelled = false;

        progressBar.setString(Messages.EMPTY);
        progressBar.setMaximum(0);
        progressBar.setValue(0);

        setComponentsEnabled(runningComponents, true);
        cancelButton.setEnabled(false);

        cardLayout.show(cardPanel, String.valueOf(buttonPanel.hashCode()));

        templateCombo.requestFocus();
        
        // The dialog closes when close-on-finish is set, whether or not the run succeeded.
        if (isDialog && settings.closeOnFinish) {
            close();
        }
        
        System.gc();
    }

    /**
     * Errors go through ErrorReporter's info dialog with the generator title, while showInfo uses
     * SwingUtils.showMessage.
     */
    private void showError(String text) {
        ErrorReporter.showInfoDialog(window, text, "SyreNix/XML Generator");
    }

    private void showInfo(String text) {
        SwingUtils.showMessage(window, text, "SyreNix/XML Generator");
    }
}
