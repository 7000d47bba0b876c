package com.syrenix.ui.style;

import com.syrenix.element.FormulaControl;
import com.syrenix.element.NamedStyle;
import com.syrenix.editor.MainWindow;
import com.syrenix.ui.AccentBorder;
import com.syrenix.ui.StyledLabel;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.ColumnLayout;
import com.syrenix.util.SwingUtils;
import com.syrenix.c.inspector.PropertyRow;
import com.syrenix.c.inspector.RowChangeEvent;
import com.syrenix.model.ValueScope;
import com.syrenix.model.PropertyProvider;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

/**
 * Allows to specify typographic properties of a given element,
 * as well as to select text style for this element.
 *
 * @see ParagraphPanel
 */
public class TextStyleEditor extends StylePanel implements PropertyProvider
{
/*------
	constants
------*/
/**
 * Type-id of the Settings Page handled.
 */
public static final String TYPE_ID = "03101533";

/*------
	attributes
------*/
/**
 * Provider of the attributes inherited from the parent element.
 */
private PropertyProvider inheritedSource;
/**
 * Additional provider of the attributes inherited from the
 * parent element.
 */
private PropertyProvider parentSource;
/**
 * Denotes that the parent font size is fixed at 10 points.
 */
private boolean fixedSize;
/**
 * Shows the sample text for the current style.
 */
private StyledLabel sampleField;
/**
 * Border of the sample field.
 */
private AccentBorder sampleBorder;

/*------
	methods
------*/
/**
 * Creates the new TextStyleEditor instance for the given element.
 * The specified PropertyProvider supplies additional inherited values.
 */
public TextStyleEditor(MainWindow application, FormulaControl element, PropertyProvider parentSource)
{
	// The element's parent is the first source of inherited values, and parentSource is the
	// second. Both are read again on every getValue call.
	super(application);
	inheritedSource = element.getParentContainer();
	this.parentSource = parentSource;
	// Stays null unless property 201326593 is set on the element. In that case the groups 16777216
	// and 38797312 are passed to buildUi as the fourth argument.
	int[] disabled = null;
	if (element.getValueById(201326593) != null)
		disabled = new int[]{ 16777216, 38797312 };
	// Read once, at construction. A later change to the element's property is not seen by this
	// page.
	fixedSize = element.getBoolean(201326596);
	// Passing this as the provider makes getValue below answer the grid's requests for inherited
	// values.
	buildUi(element, this, new int[]{ 33554432, 16777216 }, disabled);
	editor.setColumnWidths(new int[]{ 250, 350, 60 });
	setTabName("Text");
}

/**
 * Creates the new TextStyleEditor instance for the given element.
 * The attributes will be inherited from the provided context element.
 */
public TextStyleEditor(MainWindow application, FormulaControl element)
{
	this(application, element, null);
}

/**
 * Returns the type-id of the Settings Page handled.
 */
public String getDisplayName()
{
	return TYPE_ID;
}

/**
 * Adjusts the percentage-based font size property.
 */
protected void afterLayout()
{
	PropertyRow row;
	// With a fixed parent size the percentage row is locked. getValue then reports it as
	// DEFAULT_VALUE.
	if (fixedSize) {
		row = editor.getVisiblePropertyAt(34668546);
		if (row != null)
			row.setEnabled(false);
	} else if (!editor.getVisiblePropertyAt(34668545).
		isUsingDefault())
	{
		// An explicit absolute size wins: the percentage row goes back to default so getValue
		// recomputes it from the absolute size.
		row = editor.getVisiblePropertyAt(34668546);
		if (row != null)
			row.setUsingDefault(true);
	}
	//update the dependent rows
	refreshButtonStates();
}

/**
 * Creates a context menu.
 */
protected JPopupMenu createPopupMenu()
{
	// Without the base-style row, the style menu items have nothing to act on, so the plain menu
	// is used.
	if (editor.getVisiblePropertyAt(16777216) ==
		null)
		return super.createPopupMenu();  //no base style property
	JPopupMenu menu = new JPopupMenu();
	addResetItem(menu);
	menu.addSeparator();
	addCopyItem(menu);
	addPasteItem(menu);
	menu.addSeparator();

	JMenuItem item = new JMenuItem("Styles...");
	menu.add(item);
	item.setActionCommand("Styles...");
	item.addActionListener(this);

	item = new JMenuItem("Copy to New Style...");
	menu.add(item);
	item.setActionCommand("Copy to New Style...");
	// Tags the item with style class 1, boxed, for the action handler.
	item.putClientProperty(NamedStyle.styleClass, ArrayUtil.toInteger(1));
	item.addActionListener(this);
	item.setEnabled(canCopy());

	return menu;
}

/**
 * Returns the component to be displayed on the right of the properties grid.
 */
protected JComponent createSideComponent()
{
	JPanel panel = new JPanel(new ColumnLayout());
	panel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
	sampleField = new StyledLabel("Sample Text Sample Text");
	panel.add(sampleField);
	sampleBorder = new AccentBorder();
	sampleField.setBorder(BorderFactory.createCompoundBorder(
		sampleBorder,
		BorderFactory.createEmptyBorder(0, 2, 0, 2)));
	JScrollPane scrollPane = new JScrollPane(panel);
	scrollPane.setBorder(SwingUtils.createPanelBorder());
	return scrollPane;
}

/**
 * Updates the sample preview.
 */
protected void onRefreshed()
{
	sampleField.applyStyle(editor);
  	// The border is bound again on every refresh, so it follows the current grid state of property
  	// 37748736.
  	sampleBorder.setColor(editor, 37748736);
	sampleField.revalidate();
	sampleField.repaint();
}

/**
 * PropertyProvider implementation.
 */
public Object getValueById(int id)
{
	Object value = null;

	// pgPage is null when this page has no container or the container has no "03101536" page. The
	// inherited-style lookups below then skip the paragraph style.
	ParagraphPanel pgPage = (getContainer() != null) ?
		 (ParagraphPanel)getContainer().findTab("03101536") : null;

	//process inherit value requests
	switch (id) {
	// An explicit paragraph style (row 50331648) makes the base style inherit the template's
	// global scope. Otherwise the inherited source's value is used. With no paragraph page, only
	// parentSource is asked.
	case 16777216:
		if (pgPage != null) {
			PropertyRow row = pgPage.getEditor().getVisiblePropertyAt(50331648);
			if (row != null && !row.isUsingDefault()) {
				value = application.getTemplate().getGlobalScope();
				break;
			}
			if (inheritedSource != null)
				value = inheritedSource.getValueById(16777216);	
		}
		break;

	// Absolute size derived from an explicit percentage. For example, a parent size of 10 and 150%
	// give 15, which then goes through toFontSize.
	case 34668545:
 	   {
		PropertyRow row = editor.getVisiblePropertyAt(34668546);
		if (row != null && !row.isUsingDefault()) {
			float percent = row.getFloat();  //percentage of parent's font size
			float parentSize = fixedSize ? 10f : application.getTemplate().getFloatAttribute();  //parent's font size
			float fontSize = parentSize * percent/100f;
			value = new Float(ArrayUtil.roundSize(fontSize));
		}
 	   }
		break;

	// Percentage derived from the absolute size. For example, 12 against a parent size of 10 gives
	// 120, which then goes through toPercent. Float division by a zero parent size yields Infinity
	// or NaN, not an exception.
	case 34668546:
		if (fixedSize) {
			value = ArrayUtil.DEFAULT_PERCENT;
			break;
		}
		float fontSize = editor.getFloat(34668545);
		float parentSize = fixedSize ? 10f : application.getTemplate().getFloatAttribute();  //parent's font size
		float percent = fontSize/parentSize * 100f;
		value = new Float(ArrayUtil.round(percent));
		break;

	// These two rows have no inherited value at all unless row 38797313 holds 2. The early return
	// also skips parentSource and the style lookups.
	case 38797568:
	case 38797569:
		if (editor.getInt(38797313) != 2)
			return null;
	}

	// parentSource is consulted only when the cases above produced nothing.
	if (value == null && parentSource != null)
		value = parentSource.getValueById(id);

	if (value == null) {
		// Masks the id to its group. Ids in groups 0x01000000 and 0x02500000 get no style-based
		// fallback.
		switch (id & 0x7ff00000) {
		case 16777216:
		case 38797312:
			//do nothing
			break;

		default:
 		   {
			//values of the base text style
			PropertyRow row = editor.getVisiblePropertyAt(16777216);
			if (row != null && !row.isUsingDefault()) {
				NamedStyle namedStyle = (NamedStyle)row.getEffectiveValue();
				if (namedStyle.isVisibleWithParent(id)) {
					value = namedStyle.getValueById(id);
					break;
				}
			}
			if (pgPage != null) {
				//values of the paragraph style
				row = pgPage.getEditor().getVisiblePropertyAt(50331648);
				if (row != null && !row.isUsingDefault()) {
					NamedStyle namedStyle = (NamedStyle)row.getEffectiveValue();
					if (namedStyle.isVisibleWithParent(id)) {
						value = namedStyle.getValueById(id);
						break;
					}
				}
			}

			//local settings not found - try to get the inherited value
			ValueScope parentAttr = editor.getPropertyCollection().getParentContainer();
			if (parentAttr != null)
				value = parentAttr.getValueById(id);
 		   }
		}
	}
	return value;
}

/**
 * Handles the property change events.
 */
public void onChanged(RowChangeEvent event)
{
	super.onChanged(event);
	PropertyRow row;
	switch (event.getIndex()) {
	// A base-style change reloads the whole view through the superclass, so refreshButtonStates is
	// not run here. The return also skips onRefreshed.
	case 16777216:
		super.refreshView();
		return;

	// The size and percentage rows are kept exclusive. Setting one explicitly resets the other to
	// default, so getValue derives it from the one that was set.
	case 34668545:
		row = editor.getVisiblePropertyAt(34668546);
		if (row != null) {
			if (!editor.getVisiblePropertyAt(34668545).isUsingDefault()) {
				//force '%' to be recalculated on refresh
				row.setUsingDefault(true);
			}
			row.notifyChanged();
		}
		break;

	case 34668546:
		row = editor.getVisiblePropertyAt(34668545);
		if (!editor.getVisiblePropertyAt(34668546).isUsingDefault()) {
			//force the font size to be recalculated on refresh
			row.setUsingDefault(true);
		}
		row.notifyChanged();
		break;

	// Outside mode 2, rows 38797568 and 38797569 are reset to default, matching getValue's null
	// for them. The return skips onRefreshed.
	case 38797313:
		if (editor.getInt(38797313) != 2) {
			editor.getVisiblePropertyAt(38797568).
				setUsingDefault(true);
			editor.getVisiblePropertyAt(38797569).
				setUsingDefault(true);
		}
		//update the dependent rows
		refreshButtonStates();
		return;

	default:
		break;
	}
	onRefreshed();
}

/**
 * Handles the custom TemplateEditor events.
 */
protected void onEvent(String event, Object data, Object extra)
{
	// Event names are compared by reference, so senders must pass these same string literals.
	if (event == "par_style")
		refreshView();
	else if (event == "styles") {
		editor.stopEditing();
		editor.resolveStyle(editor.getVisiblePropertyAt(16777216));
		editor.refresh();
	}
}

/**
 * Updates the expandable state of the rows depending on property 38797313.
 */
private void refreshButtonStates()
{
	// Row 38797569 is assumed to exist whenever row 38797568 does.
	PropertyRow row = editor.getVisiblePropertyAt(38797568);
	if (row != null) {
		boolean enabled = editor.getInt(38797313) == 2;
		row.setExpandable(enabled);
		editor.getVisiblePropertyAt(38797569).
			setExpandable(enabled);
		editor.refresh();
	}
}

/**
 * Updates dependent components.
 */
public void refreshView()
{
	// Button states are updated before the superclass refresh.
	refreshButtonStates();
	super.refreshView();
}

}
