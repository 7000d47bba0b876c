/*
 * Edits one free-text value of a ParamSettings in a word-wrapping text area. isDataValid writes
 * the trimmed text back only when it differs, and the StateStore methods copy the raw text through
 * a single slot.
 */
package com.syrenix.gui.settings;

import com.syrenix.element.ParamSettings;
import com.syrenix.editor.MainWindow;
import com.syrenix.ui.SettingsPanel;
import com.syrenix.util.StateStore;
import com.syrenix.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 *  
 * com.syrenix.gui.settings.DescriptionEditor
 */
public class DescriptionEditor extends SettingsPanel 
//-----------------------------------------------
{
  public static final String TYPE_ID = "10122002";
 
  private ParamSettings element;
  private JTextArea textArea;
 
  private static final int DEFAULT_FLAG = 0;

  /**
   * The area starts with the element's getTypeName value.
   */
  public DescriptionEditor(MainWindow app, ParamSettings _element)
  {
    super(app);

    element = _element;
    setTabName("Description");

    textArea = new JTextArea(_element.getTypeName());
    textArea.setLineWrap(true);
    textArea.setWrapStyleWord(true);
    textArea.setFont(app.toolIcons.textFont);
    textArea.setMargin(new Insets(0,1,0,1));

    setLayout(new BorderLayout());
    setBorder(BorderFactory.createEmptyBorder(3, 3, 2, 2));
    add(new JScrollPane(textArea), BorderLayout.CENTER);
  }  

  public String getDisplayName()
  { 
    return TYPE_ID; 
  }

  /**
   * Compares the trimmed text with getTypeName and stores it through setLabel only when they
   * differ; returns whether that happened.
   */
  public boolean isDataValid()
  {
    boolean modified = false;
    String str = textArea.getText().trim();

    if( !str.equals(element.getTypeName()) )
    {
      element.setLabel(str);
      modified = true;
    }

    return modified;
  }    

  /**
   * Saves the untrimmed text; trimming happens only in isDataValid.
   */
  protected void saveSettingsTo(StateStore ss)
  {
      ss.put(DEFAULT_FLAG, textArea.getText());
  }

  protected void loadSettingsFrom(StateStore ss) 
  {
    textArea.setText( ss.getString(DEFAULT_FLAG) );
  }

  public void resetSettings()
  {
    // Clears the area, which isDataValid then stores as an empty string if the current value
    // differs.
    textArea.setText(null);
  }

  /**
   * Copy is offered only while some text is selected in the area.
   */
  public boolean canCopy()
  { 
    return SwingUtils.hasSelection(textArea); 
  }

} // end of com.syrenix.gui.settings.DescriptionEditor
