package com.syrenix.ui.element;

import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.util.FileUtils;
import com.syrenix.util.ImageUtils;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.Messages;
import com.syrenix.util.StateStore;
import com.syrenix.util.SwingUtils;
import com.syrenix.model.PropertyReader;
import com.syrenix.data.ElementType;
import com.syrenix.help.browser.ExpressionEditorPanel;
import com.syrenix.element.ImageControl;
import com.syrenix.element.ParamConstants;
import com.syrenix.ui.components.PreviewBorder;
import com.syrenix.gui.components.SettingsPanel;
import com.syrenix.ui.AppContext;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;

/**
 * Settings panel for editing the source of an image element.
 * The selected image is shown in a preview area below the settings.
 */

public class ImageSourcePanel extends SettingsPanel 
                   implements ActionListener, UndoableEditListener {

  /** Constant unique-id for this Settings Panel. */
  public static final String ID = "03101518";

  /**
   * The associated Image Element that 
   * is being edited by this panel.
   */
  private ImageControl imageControl;
  
  /**
   * Listing Image Source Type indices.
   */
  private int[] typeIndexes = {0, 1, 2, 3, 4, 5, 6};

  /* GUI Elements for editing */
  
  /** User Interface for changing Img. Source Type. */
  private JComboBox typeCombo;

  /** CardLayout of the source type panels. */
  private CardLayout cardLayout;

  /** Card Panel for source type selection.*/
  private JPanel cardPanel;

  /** For Confuguration for FILE source mode. */
  private JTextField fileField;

  /** For Confuguration for FILE source mode. */
  private JButton browseButton;

  /** For Confuguration for FILE source mode. */
  private JLabel fileLabel;

  /** Extensions of Image files.*/
  private static final String[] IMAGE_EXTENSIONS = {
    "GIF", "PNG", "JPG", "JPEG", "WMF", "EMF", "BMP"
  };

  /** For Confuguration for URL source mode. */
  private ExpressionEditorPanel urlExpressionPanel;

  /** For Confuguration for RESOURCE source mode. */
  private ExpressionEditorPanel resourceExpressionPanel;

  /** For Confuguration for BINARY source mode. */
  private ExpressionEditorPanel binaryExpressionPanel;

  /**
   * Image Panel for preview rendering operation. 
   */
  private ImagePreviewPanel previewPanel;
  
  /* Image source data fields */
  
  /** Currently loaded Image, finally assigned. */
  private Image currentImage = null;
  
  /** To remember previous source mode selection. */
  private int lastType = -1;
  
  /** To remember previous file path for FILE Source Mode. */
  private String lastFilePath = null;

  /** To remember previous URL for URL Source Mode. */
  private String lastUrl = null;

  /** The previous Resource name to be remembered. */
  private String lastResourceName = null;
  
  // Constants for Source type indices.
  /** Image Source Constant. */
  private static final int TYPE_FILE = 0;
  
  /** Image Source Constant. */
  private static final int TYPE_URL = 1;
  
  /** Image Source Constant. */
  private static final int TYPE_RESOURCE = 2;
  
  /** Image Source Constant. */
  private static final int TYPE_BINARY = 3;
  
  /** Image Source Constant. */
  private static final int TYPE_OTHER = 4;


  /**
   * Constructs an Image Source-panel for given associated modelobject.
   * 
   * @param app The current Application Context.
   * @param ic The associated model.
   */
  public ImageSourcePanel(AppContext app, ImageControl ic) {
    // The element type must be stored before the source panels are built, because the URL,
    // resource and binary expression panels take it through setExpectedType.
    super(app);
    imageControl = ic;
    document = imageControl.getElementType();
    setHelpTopic("Source");
    
    JComponent p1, p2;
    // The type panel is built first; its combo listener is only attached once the initial
    // selection is made, so no refresh runs before the preview panel below exists.
    p1 = buildTypePanel();
    p2 = buildPreviewPanel();
    JSplitPane pane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, p1, p2);
    pane.setBorder(null);
    SwingUtils.initSplitPane(pane, 0.7, 1.0d);
    setLayout(new BorderLayout());
    add(pane, BorderLayout.CENTER);
    
    setBorder(BorderFactory.createEmptyBorder(0, 3, 2, 2));
  }//<init>().


  // Tab related Methods.

  @Override
  public String getTabId() {
    return ID;
  }

  /**
   * Enforces a minimum size of 400 x 300; a computed 350 x 500 becomes 400 x 500. A null size is
   * passed through unchanged.
   */
  @Override
  public Dimension getPreferredSize() {
    Dimension dim = super.getPreferredSize();
    if (dim != null) {
      int w = (dim.width > 400 ? dim.width : 400);
      int h = (dim.height > 300 ? dim.height : 300);
      dim = new Dimension(w, h);
    }
    return dim;
  }
  
  // Current Image accessor
  
  /**
   * Returns the last succesfully loaded Image.
   * Or null if the Image-loading was unsuccessful.
   * @return An Image or null.
   */
  public Image getCurrentImage() {
    return currentImage;
  }
  
  
  
  //-------------------------------------------------
  // GUI Building methods.

  
  /**
   * To Build Card-Panel based on Image Source Type.
   */
  private JPanel buildTypePanel() {
    // Combo positions map to source types through typeIndexes; as listed they are equal, so
    // position 2 is TYPE_RESOURCE.
    int current = imageControl.getSourceType();
    
    cardLayout = new CardLayout();
    cardPanel = new JPanel(cardLayout);
    typeCombo = new JComboBox();
    // Stays -1 when the stored source type is not listed; setSelectedIndex(-1) then leaves the
    // combo with no selection.
    int index = -1;

    for (int i = 0; i < typeIndexes.length; i++) {
      int ti = typeIndexes[i];
      // Labels are looked up by type value, not by combo position.
      String label = ' ' + ParamConstants.IMAGE_SOURCE_LABELS[ti] + ' ';
      typeCombo.addItem(label);
      if (ti == current) 
        index = i;
      
      JPanel cp;
      switch (ti) {
        case TYPE_FILE:
          cp = buildFilePanel();
          break;
          
        case TYPE_URL:
          cp = buildUrlPanel();
          break;
          
        case TYPE_RESOURCE:
          cp = buildResourcePanel();
          break;
          
        case TYPE_BINARY:
          cp = buildBinaryPanel();
          break;
          
        // Types 4, 5 and 6 have nothing to configure, so they get an empty card.
        default:
          cp = new JPanel(); // Empty Panel
      }//switch
      // Cards are keyed by the type value as text, for example type 1 becomes "1"; every show call
      // must use the same key.
      cardPanel.add(cp, String.valueOf(ti));
    }
    cardLayout.show(cardPanel, String.valueOf(current));
    typeCombo.setSelectedIndex(index);
    // Attached after the initial setSelectedIndex, which would otherwise fire actionPerformed and
    // call refreshPreview while previewPanel is still null.
    typeCombo.addActionListener(this);
    
    JPanel panel = new JPanel(new BorderLayout(3,0));
    JLabel label = new JLabel("Type:");
    label.setBorder(BorderFactory.createEmptyBorder(0,0,0,3));
    // fileLabel is set by buildFilePanel inside the loop above, so this call relies on TYPE_FILE
    // being listed in typeIndexes.
    SwingUtils.alignLabels(label,fileLabel);
    panel.add(label, BorderLayout.WEST);
    panel.add(typeCombo, BorderLayout.CENTER);
    
    // Assemble card-panel with the type selector
    JPanel p = new JPanel(new BorderLayout(0,8));
    p.setBorder(BorderFactory.createEmptyBorder(6,0,8,0));
    p.add(panel, BorderLayout.NORTH);
    p.add(cardPanel, BorderLayout.CENTER);
    
    return p;
  }//buildTypePanel().
  
  // Card Panel building methods:
  //------------------------------------

  /**
   * Used to build Card-Panel for the FILE Image Source Type.
   */
  private JPanel buildFilePanel() {
    fileField = new JTextField(imageControl.getFileName(), 30);
    // Every edit in the path field schedules a preview refresh through undoableEditHappened.
    fileField.getDocument().addUndoableEditListener(this);
    
    browseButton = app.getResourceManager().createBrowseButton();
    browseButton.addActionListener(this);
    
    fileLabel = new JLabel("File:");
    fileLabel.setBorder(BorderFactory.createEmptyBorder(0,0,0,3));
    JPanel panel = new JPanel(new BorderLayout(3,0));
    panel.add(fileLabel, BorderLayout.WEST);
    panel.add(fileField, BorderLayout.CENTER);
    panel.add(browseButton, BorderLayout.EAST);
    
    JPanel p = new JPanel(new BorderLayout());
    p.add(panel, BorderLayout.NORTH);
    return p;
  }//buildFilePanel().


  /**
   * To open a File-filechooser for selecting Image file.
   */
  private void browseForFile() {
    // A relative path is resolved against the base directory so the chooser opens where the
    // current file is.
    String currentFile = app.normalizePath(fileField.getText().trim());
    String currentProject = app.getBaseDirectory();
    currentFile = FileUtils.resolvePath(currentFile, currentProject);
    
    JFileChooser fc = new JFileChooser(currentFile);
    fc.setDialogTitle("Choose Image File");
    fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
    
    StringBuffer sb = new StringBuffer();
    // Builds "*.GIF;*.PNG;*.JPG;*.JPEG;*.WMF;*.EMF;*.BMP", which fills the %1% placeholder of the
    // description.
    for (int i=0; i < IMAGE_EXTENSIONS.length; i++) {
      if (i > 0) sb.append(';');
      sb.append("*.").append(IMAGE_EXTENSIONS[i]);
    }
    String sc = Messages.format("Image Files (%1%)", sb.toString());
    
    FileUtils.TemplateFileFilter filter = FileUtils.createFileFilter(IMAGE_EXTENSIONS, sc);
    fc.addChoosableFileFilter(filter);
    // Makes the image filter the one active when the dialog opens, not just one of the choices.
    fc.setFileFilter(filter);
    int rs = fc.showOpenDialog(this);
    if (rs == JFileChooser.APPROVE_OPTION) {
      File selected = fc.getSelectedFile();
      // setText produces document edits, so the preview is refreshed without an explicit call
      // here.
      fileField.setText(selected.getPath());
    }
  }//browseForFile().
  

  /**
   * For configuring URL-type image source.
   */
  private JPanel buildUrlPanel() {
    urlExpressionPanel = new ExpressionEditorPanel(app,
                            imageControl.getUrlExpression());
    
    urlExpressionPanel.setColumns(35);
    urlExpressionPanel.setExpressionClass(FlexQueryTypes.STRING_CLASS);
    urlExpressionPanel.setInvalidText("Invalid Expression for Image URL");
    urlExpressionPanel.setTemplateMessage("No Expression specified !");
    urlExpressionPanel.setExpectedType(document);
    // A verified URL expression triggers a preview refresh in actionPerformed.
    urlExpressionPanel.setActionListener(this);
    
    
    JPanel panel = new JPanel(new BorderLayout(0,2));
    panel.add(new JLabel("Expression for URL:"), BorderLayout.NORTH);
    panel.add(urlExpressionPanel, BorderLayout.CENTER);
    return panel;
  }//buildUrlPanel().


  /**
   * For configuring Resource-type image source.
   */
  private JPanel buildResourcePanel() {
    resourceExpressionPanel = new
          ExpressionEditorPanel(app, imageControl.getResourceExpression());
    
    resourceExpressionPanel.setColumns(35);
    resourceExpressionPanel.setExpressionClass(FlexQueryTypes.STRING_CLASS);
    resourceExpressionPanel.setInvalidText("Invalid Expression for Image Resource Name");
    resourceExpressionPanel.setTemplateMessage("No Expression specified !");
    resourceExpressionPanel.setExpectedType(document);
    resourceExpressionPanel.setActionListener(this);
    
    
    JPanel panel = new JPanel(new BorderLayout(0,2));
    panel.add(new JLabel("Expression for Resource Name:"), BorderLayout.NORTH);
    panel.add(resourceExpressionPanel, BorderLayout.CENTER);
    return panel;
  }//buildResourcePanel().
  
  
  /**
   * For configuring Binary-type image source.
   */
  private JPanel buildBinaryPanel() {
    // No action listener is set here, so binary expression edits never refresh the preview;
    // resolveImage has no binary case anyway.
    binaryExpressionPanel =
      new ExpressionEditorPanel(app, imageControl.getBinaryExpression());
    binaryExpressionPanel.setColumns(35);
    binaryExpressionPanel.setExpressionClass(FlexQueryTypes.BINARY_CLASS);
    binaryExpressionPanel.setInvalidText("Invalid Expression for Binary Object");
    binaryExpressionPanel.setTemplateMessage("No Expression specified !");
    binaryExpressionPanel.setExpectedType(document);
    
    JPanel panel = new JPanel(new BorderLayout(0,2));
    panel.add(new JLabel("Expression for Binary Object:"), BorderLayout.NORTH);
    panel.add(binaryExpressionPanel, BorderLayout.CENTER);
    return panel;
  }//buildBinaryPanel().

  
  /**
   * Builds the Preview-panel area.
   */
  private JComponent buildPreviewPanel() {
    previewPanel = new ImagePreviewPanel(getApp());
    previewPanel.setBorder(new PreviewBorder());
    // The formatting is replaced later when an "image_formatting" property change arrives.
    previewPanel.setImageSource(imageControl.getFormatting());
    return previewPanel;
  }//buildPreviewPanel().

  
  //--------------------------------------------------
  // Panel refresh, Image source-determination methods.

  /**
   * To setup image to the preview-panel.
   * This method is generally invoked after any new
   * configuration update event in the UI.
   */
  public void refreshPreview() {
    SwingUtils.showWaitCursor((Component) getPage());
    
    Image image = resolveImage();
    // resolveImage returns the same instance when the source is unchanged, so the preview is only
    // reset for a new image or null.
    if (currentImage != image) {
      previewPanel.setImage(image);
      currentImage = image;
    }
    
    // Listeners receive either the image or, failing that, the source type label under the same
    // "image" key.
    if (previewPanel.hasImage()) {
      postEventWithValue("image", image);
    } else {
      // Without an image, the source type label is shown instead.
      int index = typeIndexes[typeCombo.getSelectedIndex()];
      String text = ParamConstants.IMAGE_SOURCE_LABELS[index];
      postEventWithValue("image", text);
      previewPanel.setImagePath(text);
    }
    previewPanel.updateView();
  }//refreshPreview().


  /**
   * Determines the image of the selected source type.
   * The current image is reused when the source has not changed.
   */
  private Image resolveImage() {
    Image image = null;
    String s = null;
    
    // This can fail when the combo has no selection, as happens after an unlisted stored type.
    int type = typeIndexes[typeCombo.getSelectedIndex()];
    
    switch (type) {
    
      case TYPE_FILE:
      {
        String path = fileField.getText().trim();
        // An empty path is left as is and loads nothing, giving a null image.
        if (path.length() > 0)
          path = app.normalizePath(path);
        // The cached image is reused only if the type is also unchanged, so switching away and
        // back to FILE reloads the file.
        if (type == lastType && path.equals(lastFilePath)) {
          image = currentImage;
        } else {
          lastFilePath = path;
          if (path.length() > 0)
            image = ImageUtils.loadImageFile(path);
        }
      }
        break;
      
      case TYPE_URL:
      {
        String text = ArrayUtil.literalValue(urlExpressionPanel.getText());
        // A null literal value becomes the empty string so the comparison below never sees null.
        text = (text != null ? text.trim() : Messages.EMPTY);
        if (type == lastType && text.equals(lastUrl)) {
          image = currentImage;
        } else {
          lastUrl = text;
          URL url = FileUtils.toURL(text);
          // An image is loaded only when the text converts to a URL; otherwise the result is null.
          if (url != null)
            image = ImageUtils.loadImage(url);
        }
      }
        break;
        
      case TYPE_RESOURCE:
        s = ArrayUtil.literalValue(resourceExpressionPanel.getText());
        break;
        
      // The resource and both icon cases only set s; the lookup below is shared.
      case 5: // small icon of the element type
        ElementType ce = imageControl.getElementType();
        s = ce.getSmallIconName();
        break;
        
      case 6: // big icon of the element type
        ce = imageControl.getElementType();
        s = ce.getBigIconName();
        break;
    }//switch-finished-first.
    
    // TYPE_BINARY and TYPE_OTHER leave both s and image null, so the preview shows the type label.
    if (s != null) {
      s = s.trim();
      if (s.length() > 0) {
        // Reuse is decided by name alone, so a small icon whose name equals the previous resource
        // name reuses that image.
        if (s.equals(lastResourceName)) {
          image = currentImage;
        } else
          image = app.getResourceManager().getImage(s);
      }
    }
    
    lastType = type;
    // Set on every call; FILE and URL store null, so the next resource or icon lookup always
    // loads.
    lastResourceName = s;
    return image;
  }//resolveImage().
  

  // Event handling methods.
  
  @Override
  public void actionPerformed(ActionEvent e) {
    Object source = e.getSource();
    if (source == typeCombo) {
      int index = typeCombo.getSelectedIndex();
      // Card keys are type values, so the position is mapped through typeIndexes first.
      cardLayout.show(cardPanel, String.valueOf(
            typeIndexes[index]));
      refreshPreview();
    } else if (source == browseButton) {
      browseForFile();
    } else if (source == urlExpressionPanel) {
      // Unverified expressions leave the preview as it was.
      if (urlExpressionPanel.verifyExpression()) {
        urlExpressionPanel.showPendingMessage();
        refreshPreview();
      }
    } else if (source == resourceExpressionPanel) {
      if (resourceExpressionPanel.verifyExpression()) {
        resourceExpressionPanel.showPendingMessage();
        refreshPreview();
      }
    }
    else super.actionPerformed(e);
  }//actionPerformed().


  @Override
  public void undoableEditHappened(UndoableEditEvent e) {
    // Deferred so the reload reads the text after the edit has been fully applied, outside the
    // document notification.
    EventQueue.invokeLater(new Runnable() {
      @Override
      public void run() {
        refreshPreview();
      }
    });
  }//undoableEditHappened().


  @Override
  protected void onPropertyChanged(String key, Object value, Object oldValue) {
    // Keys are compared by reference, so callers must pass the same string instances as these
    // literals.
    if (key == "image_formatting") {
      PropertyReader pr =  (PropertyReader) value;
      previewPanel.setImageSource(pr);
      previewPanel.updateView();
    } else if (key == "context_et") {
      document = (ElementType) value;
      urlExpressionPanel.setExpectedType(document);
      resourceExpressionPanel.setExpectedType(document);
      binaryExpressionPanel.setExpectedType(document);
    }
  }//onPropertyChanged().


  @Override
  public boolean isEnabledInTab() {
    boolean ok = true;
    // Verify Expression according to selected settings.
    int index = typeIndexes[typeCombo.getSelectedIndex()];
    // FILE and the remaining types need no check and always pass.
    switch (index) {
      case TYPE_URL:
        ok = urlExpressionPanel.checkExpression();
        break;
        
      case TYPE_RESOURCE:
        ok = resourceExpressionPanel.checkExpression();
        break;
        
      case TYPE_BINARY:
        ok = binaryExpressionPanel.checkExpression();
        break;
    }//switch-finished.
    return ok;
  }//isEnabledInTab().


  @Override
  public boolean validateInput() {
    boolean changed = false;
    int type = typeIndexes[typeCombo.getSelectedIndex()];
    // Only the selected type's value is written to the model; the other sources keep their stored
    // values.
    if (type != imageControl.getSourceType()) {
      imageControl.setSourceType(type);
      changed = true;
    }
    
    switch (type) {
    
      case TYPE_FILE:
      {
        String name = fileField.getText().trim();
        // Normalized the same way as in resolveImage and collectSettings, so identical input
        // compares equal.
        if (name.length() > 0)
          name = app.normalizePath(name);
        if (!name.equals(imageControl.getFileName())) {
          imageControl.setFileName(name);
          changed = true;
        }
      }//case-block.
      break;

      case TYPE_URL:
      {
        String s = urlExpressionPanel.getText();
        if (!s.equals(imageControl.getUrlExpression())) {
          imageControl.setUrlExpression(s);
          changed = true;
        }
      }//case-block.
      break;

      case TYPE_RESOURCE:
      {
        String s = resourceExpressionPanel.getText();
        if (!s.equals(imageControl.getResourceExpression())) {
          imageControl.setResourceExpression(s);
          changed = true;
        }
      }//case-block.
      break;

      case TYPE_BINARY:
      {
        String s = binaryExpressionPanel.getText();
        if (!s.equals(imageControl.getBinaryExpression())) {
          imageControl.setBinaryExpression(s);
          changed = true;
        }
      }//case-block.
      break;

    }//switch-finished.
    
    // The preview is reloaded only when something was written to the model.
    if (changed)
      refreshPreview();
    
    return changed;
  }//validateInput().


  // Code related to save and load.
  
  @Override
  protected void collectSettings(StateStore data) {
    int type = typeIndexes[typeCombo.getSelectedIndex()];
    // Slot layout: 0 holds the type, 1 the file path, 2 the URL, 3 the resource and 4 the binary
    // expression; only the selected type's slot is filled.
    data.put(0, type);

    switch (type) {
    
      case TYPE_FILE:
      {
        String name = fileField.getText().trim();
        if (name.length() > 0)
          name = app.normalizePath(name);
        data.put(1, name);
      }//case-block.
      break;

      case TYPE_URL:
      {
        data.put(2, urlExpressionPanel.getText());
      }//case-block.
      break;

      case TYPE_RESOURCE:
      {
        data.put(3, resourceExpressionPanel.getText());
      }//case-block.
      break;

      case TYPE_BINARY:
      {
        data.put(4, binaryExpressionPanel.getText());
      }//case-block.
      break;

    }//switch-finished.

  }//collectSettings().


  @Override
  protected void applySettings(StateStore data) {
    int type = data.getInt(0);
    int pos = ArrayUtil.indexOf(typeIndexes, type);
    // An unlisted type ignores the whole bag, leaving the panel unchanged.
    if (pos < 0) return;
    
    // Fires actionPerformed, which switches the card and refreshes once with the old text; the
    // refresh at the end picks up the restored value.
    typeCombo.setSelectedIndex(pos);
    
    switch (type) {
    
      case TYPE_FILE:
        fileField.setText(data.getString(1));
        break;
      
      case TYPE_URL:
        urlExpressionPanel.setText( data.getString(2));
        break;
        
      case TYPE_RESOURCE:
        resourceExpressionPanel.setText(data.getString(3));
        break;
        
      case TYPE_BINARY:
        binaryExpressionPanel.setText(data.getString(4));
        break;
        
      default:
        // No need, as it is already set above.
    }
    
    refreshPreview();
  }//applySettings().


  @Override
  public void resetSettings() {
    // Position 0 is TYPE_FILE.
    typeCombo.setSelectedIndex(0);
    fileField.setText(null);
    urlExpressionPanel.setText(null);
    resourceExpressionPanel.setText(null);
    binaryExpressionPanel.setText(null);
    refreshPreview();
  }//resetSettings().

}//class ImageSourcePanel.
