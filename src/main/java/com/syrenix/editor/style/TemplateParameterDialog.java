/*
 * Dialog for one template parameter, with a property table bound to the working copy's values
 * above an HTML preview of description row 512. Each row change arrives in onChanged, which
 * decides from the row id whether to retitle, reload the preview, switch the option set of row
 * 1024, or commit edits and recompute enabled rows. canConfirm rejects an empty name or a name
 * held by another parameter of the parent's document. canApply merges the working values into the
 * original and notifies the parent. The divider position is kept in user preferences under the
 * layout key.
 */
package com.syrenix.editor.style;

import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.util.FileUtils;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.Messages;
import com.syrenix.util.SwingUtils;
import com.syrenix.c.inspector.RowChangeEvent;
import com.syrenix.c.inspector.PropertyRow;
import com.syrenix.c.inspector.Inspectable;
import com.syrenix.model.Option;
import com.syrenix.model.PropertyProvider;
import com.syrenix.element.FormulaControl;
import com.syrenix.element.TemplateParameter;
import com.syrenix.ui.BaseDialog;
import com.syrenix.ui.style.StyleValueEditor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Insets;
import java.net.URL;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * Edits a clone of the template parameter, so Cancel leaves the original untouched. Changes reach
 * the original only in canApply.
 */
class TemplateParameterDialog
  extends BaseDialog
  implements PropertyProvider, Inspectable
{
  /**
   * Option set for row 1024 while flag 768 is on: the nine values 0 through 8.
   */
  private static final int[] ALL_ALIGNMENTS     = {
    0, 1, 2,
    3, 4, 5,
    6, 7, 8
  };

  /**
   * Option set while flag 768 is off: 0 is left out, so switching sets changes the count between
   * nine and eight.
   */
  private static final int[] NON_ZERO_ALIGNMENTS = {
    1, 2, 3, 4,
    5, 6, 7, 8
  };


  /**
   * Parent table; it supplies the owner window, the document checked for name clashes and the
   * updateParameter callback.
   */
  private ParameterTable parentDialog;
  /**
   * Original parameter, changed only by canApply; it is also the one object canConfirm lets keep
   * its own name.
   */
  private TemplateParameter      param;
  /**
   * Clone that the table edits; resetTable and canApply commit pending edits into its values.
   */
  private TemplateParameter      workingParam;

  private JSplitPane    splitPane;
  private StyleValueEditor parameterTable;
  private JEditorPane   descriptionPane;



  TemplateParameterDialog(ParameterTable parentDialog, TemplateParameter param)
  {
    super(parentDialog.owner.getTabPage(), true, false);
    this.parentDialog = parentDialog;
    this.param        = param;
    this.workingParam
      = (TemplateParameter) param.clone();
    this.document     = parentDialog.owner.getContext();

    JPanel paramPanel = new JPanel(new BorderLayout());
    paramPanel.setBorder(BorderFactory.createEmptyBorder(3, 1, 1, 1));
    // createTable runs first because the split ratio below reads parameterTable's row count, and
    // loadDescription and updateTitle read its rows.
    JScrollPane parameterPane = new JScrollPane(createTable());
    JComponent descriptionPane= createDescriptionPane(paramPanel.getBackground());

    splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
      parameterPane,
      descriptionPane);
    splitPane.setBorder(null);

    Integer splitLocation =
      (Integer) getPreferences().getUserDataEntry(2, getLayoutKey());
    if (splitLocation != null)
      splitPane.setDividerLocation(splitLocation.intValue());
    else
    {
      // With no saved divider position, 10 rows or fewer give ratio 0.65 and 11 or more give 0.7.
      double ratio = parameterTable.getRowCount() <= 10 ? 0.65 : 0.7;
      SwingUtils.setSplitRatio(splitPane, ratio, 1.0);
    }

    paramPanel.add(splitPane, BorderLayout.CENTER);

    JPanel buttonPanel = createButtonPanel(OK_CANCEL_APPLY_HELP);
    buttonPanel.setBorder(BorderFactory.createEmptyBorder(4, 2, 2, 2));

    Container c = getContentPane();
    c.setLayout(new BorderLayout());
    c.add(paramPanel, BorderLayout.CENTER);
    c.add(buttonPanel, BorderLayout.SOUTH);

    pack();
    // Runs after pack, once both the table and descriptionPane exist.
    loadDescription();
    updateTitle();

    restoreSize(520, 550);
    centerOnScreen();
  }


  private void
  updateTitle()
  {
    String paramName = parameterTable.getString(1);
    // An empty name gives "Template Parameter ???"; otherwise the name is quoted, e.g. Template
    // Parameter "lang".
    String dialogTitle = paramName.length() > 0
      ? Messages.format("Template Parameter \"%1%\"", paramName)
      : "Template Parameter ???";

    setTitle(dialogTitle);
  }


  @Override
  public void
  saveLayout()
  {
    super.saveLayout();

    // Stored under the same key 2 and layout key that the constructor reads.
    Integer splitLocation = ArrayUtil.toInteger(splitPane.getDividerLocation());
    getPreferences().putUserData(2, getLayoutKey(), splitLocation);
  }



  /////////////////////////////////////////////////////////////////////////////
  //// INITIALIZATION /////////////////////////////////////////////////////////
  /////////////////////////////////////////////////////////////////////////////

  private StyleValueEditor
  createTable()
  {
    FormulaControl paramData = workingParam.getValues();
    // The anonymous subclass gives codes 2 and 770 the boolean class, code 1538 the working
    // parameter's current value class, and any other code null.
    parameterTable = new StyleValueEditor(context, paramData, this, null, null)
    {
      @Override
      protected Class
      getDefaultClass(Option item)
      {
        Class valueClass = null;
        switch (item.getCode())
        {
          case 2:
          case 770:
            valueClass = FlexQueryTypes.BOOLEAN_CLASS;
            break;

          case 1538:
            valueClass = workingParam.getValueClass();
            break;
        }
        return valueClass;
      }
    };
    // Registering this dialog routes row changes to onChanged.
    parameterTable.addListener(this);
    parameterTable.setVisibleRowCount(15);
    parameterTable.setColumnWidths(new int[] { 200, 400 });

    // refreshControls gets false because updateControls runs right after anyway; both run before
    // the first refresh so rows start with the right enabled state.
    refreshControls(false);
    updateControls();
    updateHelpText();
    parameterTable.refresh();

    return parameterTable;
  }


  /**
   * Sets the options of property 1024 according to the flag 768,
   * enables properties 769 and 770 by that flag and resets the table
   * when the number of options changes.
   */
  private void
  refreshControls(boolean resetDefault)
  {
    boolean anyType = parameterTable.getBoolean(768);

    PropertyRow alignProp = parameterTable.getVisiblePropertyAt(1024);
    // Counts before and after are compared. Turning 768 off takes 9 options to 8 and turning it on
    // takes 8 to 9, which resets the dependent rows; setting a set of the same size resets
    // nothing.
    int oldOptionCount = alignProp.getAllowedValues().length;
    alignProp.setAllowedValues(anyType ? ALL_ALIGNMENTS : NON_ZERO_ALIGNMENTS);
    int newOptionCount = alignProp.getAllowedValues().length;

    PropertyRow convert = parameterTable.getVisiblePropertyAt(769);
    convert.setEnabled(anyType);

    PropertyRow isHidden = parameterTable.getVisiblePropertyAt(770);
    isHidden.setEnabled(anyType);

    if (oldOptionCount != newOptionCount)
    {
      resetTable();
      if (resetDefault)
        updateControls();
    }
  }


  private void
  updateControls()
  {
    // Enabling follows row 1024's current value: 5 enables 1041 and 1042, 2 enables 1025 to 1027,
    // and any nonzero value enables 1280, 1536, 1538, 5 and 6.
    int type = parameterTable.getInt(1024);
    boolean isObject = (type == 7 || type == 8);

    boolean isList = (type == 5);
    parameterTable.getVisiblePropertyAt(1041).setEnabled(isList);
    parameterTable.getVisiblePropertyAt(1042).setEnabled(isList);

    boolean isString = (type == 2);
    parameterTable.getVisiblePropertyAt(1025).setEnabled(isString);
    parameterTable.getVisiblePropertyAt(1026).setEnabled(isString);
    parameterTable.getVisiblePropertyAt(1027).setEnabled(isString);

    // Null for any value other than 5, and it is passed to row 1536 as its choice labels below.
    String[] availableOptions = type == 5
      ? (String[]) parameterTable.getValueById(1041)
      : null;

    PropertyRow formatProp = parameterTable.getVisiblePropertyAt(1280);
    formatProp.setEnabled(type != 0);
    boolean isFormatted = formatProp.getBoolean();

    // The list properties apply to a multiple-valued parameter whose type is not 0, 7 or 8.
    boolean showFormatExamples =
      isFormatted && type != 0 && !isObject;
    parameterTable.getVisiblePropertyAt(1281).setEnabled(showFormatExamples);
    parameterTable.getVisiblePropertyAt(1282).setEnabled(showFormatExamples);
    parameterTable.getVisiblePropertyAt(1283).setEnabled(showFormatExamples);

    PropertyRow defaultValProperty = parameterTable.getVisiblePropertyAt(1536);
    defaultValProperty.setChoiceLabels(availableOptions);
    // Drops the cached editor so an entry from the old option set is not kept.
    parameterTable.invalidateCache(defaultValProperty);
    defaultValProperty.setEnabled(type != 0);
    parameterTable.getVisiblePropertyAt(1538).setEnabled(type != 0);

    PropertyRow caption = parameterTable.getVisiblePropertyAt(4);
    // Row 4 is enabled only when 1280 is off and the value is 2, 3 or 4; e.g. value 3 with 1280 on
    // leaves it disabled.
    caption.setEnabled(!isFormatted &&
      (type == 2
      || type == 3
      || type == 4));
    parameterTable.getVisiblePropertyAt(5).setEnabled(type != 0);
    parameterTable.getVisiblePropertyAt(6).setEnabled(type != 0);

    PropertyRow minValue = parameterTable.getVisiblePropertyAt(7);
    // Property 7 is shown only for types 7 and 8.
    minValue.setExpandable(isObject);
  }


  private void
  updateHelpText()
  {
    PropertyRow helpProp = parameterTable.getVisiblePropertyAt(1281);
    // Normalizes the delimiters, then turns each newline character into the two characters
    // backslash and n, so a two-line text becomes one line.
    helpProp.setRawValue(
      Messages.replaceChars(
        TemplateParameter.normalizeDelimiters(helpProp.getString()),
        '\n',
        "\\n"));
  }


  private void
  resetTable()
  {
    // Edits are committed before refreshFlags so it sees the values now in the table; rows 1536
    // and 4 are then reset.
    parameterTable.commitEdits();
    workingParam.refreshFlags();
    parameterTable.getVisiblePropertyAt(1536).reset();
    parameterTable.getVisiblePropertyAt(4).reset();
  }



  /////////////////////////////////////////////////////////////////////////////
  //// INTERFACE //////////////////////////////////////////////////////////////
  /////////////////////////////////////////////////////////////////////////////

  // overrides PropertyProvider()
  public Object
  getValueById(int what)
  {
    // 1537 is answered with the current value of 1536. Property 7 defaults to TRUE while
    // property 1024 is 7 or 8. Every other id gives null, so the inherited default applies.
    Object ret = null;
    switch (what)
    {
      case 1537:
        ret = parameterTable.getValueById(1536);
        break;

      case 7:
        switch (parameterTable.getInt(1024))
        {
        case 7:
        case 8:
          ret = Boolean.TRUE;
        }
        break;
    }
    return ret;
  }



  /////////////////////////////////////////////////////////////////////////////
  //// EVENT HANDLING /////////////////////////////////////////////////////////
  /////////////////////////////////////////////////////////////////////////////

  // overrides Inspectable
  public void
  onChanged(RowChangeEvent evt)
  {
    int propId = evt.getIndex();
    switch (propId)
    {
    case 1:
      updateTitle();
      break;

    case 512:
      loadDescription();
      break;

    case 768:
      // true lets refreshControls call updateControls when the option count changed.
      refreshControls(true);
      parameterTable.refresh();
      break;
    
    case 1024:
    case 1280:
      // Commits and resets dependent rows, then recomputes enabling from the new value, then
      // repaints.
      resetTable();
      updateControls();
      parameterTable.refresh();
      break;

    case 1025:
    case 1026:
    case 1027:
    case 1282:
    case 1283:
      resetTable();
      parameterTable.refresh();
      break;

    case 1041:
      // Removes repeated entries and keeps the first of each in order: {"a", "b", "a"} becomes
      // {"a", "b"}. The cleaned list is written back and becomes the choice labels of row 1536,
      // whose listeners are then notified.
      String[] uniqueItems = (String[]) evt.getRow().getEffectiveValue();

      // drop duplicate items
      Vector v = new Vector();
      for (int i = 0; i < uniqueItems.length; i++)
        if (!v.contains(uniqueItems[i]))
          v.add(uniqueItems[i]);

      uniqueItems = (String[])v.toArray(new String[v.size()]);

      parameterTable.setPropertyValueAt(propId, uniqueItems);

      PropertyRow defaultValueProperty =
        parameterTable.getVisiblePropertyAt(1536);
      defaultValueProperty.setChoiceLabels(uniqueItems);
      defaultValueProperty.notifyChanged();
      break;

    case 1281:
      // The help text is converted first, then committed by resetTable and repainted.
      updateHelpText();
      resetTable();
      parameterTable.refresh();
      break;
    }
  }


  // overrides Inspectable
  public void
  onModified(RowChangeEvent evt) { }


  // overrides Inspectable
  public void
  onSelected(RowChangeEvent evt) { }



  /////////////////////////////////////////////////////////////////////////////
  //// DESCRIPTION PANE ///////////////////////////////////////////////////////
  /////////////////////////////////////////////////////////////////////////////

  private JComponent
  createDescriptionPane(Color bkColor)
  {
    descriptionPane = new JEditorPane();
    descriptionPane.setContentType("text/html");
    descriptionPane.setEditable(false);
    descriptionPane.setBackground(bkColor);
    descriptionPane.setMargin(new Insets(3, 3, 3, 3));

    JLabel header = new JLabel("HTML Description Preview", SwingConstants.CENTER);
    SwingUtils.styleLabel(header);
    header.setForeground(SwingUtils.getLabelColor());

    JScrollPane ret = new JScrollPane(descriptionPane);
    SwingUtils.attachHeader(ret, header);

    // Border colours come from the Metal look-and-feel theme: the highlight for light edges and
    // the dark shadow for dark ones.
    ColorUIResource shadow = MetalLookAndFeel.getControlDarkShadow();
    ColorUIResource light  = MetalLookAndFeel.getControlHighlight();

    header.setBorder(SwingUtils.createBorder(light, light, shadow, null));

    ret.setBorder(SwingUtils.combineBorders(
      SwingUtils.createBorder(null, null, light, light),
      SwingUtils.createBorder(null, shadow, shadow, shadow)));

    // A corner panel with one shadow edge fills the scroll pane's upper right corner.
    JPanel corner = new JPanel();
    corner.setBorder(SwingUtils.createBorder(null, shadow, null, null));
    ret.setCorner(JScrollPane.UPPER_RIGHT_CORNER, corner);

    return ret;
  }


  private void
  loadDescription()
  {
    URL baseUrl = context.getTemplate().getUrl();
    // Row 512's text is expanded against the template's URL, which also serves as the base URL
    // when the HTML is shown.
    String html = FileUtils.expandTemplate(parameterTable.getString(512), baseUrl);
    SwingUtils.setHtml(descriptionPane, html, baseUrl, true);
  }



  /////////////////////////////////////////////////////////////////////////////
  //// VALIDATION /////////////////////////////////////////////////////////////
  /////////////////////////////////////////////////////////////////////////////

  @Override
  public boolean canConfirm()
  {
    PropertyRow name = parameterTable.getVisiblePropertyAt(1);
    String paramName = name.getString();
    if (paramName.length() == 0)
    {
      name.focusEditor();
      showError(parameterTable, "No Parameter Name specified !");
      return false;
    }

    // Looks up the name in the parent's document. No match, or a match that is this same parameter
    // object, passes. Renaming to a name another parameter holds fails, with focus back on the
    // name row.
    TemplateParameter p = (TemplateParameter) parentDialog.document.getParam(paramName);
    if (p == null
        || p == param)
      return true;

    name.focusEditor();
    String msg = Messages.format(
      "Parameter name \"%1%\" is already in use.\nPlease, select another name !",
      paramName);
    showError(parameterTable, msg);

    return false;
  }


  @Override
  public boolean
  canApply()
  {
    // The new name and the type change are captured before applying, so the parent can rename
    // this parameter (and those under it) from its current name.
    String newName = parameterTable.getString(1);
    // Compares the table's row 1024 with the original's type code, so switching back to the
    // original value counts as no change.
    boolean typeChanged = parameterTable.getInt(1024) != param.getTypeCode();
    parameterTable.commitEdits();

    // Only when the apply changes data is the parameter renamed, reloaded and the parent
    // updated. An unchanged apply returns false.
    if (param.getValues().mergeFrom(workingParam.getValues()))
    {
      parentDialog.updateParameter(param, newName, typeChanged);
      param.reload();
      return true;
    }
    return false;
  }
}
