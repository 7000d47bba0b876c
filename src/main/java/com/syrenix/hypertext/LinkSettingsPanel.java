/*
 * Base settings panel shared by the hyperlink and URL link panels. It edits a BaseLink's title
 * expression, target-frame expression and 'non-framed' flag. The constructor builds the editors
 * but does not lay them out; subclasses place titleExpression and frameNamePanel next to their own
 * fields. isAvailable saves both expressions; isDataValid then copies each differing value into
 * the link and reports whether any was written. The three values are stored in and restored from a
 * StateStore under keys 10, 11 and 12.
 */
package com.syrenix.hypertext;

import static com.syrenix.api.flexquery.FlexQueryTypes.STRING_CLASS;

import com.syrenix.expression.ui.ExpressionEditorPanel;
import com.syrenix.ui.SettingsPanel;
import com.syrenix.element.BaseLink;
import com.syrenix.data.ElementType;
import com.syrenix.util.StateStore;
import com.syrenix.util.SwingUtils;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
  * The base settings panel for editing link settings.
 */
  @SuppressWarnings("serial")
class LinkSettingsPanel extends SettingsPanel
{
//---------------------------------------------------------------
// VARIABLES
//---------------------------------------------------------------

   /** The link to edit. */
    protected BaseLink link;

   /** Should settings dialog treat unchanged data as changed? */
    protected boolean dirtyOnApply;

   /** The title expression editor. */
    protected ExpressionEditorPanel titleExpression;

   /** The panel for targeted frame name and non-framed output flag. */
    protected JPanel frameNamePanel;

    /**
     * Editor for the targeted frame name; it sits inside frameNamePanel and is reached only
     * through this class's methods.
     */
    private ExpressionEditorPanel frameNameExpression;

   /** The 'use also in non-framed docs' checkbox. */
    private JCheckBox nonFramedCheck;

//---------------------------------------------------------------
// CONSTANTS
//---------------------------------------------------------------

    private static final int
      TITLE_KEY      = 10,
      FRAME_NAME_KEY = 11,
      NON_FRAMED_KEY = 12;

//---------------------------------------------------------------
// INTERFACING
//---------------------------------------------------------------

  LinkSettingsPanel(LinkListPanel listPanel,
                    BaseLink link, boolean dirtyOnApply)
  {
    super(listPanel.getApplication());
    setTabName("Link Settings");

    setLayout(new BorderLayout());
    setBorder(BorderFactory.createEmptyBorder(1,1,1,0));

    this.link = link;
    this.dirtyOnApply = dirtyOnApply;

    ElementType source = link.getValueSource();
    // The link's own value source is used when it has one; otherwise the list panel's context is
    // used, and both editors are typed against the result.
    context = (source != null? source : listPanel.getContext());

    titleExpression = new ExpressionEditorPanel(application, link.getTitleExpression());
    titleExpression.setCaptionTitled("Expression for Link Title");
    titleExpression.setRows(2);
    titleExpression.setExpressionClass(STRING_CLASS);
    titleExpression.setInvalidMessage("Invalid Link Title Expression");
    titleExpression.setContextType(context);

    frameNameExpression = new ExpressionEditorPanel(application, link.getTargetFrameExpression());
    frameNameExpression.setRows(2);
    frameNameExpression.setExpressionClass(STRING_CLASS);
    frameNameExpression.setInvalidMessage("Invalid Targeted Frame Name Expression");
    frameNameExpression.setContextType(context);

    nonFramedCheck = new JCheckBox("Use also in non-framed documentation", link.isTargetFrameAlways());

    frameNamePanel = new JPanel(new BorderLayout(0,2));
    frameNamePanel.setBorder(
      SwingUtils.createTitledBorder("Expression for Targeted Frame Name", 0,2,1,2));
    frameNamePanel.add(frameNameExpression, BorderLayout.CENTER);
    frameNamePanel.add(SwingUtils.wrapInPanel(nonFramedCheck, BorderLayout.WEST), BorderLayout.SOUTH);
  }

//---------------------------------------------------------------
// UPDATE SUPPORT
//---------------------------------------------------------------

  protected void onContextLoaded()
  {
    // Called when the context changes, so both editors check their expressions against the new
    // type.
    titleExpression.setContextType(context);
    frameNameExpression.setContextType(context);
  }

//---------------------------------------------------------------
// ACTIONS
//---------------------------------------------------------------

  public boolean isAvailable()
  {
    // The title is saved before the frame name; the first failure returns false and the second
    // editor is not saved.
    if (!titleExpression.saveExpression()) return false;
    if (!frameNameExpression.saveExpression()) return false;
    return true;
  }

//---------------------------------------------------------------
// DATA TRANSFER
//---------------------------------------------------------------

  public boolean isDataValid()
  {
    boolean changed = false;

    // getText must not return null, since equals is called on it; each value is written only when
    // it differs, e.g. an unchanged title with a new frame name makes one setter call and returns
    // true.
    String title = titleExpression.getText();
    if (!title.equals(link.getTitleExpression())) {
      link.setTitleExpression(title); changed = true;
    }

    String frameName = frameNameExpression.getText();
    if (!frameName.equals(link.getTargetFrameExpression())) {
      link.setTargetFrameExpression(frameName); changed = true;
    }

    if (nonFramedCheck.isSelected() != link.isTargetFrameAlways()) {
      link.setTargetFrameAlways(nonFramedCheck.isSelected()); changed = true;
    }

    // dirtyOnApply is not applied here; subclasses combine it with this result.
    return changed;
  }

//---------------------------------------------------------------
// SETTINGS SUPPORT
//---------------------------------------------------------------

  protected void saveSettingsTo(StateStore state)
  {
    state.putString(TITLE_KEY,      titleExpression.getText());
    state.putString(FRAME_NAME_KEY, frameNameExpression.getText());
    state.put(NON_FRAMED_KEY, nonFramedCheck.isSelected());
  }

  protected void loadSettingsFrom(StateStore state)
  {
    titleExpression.setText(state.getString(TITLE_KEY));
    frameNameExpression.setText(state.getString(FRAME_NAME_KEY));
    nonFramedCheck.setSelected(state.getBoolean(NON_FRAMED_KEY));
  }

  public void resetSettings()
  {
    // Resets the same three values that are saved, loaded and tested by canCopy.
    titleExpression.setText(null);
    frameNameExpression.setText(null);
    nonFramedCheck.setSelected(false);
  }

  public boolean canCopy()
  {
    // True when either editor holds text or the checkbox is ticked.
    return (titleExpression.isTextNonEmpty()
         || frameNameExpression.isTextNonEmpty()
         || nonFramedCheck.isSelected());
  }

//---------------------------------------------------------------
} // class LinkSettingsPanel
//---------------------------------------------------------------
