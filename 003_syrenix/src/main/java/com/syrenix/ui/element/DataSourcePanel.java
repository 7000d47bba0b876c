/*
 * Builds a settings tab that edits the data source of a FieldElement. A combo box picks one of
 * five source kinds, and each kind's editor is a card in a CardLayout named by its type value. The
 * constructor builds every editor from the model, and the combo only switches cards.
 * isEnabledInTab checks the selected kind, validateInput writes differing values back into the
 * model and reports whether anything changed, and collectSettings and applySettings save and
 * restore the selected kind through numbered StateStore slots. The editor fields created during
 * construction are shared by all later methods, which use them without null checks.
 */
package com.syrenix.ui.element;

import com.syrenix.util.ArrayUtil;
import com.syrenix.util.Messages;
import com.syrenix.util.StateStore;
import com.syrenix.util.SwingUtils;
import com.syrenix.data.AttributeEntry;
import com.syrenix.path.LocationPath;
import com.syrenix.help.browser.ExpressionEditorPanel;
import com.syrenix.element.FieldElement;
import com.syrenix.element.ParamConstants;
import com.syrenix.gui.components.AttributeTablePanel;
import com.syrenix.gui.components.SettingsPanel;
import com.syrenix.gui.components.SwingPainter;
import com.syrenix.typetree.PathListPanel;
import com.syrenix.ui.AppContext;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Data Source settings configuration panel.
 */

public class DataSourcePanel extends SettingsPanel
                 implements ActionListener {

  /** Constant unique-id for this Settings Panel. */
  public static final String ID = "03101520";
  
  /** The edited Data Source element. */
  private FieldElement model;

  // Pre-defined constants...
  
  /** Defines Type of Data Source Type Indices. */
  private static final int[] SOURCE_TYPES = {0, 1, 2, 3, 4};

  // GUI Elements for editing
  
  /** UI for selecting Data-Source Type. */
  private JComboBox sourceCombo;

  /** To manage Card-Panel for each Source Type Panel. */
  private CardLayout cardLayout;

  /** Card Panel for respective Source Type Panel. */
  private JPanel cardPanel;

  /** Formula expression configuration panel. */
  private ExpressionEditorPanel formulaPanel;

  /** To view attribute list UI. */
  private AttributeTablePanel attributeList;

  /** For selecting a pattern to be applied. */
  private FormatSelectorPanel attributeFilter = null;

  /** List of Location Paths for editing. */
  private PathListPanel locationPanel;

  /** For selecting type of Path and pattern to be applied. */
  private FormatSelectorPanel locationFilter;

  /** For selecting the pattern of the name source. */
  private FormatSelectorPanel nameFilter;

  /** List of Document Field.  */
  private JList fieldList;

  // Constants for data-source types

  /** Constants for Data Source Type indices. */
  private static final int TYPE_FORMULA = 0;

  /** Constants for Data Source Type indices. */
  private static final int TYPE_ATTRIBUTE = 1;

  /** Constants for Data Source Type indices. */
  private static final int TYPE_LOCATION = 2;

  /** Constants for Data Source Type indices. */
  private static final int TYPE_NAME = 3;

  /** Constants for Data Source Type indices. */
  private static final int TYPE_FIELD = 4;

  /** Constants for Data Source Type indices. */
  private static final int TYPE_UNUSED = 5;

  /**
   * Creates a Data-Source editor Panel using provided app and model.
   * @param app Application context.
   * @param data The Data Source element model.
   */
  public DataSourcePanel(AppContext app, FieldElement data) {
    super(app);
    this.model = data;
    // Set before buildSourcePanel runs, because the formula, attribute, location and name builders
    // all read document.
    this.document = model.getElementType();
    setHelpTopic("Data Source");
    
    setLayout(new BorderLayout());
    // buildSourcePanel creates every editor field, so it must run here before any event,
    // validation or restore method can be called.
    add(buildSourcePanel(), BorderLayout.CENTER);
  }//<init>().

  
  @Override
  public String getTabId() {
    return ID;
  }//getTabId().


  //GUI methods...
  
  /** Used for building data-source type selection panel. */
  private JPanel buildSourcePanel() {
    // The model's mode chooses both the card shown first and the combo entry selected.
    int current = model.getMode();
    //Build the panel using card Layout
    cardLayout = new CardLayout();
    cardPanel = new JPanel(cardLayout);
    sourceCombo = new JComboBox();
    // Stays -1 when the model's mode is none of the listed types, and setSelectedIndex(-1) then
    // leaves the combo without a selection.
    int index = -1;

    // Position i in the combo maps to type value ti through SOURCE_TYPES[i]; for example, position
    // 2 gives TYPE_LOCATION and card "2".
    for (int i = 0; i < SOURCE_TYPES.length; i++) {
      int ti = SOURCE_TYPES[i];
      // Labels are looked up by type value, not by combo position, and are padded with one space
      // on each side.
      String label = ' ' + 
            ParamConstants.VALUE_SOURCE_LABELS[ti] + ' ';
      sourceCombo.addItem(label);
      if (ti == current) 
        index = i;
      
      JPanel cp;
      switch (ti) {
        case TYPE_FORMULA:
          cp = buildFormulaPanel();
          break;
          
        case TYPE_ATTRIBUTE:
          cp = buildAttributePanel();
          break;
          
        case TYPE_LOCATION:
          cp = buildLocationPanel();
          break;
          
        case TYPE_NAME:
          cp = buildNamePanel();
          break;
          
        case TYPE_FIELD:
          cp = buildFieldPanel();
          break;
          
        // SOURCE_TYPES holds only 0 to 4, and TYPE_UNUSED (5) is not listed, so no listed type
        // reaches this branch.
        default:
          cp = new JPanel(); // Empty Panel
      }//switch
      // Each card is named by the decimal text of its type, for example "3" for TYPE_NAME, which
      // is the name that actionPerformed and the show call below look up.
      cardPanel.add(cp, String.valueOf(ti));
    }//for
    
    cardLayout.show(cardPanel, String.valueOf(current));
    sourceCombo.setSelectedIndex(index);
    // The listener is attached after the initial selection, so setting up the combo does not fire
    // actionPerformed.
    sourceCombo.addActionListener(this);
    
    JPanel panel = new JPanel(new BorderLayout(6,0));
    panel.setBorder(BorderFactory.createEmptyBorder(6,4,4,3));
    panel.add(new JLabel("Data Source:"), BorderLayout.WEST);
    panel.add(sourceCombo, BorderLayout.CENTER);
    
    JPanel p = new JPanel(new BorderLayout());
    p.add(panel, BorderLayout.NORTH);
    p.add(cardPanel, BorderLayout.CENTER);
    
    return p;
  }//buildSourcePanel().


  private JPanel buildFormulaPanel() {
    formulaPanel = new ExpressionEditorPanel(app, model.getFormula());
    formulaPanel.setInvalidText("Invalid Formula Expression");
    formulaPanel.setTemplateMessage("No Formula Expression specified !");
    formulaPanel.setTitledBorder("Formula Expression");
    // The expected type is the element type, so the expression check is made against it.
    formulaPanel.setExpectedType(document);
    
    JPanel p = new JPanel(new BorderLayout());
    p.setBorder(BorderFactory.createEmptyBorder(0,1,2,1));
    p.add(formulaPanel, BorderLayout.CENTER);
    return p;
  }//buildFormulaPanel().


  private JPanel buildAttributePanel() {
    attributeList = new AttributeTablePanel(document);
    attributeList.setBorder(BorderFactory.createEmptyBorder(0,3,0,2));
    // A stored AttributeEntry is preferred; otherwise the attribute is selected by the stored name
    // only.
    AttributeEntry a = model.getField();
    if (a != null)
      attributeList.selectAttribute(a);
    else
      attributeList.selectAttributeByName(model.getFieldName());
    
    // Keeps the pattern choices matched to the selected attribute's type index; attributeFilter is
    // assigned only after this listener is registered, so the listener relies on that assignment
    // having happened.
    attributeList.addSelectionListener( new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        attributeFilter.setDataType(attributeList.
                getSelectedAttributeTypeIndex());
      }
    });//-----
    
    // The filter starts from the type of the attribute selected above, so the selection has to be
    // made first.
    attributeFilter = new FormatSelectorPanel(this,
            model.getPattern(),
            attributeList.getSelectedAttributeTypeIndex());
    
    JPanel p = new JPanel(new BorderLayout());
    p.setBorder(BorderFactory.createEmptyBorder(4,0,2,0));
    p.add(attributeList, BorderLayout.CENTER);
    p.add(attributeFilter, BorderLayout.SOUTH);
    
    return p;
  }//buildAttributePanel().


  private JPanel buildLocationPanel() {
    locationPanel = new PathListPanel(app, document, model.getPaths());
    // Each change in the path list re-derives the path kind and passes it to the location filter.
    locationPanel.setChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        locationFilter.setDataType(locationPanel.getPathKind());
      }
    });//------
    
    // Path type and it required pattern-selections panel.
    locationFilter = new FormatSelectorPanel(this,
                          locationPanel.getPathKind(),
                          model.getPattern());
    
    JPanel panel = new JPanel(new BorderLayout());
    panel.setBorder(BorderFactory.createEmptyBorder(0,1,2,1));
    panel.add(locationPanel, BorderLayout.CENTER);
    panel.add(locationFilter, BorderLayout.SOUTH);
    
    return panel;
  }//buildLocationPanel();


  private JPanel buildNamePanel() {
    JPanel panel = new JPanel(new BorderLayout());
    panel.setBorder(BorderFactory.createEmptyBorder(0,1,2,1));

    // Without a document, value type 0 is used; the same fallback appears in onContextLoaded and
    // isEnabledInTab.
    int type = (document != null
              ? document.getValueType() : 0);

    nameFilter = new FormatSelectorPanel(this,
                      type, model.getPattern());
    
    panel.add(nameFilter, BorderLayout.SOUTH);
    
    return panel;
  }//buildNamePanel().


  private JPanel buildFieldPanel() {
    Vector data = new Vector();
    for (int i = 0; i < ParamConstants.PAGE_REF_LABELS.length; i++)
      data.add(new StringBuffer().append(' ').
          append(ParamConstants.PAGE_REF_LABELS[i]).append(' '));
    
    JPanel p = new JPanel(new BorderLayout());
    p.setBorder(BorderFactory.createEmptyBorder(4,3,2,2));
    fieldList = new JList(data);
    SwingUtils.installDefaults(fieldList);
    p.add(new JScrollPane(fieldList), BorderLayout.CENTER);
    
    int df = model.getDocFieldId();
    // Only an id within the list is selected; a negative or too-large id leaves the list empty,
    // which isEnabledInTab then asks the user about.
    if (df >= 0 && df < data.size()) {
      fieldList.setSelectedIndex(df);
      SwingUtils.scrollToIndex(fieldList, df);
    }
    
    return p;
  }//buildFieldPanel();


  //Events handling methods.
  
  @Override
  public void actionPerformed(ActionEvent e) {
    Object source = e.getSource();
    if (source == sourceCombo) {
      int ti = SOURCE_TYPES[sourceCombo.getSelectedIndex()];
      // Switching kinds only changes the visible card; the model is not written until
      // validateInput.
      cardLayout.show(cardPanel, String.valueOf(ti));
    } else super.actionPerformed(e);
  }//actionPerformed().
  

  @Override
  protected void onContextLoaded() {
    // Pushes the current document to each editor again and recomputes each filter's data type from
    // the refreshed attribute list and path kind.
    formulaPanel.setExpectedType(document);
    attributeList.setClassInfo(document);
    attributeFilter.setDataType(
        attributeList.getSelectedAttributeTypeIndex());
    locationPanel.setTypeInfo(document);
    locationFilter.setDataType(locationPanel.getPathKind());
    int pType = (document != null
              ? document.getValueType() : 0);
    nameFilter.setDataType(pType);
  }//onContextLoaded().
  
  
  @Override
  public boolean isEnabledInTab() {
    // Stays true unless a check of the selected kind fails.
    boolean ok = true;
    
    int index = SOURCE_TYPES[sourceCombo.getSelectedIndex()];
    switch (index) {
      
      case TYPE_FORMULA:
        ok = formulaPanel.checkExpression();
      break;
      
      case TYPE_ATTRIBUTE:
        // With an empty attribute list no question is asked; with attributes present and none
        // selected, the user's answer is returned at once and the pattern is not validated.
        if (attributeList.getAttributeCount() > 0 &&
              attributeList.getSelectedAttribute() == null) {
          String s = "No Attribute selected !";
          s = Messages.format("%1%\n\nThe template with such a setting may not work properly!\nWould you like to save it anyway?", s);
          return SwingPainter.dispatchQuery(attributeList, s);
        }
        ok = attributeFilter.validatePattern(
                   attributeList.getSelectedAttributeTypeIndex());
      break;
      
      case TYPE_LOCATION:
        // Only a null array counts as no paths; otherwise the pattern is checked against the
        // current path kind.
        if (locationPanel.getPaths() == null) {
          String s = "No Location Path(s) specified !";
          s = Messages.format("%1%\n\nThe template with such a setting may not work properly!\nWould you like to save it anyway?", s);
          return SwingPainter.dispatchQuery(locationPanel, s);
        }
        ok = locationFilter.validatePattern(locationPanel.getPathKind());
      break;
      
      case TYPE_NAME:
        int pType = 0;
        pType = (document != null
                  ? document.getValueType() : 0);
        ok = nameFilter.validatePattern(pType);
      break;
      
      case TYPE_FIELD:
        // A missing selection returns false if the user declines; if the user accepts, ok stays
        // true and falls through.
        if (fieldList.getSelectedIndex() < 0) {
          String s = "No Document Field selected !";
          s = Messages.format("%1%\n\nThe template with such a setting may not work properly!\nWould you like to save it anyway?", s);
          ok = SwingPainter.dispatchQuery(fieldList, s);
          if (!ok)
            return false;
        }
      break;
    }//switch-finished.
    
    return ok;
  }//isEnabledInTab().


  @Override
  public boolean validateInput() {
    // Only the selected kind's values are written; settings of other kinds stay in the model as
    // they were.
    boolean changed = false;
    
    int idx = sourceCombo.getSelectedIndex();
    int type = SOURCE_TYPES[idx];
    // The mode is written first, so a change of kind alone makes the result true.
    if (type != model.getMode()) {
      model.setMode(type);
      changed = true;
    }

    switch (type) {
    
      case TYPE_FORMULA:
      {
        String exp = formulaPanel.getText();
        if (!exp.equals(model.getFormula())) {
          model.setFormula(exp);
          changed = true;
        }
      }//case-block.
      break;

      case TYPE_ATTRIBUTE:
      {
        AttributeEntry a = attributeList.getSelectedAttribute();
        if (a != null) {
          // Compared by identity, so a different AttributeEntry instance is a change even if it
          // describes the same attribute.
          if (a != model.getField()) {
            model.setField(a);
            changed = true;
          }
        } else {
          // With nothing selected, the typed name is stored and counted as a change.
          String name = attributeList.getSelectedName();
          // Counts a change only when the name differs from the stored one, with two nulls equal;
          // setFieldName runs in either case.
          if (name != null ? !name.equals(model.getFieldName()) : model.getFieldName() != null)
            changed = true;
          model.setFieldName(name);
        }
        
        String sfp = attributeFilter.getPattern();
        if (!model.getPattern().equals(sfp)) {
          model.setPattern(sfp);
          changed = true;
        }
      }//case-block.
      break;

      case TYPE_LOCATION:
      {
        LocationPath[] paths = locationPanel.getPaths();
        // Paths are compared by their formatted text for the document, so two arrays that format
        // to the same string need no write.
        String p1 = LocationPath.formatPaths(document, paths);
        String p2 = LocationPath.formatPaths(document,
                            model.getPaths());
        if (!p1.equals(p2)) {
          model.setPaths(paths);
          changed = true;
        }

        String sfp = locationFilter.getPattern();
        if (!model.getPattern().equals(sfp)) {
          model.setPattern(sfp);
          changed = true;
        }
      }//case-block.
      break;

      case TYPE_NAME:
      {
        String sfp = nameFilter.getPattern();
        if (!model.getPattern().equals(sfp)) {
          model.setPattern(sfp);
          changed = true;
        }
      }//case-block.
      break;

      case TYPE_FIELD:
      {
        int sel = fieldList.getSelectedIndex();
        // A missing selection (-1) never clears the stored id; only a different valid index is
        // written.
        if (sel >= 0 && sel != model.getDocFieldId()) {
          model.setDocFieldId(sel);
          changed = true;
        }
      }//case-block.
      break;

    }//switch-finished.
    
    return changed;
  }//validateInput().


  @Override
  protected void collectSettings(StateStore data) {
    // Slot layout: 0 type, 1 formula, 2 attribute, 3 pattern (shared by attribute, location and
    // name), 4 paths, 5 field index; applySettings reads the same slots.
    int idx = sourceCombo.getSelectedIndex();
    int type = SOURCE_TYPES[idx];
    data.put(0, type);

    switch (type) {
    
      case TYPE_FORMULA:
      {
        data.put(1, formulaPanel.getText());
      }//case-block.
      break;

      case TYPE_ATTRIBUTE:
      {
        data.put(2, attributeList.getSelectedAttribute());
        
        String sfp = attributeFilter.getPattern();
        data.put(3, sfp);
      }//case-block.
      break;

      case TYPE_LOCATION:
      {
        // The path array is stored through putObject, unlike the other values, and applySettings
        // reads it back through get with a cast.
        data.putObject(4, locationPanel.getPaths());
        
        String sfp = locationFilter.getPattern();
        data.put(3, sfp);
      }//case-block.
      break;

      case TYPE_NAME:
      {
        String sfp = nameFilter.getPattern();
        data.put(3, sfp);
      }//case-block.
      break;

      case TYPE_FIELD:
      {
        int sel = fieldList.getSelectedIndex();
        // Stored even when it is -1, that is, when nothing is selected.
        data.put(5, sel);
      }//case-block.
      break;

    }//switch-finished.

  }//collectSettings().


  @Override
  protected void applySettings(StateStore data) {
    int type = data.getInt(0);
    // A stored type that is not listed in SOURCE_TYPES leaves every control as it was.
    int index = ArrayUtil.indexOf(SOURCE_TYPES, type);
    if (index < 0) return;
    
    // With the listener attached, this selection fires actionPerformed, which shows the matching
    // card.
    sourceCombo.setSelectedIndex(index);
    
    switch (type) {
    
      case TYPE_FORMULA:
        formulaPanel.setText(data.getString(1));
      break;
      
      case TYPE_ATTRIBUTE:
        attributeList.selectAttribute(
            (AttributeEntry) data.get(2));
        // The data type is set before selectPattern, so the pattern is chosen from the choices for
        // the restored attribute's type.
        attributeFilter.setDataType(attributeList.
              getSelectedAttributeTypeIndex());
        attributeFilter.selectPattern(data.getString(3));
      break;
        
      case TYPE_LOCATION:
        if (app.getTemplate().getTypeModel() == app.getTypeModel()) {
          // Saved paths are restored only while the type model is the same.
          locationPanel.setPaths((LocationPath[]) data.get(4));
        }
        // Runs whether or not the saved paths were restored, using whatever paths the panel holds.
        locationFilter.setDataType(locationPanel.getPathKind());
        locationFilter.selectPattern(data.getString(3));
      break;
      
      case TYPE_NAME:
        // The name filter's data type is not changed here, so the pattern is selected against the
        // type already set.
        nameFilter.selectPattern(data.getString(3));
      break;
      
      case TYPE_FIELD:
        fieldList.setSelectedIndex(data.getInt(5));
      break;
    }//switch-finished.
  }//applySettings().


  @Override
  public void resetSettings() {
    // Position 0 is TYPE_FORMULA, and the selection fires actionPerformed to show its card.
    sourceCombo.setSelectedIndex(0);
    // Every editor is cleared whatever kind was selected, and the model is not touched.
    formulaPanel.setText(null);
    attributeList.clearSelection();
    attributeFilter.reset();
    locationPanel.setPaths((LocationPath[]) null);
    locationFilter.reset();
    nameFilter.reset();
    fieldList.clearSelection();
  }//resetSettings().
  
}//class DataSourcePanel.
