/*
 * A modal Swing dialog that lists a template's parameters in a property table, shows HTML details
 * for the selected one, and writes the edited values back to the parameters when OK is pressed.
 * Every constructor funnels into init, which builds the table model from the ParamList, compiles
 * each parameter's query, default and enable expressions, computes the initial enabled states, and
 * then lays out the table, the detail pane and the buttons. Enabled states are cached per
 * parameter index in valueStates and queryStates. They are computed lazily by valueState and
 * queryState, which walk up the parent chain through resolveSource, and refreshStates clears and
 * recomputes them after each row change or reset. All expressions run through one shared evaluator
 * from getQueryContext, whose ParamContext reads values from the table once it exists and from the
 * parameters before that.
 */
package com.syrenix.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.Formatter;
import com.syrenix.api.dsm.DSM;
import com.syrenix.api.dsm.DSMType;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryEvaluator;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.api.template.Template;
import com.syrenix.api.template.TemplateOptions;
import com.syrenix.api.template.TemplateParamContext;
import com.syrenix.api.util.LinkOpener;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.ButtonFactory;
import com.syrenix.util.DocumentEngine;
import com.syrenix.util.LengthUnit;
import com.syrenix.util.Messages;
import com.syrenix.util.SwingUtils;
import com.syrenix.c.inspector.Inspectable;
import com.syrenix.c.inspector.PropertyInspector;
import com.syrenix.c.inspector.PropertyRow;
import com.syrenix.c.inspector.RowChangeEvent;
import com.syrenix.model.Attribute;
import com.syrenix.model.AttributeDef;
import com.syrenix.model.Option;
import com.syrenix.model.PropertyProvider;
import com.syrenix.model.Registry;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.WindowConstants;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * Template parameter dialog.
 *
 */
public class ParamDialog extends JDialog implements ActionListener, MouseListener,
	HyperlinkListener, Inspectable, PropertyProvider {

    /**
     * Creates a parameter dialog.
     *
     * @param owner owning dialog.
     * @param title dialog title.
     * @param params compiled parameters to be displayed in this dialog.
     */

    public ParamDialog(Dialog owner, String title, ParamList params)
	    throws SyreNixException {

	// The third argument makes the dialog modal, so setVisible(true) blocks until dispose. This
	// constructor passes no DSM, so ParamContext.getDataSource returns null.
	super(owner, title, true);
	init(params, null);
    }

    /**
     * Creates a parameter dialog.
     *
     * @param owner owning frame.
     * @param title dialog title.
     * @param params compiled parameters.
     */

    public ParamDialog(Frame owner, String title, ParamList params)
	    throws SyreNixException {

	// Same as the Dialog-owned constructor but with a Frame owner; the dialog is modal and has no
	// DSM for getDataSource.
	super(owner, title, true);
	init(params, null);
    }

    /**
     * Creates a parameter dialog.
     *
     * @param owner owning frame.
     * @param title dialog title.
     * @param params compiled parameters.
     * @param dsm DSM for querying template parameters.
     */

    public ParamDialog(Frame owner, String title, ParamList params, DSM dsm)
	    throws SyreNixException {

	// The DSM given here is only handed out by ParamContext.getDataSource. The expression compiler
	// itself is created from the template's own DSM in getQueryContext.
	super(owner, title, true);
	init(params, dsm);
    }

    /**
     * Initializes this dialog.
     *
     * @param params compiled parameters.
     * @param dsm DSM for querying parameters.
     */

    private void init(ParamList params, DSM dsm) throws SyreNixException {
	// The parameter count is read once and sizes every state array in initQueries, so the list
	// must not grow while the dialog is open.
	paramList = params;
	paramCount = paramList.size();
	template = paramList.getOwner();

	// These four texts start from the template and may later be replaced by setHeaderInfo.
	// buildDetailText calls length() on the prefix, label and footer texts, so those three must
	// not be null.
	headerText = template.getTypeName();
	prefixText = template.getProductName();
	labelText = template.getProductVersion();
	footerText = template.getProductBuild();
	this.dsm = dsm;

	// environment must be set before createParamScroll, because the ParamTable constructor reads
	// it. The link opener and error handler are cached for hyperlinks and error prompts.
	environment = template.environment;
	browser = environment.getListener();
	errorHandler = environment.getFormatter();

	JPanel contentPanel = new JPanel(new BorderLayout());
	contentPanel.setBorder(BorderFactory.createEmptyBorder(3, 1, 1, 1));

	// The parameter scroll must be created first. createDetailScroll reads table.getTextColor(),
	// and the split ratio and window size below read table metrics.
	JScrollPane paramScroll = createParamScroll();
	JComponent detailScroll = createDetailScroll(contentPanel.getBackground());

	// This shows the template-level text with no parameter selected. It is queued through
	// invokeLater, so it renders after init has finished.
	showDetails(null, false, false);

	JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
	    paramScroll, detailScroll);
	splitPane.setBorder(null);

	// The split ratio grows with the number of categories: for example 4 gives 0.55, 8 gives 0.65,
	// 12 gives 0.75 and 20 gives 0.8.
	int categoryCount = table.getCategoryCount();
	double ratio = categoryCount <= 6 ? 0.55D :
	    categoryCount <= 10 ? 0.65D :
	        categoryCount <= 15 ? 0.75D : 0.8D;
	SwingUtils.setSplitRatio(splitPane, ratio, 1.0D);

	contentPanel.add(splitPane, BorderLayout.CENTER);

	Container container = getContentPane();
	container.setLayout(new BorderLayout());
	container.add(contentPanel, BorderLayout.CENTER);
	container.add(createButtonPanel(), BorderLayout.SOUTH);

	// Closing the window only disposes the dialog, which leaves confirmed false, the same as
	// Cancel.
	setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

	SwingUtils.installDefaultKeys(getContentPane());
	SwingUtils.prepareRootPane(this);

	// Set dialog bounds.
	//
	pack();
	// Height is 250 plus rowHeight times (categories − 3·visible/4), using integer division after
	// the multiply. For example, 10 categories, 8 visible rows and a row height of 20 give 250 +
	// (10 − 6)·20 = 330, which the clamp below raises to 400.
	int preferredHeight = 250 +
	    (table.getCategoryCount() - 3 * table.getVisibleCount() / 4) *
		table.getRowHeight();

	// The height is clamped to the range 400 to 700 pixels.
	if (preferredHeight < 400)
	    preferredHeight = 400;
	if (preferredHeight > 700)
	    preferredHeight = 700;
	// The extra 30 pixels make room for the default column. Because the minimum size equals the
	// preferred size, fitWindowSize cannot make the window smaller than this.
	int preferredWidth = table.hasDefaultColumn() ? 510 : 480;
	int minWidth = preferredWidth;
	int minHeight = preferredHeight;
	SwingUtils.fitWindowSize(this, preferredWidth, preferredHeight,
		minWidth, minHeight);
	SwingUtils.centerWindow(this);

	environment.showMessages(this, false, true);
    }

    /**
     * Updates this dialog's header and footer.
     */

    public void setHeaderInfo(String headerText, String prefixText, 
	    String labelText, String footerText) {
	
	// Any of the last three texts being null would fail in buildDetailText, which calls length()
	// on them.
	this.headerText = headerText;
	this.prefixText = prefixText;
	this.labelText = labelText;
	this.footerText = footerText;

	// Redraws the template-level view with the new texts. This switches the pane away from a
	// parameter's details even if a row is selected.
	showDetails(null, false, false);
    }

    /**
     * Creates scrollable table attached to listed parameters.
     */

    private JScrollPane createParamScroll() throws SyreNixException {
	// buildTableModel runs as a constructor argument, before table is assigned. All state
	// evaluation inside it therefore sees table == null, and ParamContext.getValue reads the
	// parameters' own values. The subclass allows a popup on every row and routes menu creation to
	// the dialog, so all menu items end up in actionPerformed.
	table = new ParamTable(buildTableModel(), this) {
	    protected boolean isPopupAllowed(PropertyRow property) {
		return true;
	    }

	    protected JPopupMenu createPopupMenu(PropertyRow property) {
		return ParamDialog.this.createPopupMenu(property);
	    }
	};
	// This needs both the table (for row lookup) and valueStates, which refreshStates already
	// filled inside buildTableModel.
	syncCheckboxes();

	// Add listeners.
	//
	table.addListener(this);
	// Clicks on the header, on the scroll pane's empty area and on the detail pane all reach
	// mousePressed/mouseReleased, which show the menu built without a property.
	table.getTableHeader().addMouseListener(this);
	table.setPopupVisible(true);

	// Set column widths.
	//
	if (table.hasDefaultColumn())
	    table.setColumnWidths(new int[] {400, 400, 75});
	else
	    table.setColumnWidths(new int[] {350, 400});

	// The listener on the scroll pane catches popup clicks below the last row, where no property
	// exists.
	JScrollPane scrollPane = new JScrollPane(table);
	scrollPane.addMouseListener(this);
	return scrollPane;
    }

    /**
     * Creates generic list of properties.
     */

    private Registry buildTableModel() throws SyreNixException {
	// Builds a fresh registry. Visible parameters become options; enabled parameters with type
	// code 0 become bindings instead.
	tableModel = new Registry();

	boolean owned;
	int selIndex, i;
	// Hidden parameters get no row and no binding, so applyChanges never touches them.
	for (i = 0; i < paramCount; ++i) {
	    TemplateParameter param = paramList.get(i);
	    if (param.isHidden()) {
		continue;
	    }
	    // param.index is used both as the option id and as the slot in the state arrays sized
	    // paramCount + 1, so it must lie between 0 and paramCount.
	    int paramIndex = param.index;
	    String paramName = param.getDisplayName();
	    int flags = param.getFlags();
	    boolean array = param.isArray();
	    Option option;
	    boolean b;
	    // Type code 0 creates no option, code 5 builds an enum option from the parameter's values,
	    // and any code not listed falls back to the same option kind as code 2.
	    switch (param.getTypeCode()) {
	    case 0:
		option = null;
		break;

	    case 1:
		option = new Option(paramIndex, paramName, 5, array);
		break;

	    case 2:
		option = new Option(paramIndex, paramName, 1, array);
		// For type 2, parameter flag bits 1, 2 and 4 are copied one to one onto option flags
		// 32768, 65536 and 262144.
		b = (flags & 1) != 0;
		option.setFlag(32768, b);
		b = (flags & 2) != 0;
		option.setFlag(65536, b);
		b = (flags & 4) != 0;
		option.setFlag(262144, b);
		break;

	    case 3:
		option = new Option(paramIndex, paramName, 3, array);
		break;

	    case 4:
		option = new Option(paramIndex, paramName, 4, array);
		break;

	    case 5:
		option =  new Option(paramIndex, paramName,
		    param.getEnumValues(), array);

		// The optional enum values, when present, are attached as an extra kind-5 spec on top of
		// the fixed enum values.
		String[] values = param.getOptionalEnumValues();
		if (values != null) {
		    option.applySpec(new AttributeDef(5, values));
		}
		break;

	    case 6:
		option = new Option(paramIndex, paramName, 2, array);
		break;

	    default:
		option = new Option(paramIndex, paramName, 1, array);
		break;
	    }

	    // Only enabled parameters are switched on in the table and given their selected index. A
	    // binding skips all the option setup below, so it carries just its style flags and
	    // selected index.
	    if (param.isEnabled()) {
		// Parameters without an option are stored as bindings.
		//
		if (option == null) {
		    Attribute attribute = new Attribute(paramIndex, paramName);
		    attribute.setMode(param.getStyleFlags());
		    attribute.setState(param.getSelectedIndex());
		    tableModel.addBinding(attribute);
		    continue;
		}
		option.setEnabled(true);
		option.setState(param.getSelectedIndex());
	    }
	    // Array options receive the list delimiters. Flag bit 8 is copied to option flag 1048576
	    // and bit 0x10 to option flag 4194304. The same bits are read again in
	    // ParamContext.getValue (bit 8 turns an empty list into null) and in buildDetailText (bit
	    // 0x10 shows escaped delimiters).
	    if (array) {
		option.setSeparators(param.getListDelimiters());
		b = (flags & 8) != 0;
		option.setFlag(1048576, b);
		b = (flags & 0x10) != 0;
		option.setFlag(4194304, b);
	    }
	    else {
		// Non-array types 2, 3 and 4 get their cached values as a kind-4 spec, but only when at
		// least one cached value exists.
		switch (param.getTypeCode()) {
		case 2:
		case 3:
		case 4:
		    Object[] values = param.getCachedValues();
		    if (values.length > 0) {
			option.applySpec(new AttributeDef(4, values));
		    }
		}
	    }

	    // Set property value state.
	    //

	    owned = false;
	    // A parameter counts as owned when its passState is 1 or it is fixed. Owned options get
	    // flag 16 and never receive the current value; other options get the current value only if
	    // one is set.
	    if (param.passState == 1) {
		owned = true;
	    }
	    else if (param.isFixed()) {
		owned = true;

	    }
	    if (owned) {
		option.setFlag(16, true);
	    }
	    else {
		if (param.isValueSet()) {
		    // Convert the current value to the option's type.
		    //
		    Object value = param.getCurrentValue();
		    // The raw parameter value is converted to the option's own type before it is stored,
		    // so the table never holds a value of the wrong type.
		    value = option.coerceValue(value);
		    option.setStoredValue(value);
		}
	    }
	    // Default expressions are compiled here so syntax errors surface when the dialog opens. A
	    // choice of 0 rethrows and aborts construction, 2 sets suppressErrors so no further
	    // prompts appear, and any other choice continues with the expression left as it is.
	    if (param.hasDefaultExpression()) {
		// Check expression syntax.
		//
		try {
		    param.compileDefaultExpression(getQueryContext(param));
		} catch (FlexQueryException e) {
		    if (! suppressErrors) {
			StringBuffer sb = new StringBuffer();
			sb.append(errorHandler.buildReport(null, e));
			selIndex = errorHandler.askIgnoreOrCancel(getOwner(),
			    sb.toString(), getTitle());
			switch (selIndex) {
			case 0:
			    throw e;
			case 2:
			    suppressErrors = true;
			default:
			}
		    }
		}
	    }
	    // The option gets flag 64 only when compileEnableCondition returns true without throwing.
	    // On a compile error b stays false, and errors are handled the same way as for default
	    // expressions.
	    if (param.hasEnableCondition()) {
		// Check expression syntax.
		//
		b = false;
		try {
		    b = param.compileEnableCondition(getQueryContext(param));
		} catch (FlexQueryException e) {
		    if (! suppressErrors) {
			StringBuffer sb = new StringBuffer();
			sb.append(errorHandler.buildReport(null, e));
			selIndex = errorHandler.askIgnoreOrCancel(getOwner(),
			    sb.toString(), getTitle());
			switch (selIndex) {
			case 0:
			    throw e;
			case 2:
			    suppressErrors = true;
			default:
			}
		    }
		}
		if (b)
		    option.setFlag(64, true);
	    }
	    // Style flags are applied last, after every other flag has been set on the option.
	    option.setMode(param.getStyleFlags());

	    tableModel.addItem(option);
	}

	// initQueries must run before refreshStates, because it allocates the state arrays that
	// refreshStates indexes. The owner window is the parent of error prompts because the dialog is
	// not shown yet.
	initQueries();
	refreshStates(getOwner());

	return tableModel;
    }

    /**
     * Applies changes to template parameters.
     */

    private void applyChanges() {
	int selIndex;
	for (Option option : (Collection<Option>) tableModel.getItems()) {
	    // Each option's name must resolve to a parameter in paramList; the result is cast and used
	    // directly.
	    TemplateParameter param = (TemplateParameter)paramList.getParam(
		option.getName());
	    // Only options holding a stored value are written back. A value the parameter rejects is
	    // dropped silently and the parameter is cleared, the same as for an option without one.
	    if (option.hasStoredValue()) {
		try {
		    param.setValue(option.getStoredValue());
		    continue;
		} catch (Exception e) {
		}
	    }
	    param.clearValue();
	}

	// A binding is written back only when its state differs from the parameter's selected index.
	// For example, state 2 against a selected index of 1 calls setSelectedIndex(2) and sets
	// modified.
	for (Attribute attribute : (Collection<Attribute>) tableModel.getBindings()) {
	    selIndex = attribute.getState();

	    TemplateParameter param = (TemplateParameter)paramList.getParam(
		attribute.getName());
	    if (selIndex != param.getSelectedIndex()) {
		param.setSelectedIndex(selIndex);
		modified = true;
	    }
	}
    }

    /**
     * Evaluates enabled states of template properties.
     */

    private void refreshStates(Component component) throws SyreNixException {
	// The first pass marks every compiled default as pending (state 1) and resets cached states to
	// UNSET, except entries that are FIXED. Query states are reset only for enabled parameters.
	int i;
	for (i = 0; i < paramCount; ++i) {
	    TemplateParameter param = paramList.get(i);
	    if (param.hasCompiledDefault()) {
		param.setDefaultState(1);
	    }
	    int paramIndex = param.index;
	    if (valueStates[paramIndex] != STATE_FIXED)
		valueStates[paramIndex] = STATE_UNSET;
	    if (param.isEnabled()) {
		if (queryStates[paramIndex] != STATE_FIXED)
		    queryStates[paramIndex] = STATE_UNSET;
	    }
	}
	byte state;
	// The second pass recomputes the value state of each visible parameter. valueState may recurse
	// into ancestors through queryState, filling their cache entries too.
	for (i = 0; i < paramCount; ++i) {
	    TemplateParameter param = paramList.get(i);
	    if (param.isHidden()) {
		continue;
	    }
	    int paramIndex = param.index;
	    state = valueStates[paramIndex];
	    if (state == STATE_UNSET) {
		try {
		    state = valueState(param);
		} catch (SyreNixException e) {
		    // Invalid enable condition.
		    //
		    state = STATE_ERROR;
		    // A choice of 0 rethrows to the caller, 2 sets suppressErrors, and any other choice
		    // keeps the ERROR state and goes on.
		    if (! suppressErrors) {
			switch (errorHandler.askIgnoreForError(
				component, e, getTitle())) {
			case 0:
			    throw e;
			case 2:
			    suppressErrors = true;
			default:
			}
		    }
		}
	    }
	    // Defaults are evaluated only for parameters with a compiled default that is still
	    // pending. A failure sets the default state to 0, so ParamContext.getValue falls back to
	    // the plain default value.
	    if (! param.hasCompiledDefault())
		continue;
	    if (param.getDefaultState() == 1) {
		try {
		    param.evaluateDefaultExpression(getQueryContext(param));
		} catch (SyreNixException e) {
		    // When the enable state already failed for this parameter, its default-expression
		    // error is not prompted again.
		    if (state != STATE_ERROR) {
			if (! suppressErrors) {
			    switch (errorHandler.askIgnoreForError(
				    component, e, getTitle())) {
			    case 0:
				throw e;
			    case 2:
				suppressErrors = true;
			    default:
			    }
			}
		    }
		    param.setDefaultState(0);
		}
	    }
	}
    }

    /**
     * Synchronizes enabled state of table properties with the cached
     * parameter states.
     */

    private void syncCheckboxes() {
	// Each visible row whose state is not FIXED is enabled only when the state is CHECKED. The row
	// is toggled only when it differs, and rows with a FIXED state keep their current enabled
	// flag.
	int paramIndex;
	for (int i = 0; i < paramCount; ++i) {
	    TemplateParameter param = paramList.get(i);
	    if (param.isHidden())
		continue;
	    paramIndex = param.index;
	    byte state = valueStates[paramIndex];
	    if (state != STATE_FIXED) {
		// The row is looked up by parameter index; null means the parameter has no visible row.
		PropertyRow property = table.getVisiblePropertyAt(paramIndex);
		if (property != null) {
		    boolean enabled = state == STATE_CHECKED;
		    if (property.isEnabled() != enabled)
			property.setEnabled(! property.isEnabled());
		}
	    }
	}
    }

    /**
     * Retrieves stored column value.
     */

    public Object getValueById(int column) {
	// The column id is 1-based: column 1 returns the default value of the first parameter in the
	// list.
	return paramList.get(column - 1).getDefaultValue();
    }

    /**
     * Recalculates enabled states of template properties depending on
     * queries associated with them.
     */

    public void onChanged(RowChangeEvent event) {
	byte canSelect;
	int paramIndex;
	boolean changeMode;

	try {
	    // The dialog itself is the parent of error prompts here. If a prompt choice rethrows, the
	    // dialog is disposed.
	    refreshStates(this);
	} catch (SyreNixException e) {
	    dispose();
	}

	// A row whose enabled flag flips is toggled, notified and then skipped. Otherwise, a row still
	// showing a computed default is notified so it redraws with the re-evaluated value.
	for (int i = 0; i < paramCount; ++i) {
	    TemplateParameter param = paramList.get(i);
	    if (param.isHidden()) {
		continue;
	    }
	    PropertyRow property = null;
	    paramIndex = param.index;
	    canSelect = valueStates[paramIndex];
	    if (canSelect != STATE_FIXED) {
		property = table.getVisiblePropertyAt(paramIndex);
		if (property != null) {
		    // Change property edit mode.
		    //

		    changeMode = canSelect == STATE_CHECKED;
		    if (property.isEnabled() != changeMode) {
			property.setEnabled(! property.isEnabled());
			property.notifyChanged();
			continue;
		    }
		}
	    }
	    // The row fetched above is reused when available; it is looked up only when the state was
	    // FIXED.
	    if (param.hasCompiledDefault()) {
		if (property == null)
		    property = table.getVisiblePropertyAt(paramIndex);
		if (property != null && property.isUsingDefault()) {
		    property.notifyChanged();
		}
	    }
	}
    }

    /**
     * Marks as dirty if at least one property value was modified.
     */

    public void onModified(RowChangeEvent event) {
	// Any row edit marks the dialog as modified. applyChanges also sets this flag when it writes a
	// changed binding.
	modified = true;
    }

    /**
     * Displays parameter help text.
     */

    public void onSelected(RowChangeEvent event) {
	// The event's key name is resolved back to its parameter, and that parameter's details replace
	// the pane, without the expanded text and without focus.
	showDetails((TemplateParameter)paramList.getParam(event.getKeyName()),
		false, false);
    }

    /**
     * Switches to editing selected parameter value.
     *
     * @param param compiled parameter.
     */

    public void resetParam(TemplateParameter param) {
	// The row is found by display name and its editor is focused. Nothing happens when no row has
	// that name.
	String paramName = param.getDisplayName();
	PropertyRow property = table.getPropertyByName(paramName);
	if (property != null)
	    property.focusEditor();
    }

    /**
     * Returns parameter selected in table.
     */

    public TemplateParameter getSelectedParam() {
	// Returns null when no row is selected, which actionPerformed passes on to showDetails as the
	// template-level view.
	PropertyRow property = table.getSelectedProperty();
	return property != null ?
	    (TemplateParameter)paramList.getParam(property.getName()) : null;
    }

    /**
     * Creates the state caches and compiles the queries of enabled
     * parameters.
     */

    private void initQueries() throws SyreNixException {
	int paramIndex;
	FlexQuery query;

	// The arrays hold paramCount + 1 slots, so indexes from 0 through paramCount fit.
	int size = paramCount + 1;
	valueStates = new byte[size];
	paramsByIndex = new TemplateParameter[size];
	queryStates = new byte[size];
	queries =  new FlexQuery[size];
	for (int i = 0; i < paramCount; ++i) {
	    TemplateParameter param = paramList.get(i);
	    paramIndex = param.index;
	    // Each slot first points to its own parameter. resolveSource treats that self-reference as
	    // "not yet resolved".
	    paramsByIndex[paramIndex] = param;

	    if (! param.isEnabled()) {
		continue;
	    }
	    // The boolean query comes from the parameter's help text. Disabled parameters and
	    // parameters with empty text keep a null query, which queryState treats as FIXED.
	    String expr = param.getHelpText();
	    if (! Messages.hasText(expr)) {
		continue;
	    }
	    try {
		query = getQueryContext(param).compile(expr, 
		    FlexQueryTypes.BOOLEAN_CLASS);
		queries[paramIndex] = query;
	    } catch (FlexQueryException e) {
		if (! suppressErrors) {
		    StringBuffer sb = new StringBuffer();
		    // The parameter's name is put into the exception context before the report, so the
		    // prompt says which parameter failed to compile.
		    e.context = Messages.format(messages[37], 
			param.getDisplayName());
		    sb.append(errorHandler.buildReport(null, e));
		    int selIndex = errorHandler.askIgnoreOrCancel(getOwner(),
			sb.toString(), getTitle());
		    switch (selIndex) {
		    case 0:
			throw e;
		    case 2:
			suppressErrors = true;
		    default:
		    }
		}
	    }
	}
    }

    /**
     * Finds display (source) parameter for specified template parameter.
     *
     * @param param current parameter.
     */

    private TemplateParameter resolveSource(TemplateParameter param) {
	// Finds the nearest ancestor that has a compiled enable condition or a query, or null if none
	// exists. For example, C with parent B (neither condition nor query) and grandparent A (has a
	// query) resolves to A, and the recursive call also caches A for B. The result is stored, so
	// later calls return it directly, including a cached null.
	int paramIndex = param.index;
	TemplateParameter source = paramsByIndex[paramIndex];
	if (source == param) {
	    source = paramList.getParent(param);
	    if (source != null) {
		// Skip a parent parameter that has neither a compiled enable
		// condition nor a query.
		//
		int sourceIndex = source.index;
		// This relies on queries already being filled by initQueries; called earlier, every parent
		// would look empty and be skipped.
		if (! source.isEnableConditionCompiled() &&
			queries[sourceIndex] == null) {
		    source = resolveSource(source);
		}
	    }
	    paramsByIndex[paramIndex] = source;
	}
	return source;
    }

    /**
     * Evaluates the query state of specified parameter.
     *
     * @param param current parameter.
     *
     * @return one of the STATE_ constants.
     */

    private byte queryState(TemplateParameter param)
	    throws SyreNixException {

	// Computes the state once per refresh. It starts from the parameter's own value state; if that
	// is not ERROR, the query decides: true gives CHECKED and false gives ERROR. With no query the
	// state becomes FIXED, even after a CHECKED value state.
	int paramIndex = param.index;
	byte state = queryStates[paramIndex];
	if (state == STATE_UNSET) {
	    state = valueState(param);
	    if (state != STATE_ERROR) {
		FlexQuery query = queries[paramIndex];
		if (query != null) {
		    try {
			state = getQueryContext(param).evaluateBoolean(query) ?
			    STATE_CHECKED : STATE_ERROR;
		    } catch (FlexQueryException e) {
			// On a failure ERROR is cached before rethrowing, so the query is not evaluated again
			// until the next refresh.
			queryStates[paramIndex] = STATE_ERROR;
			e.context = Messages.format(messages[38],
			    param.getDisplayName());
			throw e;
		    }
		}
		else
		    state = STATE_FIXED;
	    }
	    queryStates[paramIndex] = state;
	}
	return state;
    }

    /**
     * Verifies enable condition for specified parameter.
     *
     * @param param current parameter.
     *
     * @return one of the STATE_ constants.
     */

    private byte valueState(TemplateParameter param)
	    throws SyreNixException {

	// The source's query state is inherited first; with no source it starts as FIXED. If that is
	// not ERROR, the parameter's own compiled condition overrides it, true giving CHECKED and
	// false giving ERROR. For example, a source state of ERROR yields ERROR without evaluating the
	// parameter's own condition.
	int paramIndex = param.index;
	byte state = valueStates[paramIndex];
	if (state == STATE_UNSET) {
	    // Check source parameter enabled condition, if any.
	    //

	    TemplateParameter source = resolveSource(param);
	    // valueState and queryState call each other up the parent chain, which ends only where
	    // resolveSource returns null.
	    state = source != null ? queryState(source) : STATE_FIXED;

	    // Evaluate the parameter's own condition.
	    //

	    if (state != STATE_ERROR &&
		    param.isEnableConditionCompiled()) {
		try {
		    state = param.evaluateEnableCondition(getQueryContext(param)) ?
			STATE_CHECKED : STATE_ERROR;
		} catch (FlexQueryException e) {
		    valueStates[paramIndex] = STATE_ERROR;
		    throw e;
		}
	    }
	    valueStates[paramIndex] = state;
	}
	return state;
    }

    /**
     * One evaluator is created on first use from the template's DSM. A single ParamContext is
     * attached as context, parameter context and variable source. Each call rebinds the current
     * parameter, so the returned evaluator refers to that parameter only until the next call.
     */
    public FlexQueryEvaluator getQueryContext(TemplateParameter param) {
	if (queryContext == null) {
	    queryContext = template.getDsm().createCompiler(
		TemplateParamContext.CLASS);
	    ParamContext context = new ParamContext();
	    queryContext.attachContext(context);
	    queryContext.attachParamContext(context);
	    queryContext.attachVariables(context);
	}
	((ParamContext)queryContext.getContext()).setCurrentParam(param);
	return queryContext;
    }

    /**
     * Creates scrollable panel used for displaying parameter details.
     */

    private JComponent createDetailScroll(Color backColor) {
	// The background color is converted to an HTML color string, which every detail row receives
	// as a formatting argument.
	colorStyle = SwingUtils.toHtmlColor(SwingUtils.toRgbValue(backColor));

	detailPane = new JEditorPane();
	// The content type is set before any text is loaded, so SwingUtils.setHtml renders into an
	// editor of that type.
	detailPane.setContentType(messages[6]);
	detailPane.setEditable(false);
	detailPane.setBackground(backColor);
	detailPane.setMargin(new Insets(3, 3, 3, 3));
	detailPane.addHyperlinkListener(this);
	// The mouse listener gives the detail pane the same no-property popup as the table's empty
	// area.
	detailPane.addMouseListener(this);

	detailTitle = new JLabel(messages[5], JLabel.CENTER);
	SwingUtils.styleLabel(detailTitle);
	// This reads the table, so createParamScroll must already have run.
	detailTitle.setForeground(table.getTextColor());
	detailTitle.addMouseListener(this);

	JScrollPane detailScroll = new JScrollPane(detailPane);
	SwingUtils.attachHeader(detailScroll, detailTitle);

	// Set panel borders.
	//

	Color darkColor = MetalLookAndFeel.getControlDarkShadow();
	Color lightColor = MetalLookAndFeel.getControlHighlight();
	detailTitle.setBorder(SwingUtils.createBorder(
	    lightColor, lightColor, darkColor, null));
	detailScroll.setBorder(SwingUtils.combineBorders(
	    SwingUtils.createBorder(null, null, lightColor, lightColor),
	    SwingUtils.createBorder(null, darkColor, darkColor,
	    darkColor)));

	// Add pseudo-corner.
	//
	JPanel upperRight = new JPanel();
	// A bordered panel fills the scroll pane's upper-right corner next to the header, so the
	// border continues above the scrollbar.
	upperRight.setBorder(SwingUtils.createBorder(null,
	    darkColor, null, null));
	detailScroll.setCorner(ScrollPaneConstants.UPPER_RIGHT_CORNER,
	    upperRight);
	return detailScroll;
    }

    /**
     * Displays parameter details.
     *
     * @param param template parameter
     */

    private void showDetails(final TemplateParameter param,
	    final boolean details, final boolean focusable) {
	// Building and setting the text is deferred to the event queue. The header fields and the
	// selection are read when the task runs, not when it is queued.
	EventQueue.invokeLater(new Runnable() {
	    public void run() {
		SwingUtils.setHtml(detailPane,
		    buildDetailText(param, details), template.getUrl(), focusable);
	    }
	});
    }

    /**
     * Constructs details.
     *
     * @param param template parameter
     */

    private String buildDetailText(TemplateParameter param, boolean details) {
	// detailText collects the output. sb is a scratch buffer reset with setLength(0) before each
	// use, because appendSeparator relies on it starting empty.
	StringBuffer detailText = new StringBuffer();
	int len;

	StringBuffer sb = new StringBuffer();
	if (param == null) {
	    // Prepend invocation message if permitted.
	    //
	    if (! template.isDsmBacked()) {
		// The invocation note appears only for templates that are not DSM-backed and have match
		// mode 0 or 1.
		int matchMode = template.getMatchMode();
		if (matchMode == 0 || matchMode == 1) {
		    sb.setLength(0);
		    sb.append(template.describeSingle(null, true));

		    if (details) {
			sb.append(' ');
			sb.append(template.describeDetails(null, true));
		    }
		    else {
			// The link id is built once from hashCode and kept in detailLink. hyperlinkUpdate
			// compares clicked hrefs to it and redraws this view with details set to true.
			if (detailLink == null) {
			    detailLink = Messages.format(
				messages[8], String.valueOf(hashCode()));
			}
			Messages.appendFormat(sb, messages[9], detailLink);
		    }
		    Messages.appendFormat(detailText, messages[7],
			template.getDiagnosticHeader(), sb.toString());
		}
	    }
	    detailText.append(headerText);
	    detailTitle.setText(messages[5]);
	}
	else {
	    // Display detailed property description.
	    //

	    if (param.getTypeCode() == 0) {
		// Type code 0 parameters, which are bindings, show only a name row under their own title.
		detailTitle.setText(messages[3]);
		detailText.append(messages[12]);
		Messages.appendFormat(detailText, messages[13],
		    messages[15], param.getDisplayName(), colorStyle);
	    }
	    else {
		// The title message index depends on whether the parameter is enabled: 4 when it is, 2
		// when it is not.
		detailTitle.setText(messages[param.isEnabled() ? 4 : 2]);

		if (param.passState == 1) {
		    // For passState 1, a note is built from the decorated short version and the first
		    // requirement, so getRequirements() must hold at least one entry.
		    String version = TemplateImpl.decorate(
			template.getShortVersionLabel(), true);
		    sb.setLength(0);
		    Messages.appendFormat(sb, messages[10], version);
		    sb.append(' ');
		    environment.appendMessage(sb,
			template.getRequirements()[0],
			true);
		    Messages.appendFormat(detailText, messages[7],
			messages[11], sb.toString());
		}

		// Display parameter name.
		//
		detailText.append(messages[12]);
		int flags = param.getFlags();
		Messages.appendFormat(detailText, messages[13],
		    messages[16], param.getDisplayName(), colorStyle);

		if (param.isArray()) {
		    // Param is array.
		    // Display element type.
		    //

		    sb.setLength(0);
		    // The element type name is looked up in TYPE_NAMES by type code, so every type code
		    // must be a valid index there.
		    Messages.appendFormat(sb, messages[17],
			ParamConstants.TYPE_NAMES[param.getTypeCode()]);
		    Messages.appendFormat(detailText, messages[13],
			messages[18], sb.toString(), colorStyle);

		    // Display list delimiters.
		    //
		    String delimiters = param.getListDelimiters();
		    len = delimiters.length();
		    // A newline delimiter is moved to the end, so the delimiters ",\n;" become ",;\n".
		    if (delimiters.indexOf('\n') >= 0) {
			// Move the line break to the end.
			//
			sb.setLength(0);
			for (int i = 0; i < len; ++i) {
			    char ch = delimiters.charAt(i);
			    if (ch != '\n')
				sb.append(ch);
			}
			sb.append('\n');
			delimiters = sb.toString();
			len = delimiters.length();
		    }
		    sb.setLength(0);
		    // The separator goes before each item and appendSeparator adds nothing to an empty
		    // buffer. ",;\n" therefore lists as "',', ';', " followed by the newline message.
		    for (int i = 0; i < len; ++i) {
			appendSeparator(sb);
			char ch = delimiters.charAt(i);
			if (ch == '\n') {
			    sb.append(messages[20]);
			}
			else {
			    sb.append('\'').append(ch).append('\'');
			}
		    }
		    Messages.appendFormat(detailText, messages[13], 
			messages[19], sb.toString(), colorStyle);

		    // Display escaped delimiters.
		    //

		    if ((flags & 0x10) != 0) {
			sb.setLength(0);
			for (int i = 0; i < len; ++i) {
			    char ch = delimiters.charAt(i);
			    if (Character.isWhitespace(ch))
				continue;
			    sb.append('"').append('\\').append(ch).append('"');
			    appendSeparator(sb);
			}
			sb.append('"').append('\\').append('n').append('"');
			appendSeparator(sb);
			sb.append('"').append('\\').append('\\').append('"');
			Messages.appendFormat(detailText, messages[13],
			    messages[21], sb.toString(), colorStyle);
		    }
		}
		else {
		    // Param is regular (not array).
		    // Display type.
		    //
		    Messages.appendFormat(detailText, messages[13],
			messages[18],
			ParamConstants.TYPE_NAMES[param.getTypeCode()],
			colorStyle);
		}

		// Display fixed value(s).
		//

		sb.setLength(0);
		// Type 1 lists "true, false", type 5 lists its enum values in quotes, and any other type
		// leaves sb empty, so no fixed-values row is added.
		switch (param.getTypeCode()) {
		case 1:
		    sb.append(Boolean.TRUE.toString());
		    appendSeparator(sb);
		    sb.append(Boolean.FALSE.toString());
		    break;

		case 5:
		    String[] values = param.getEnumValues();
		    if (values.length > 0) {
			for (int i = 0; i < values.length; ++i) {
			    if (i > 0)
				sb.append(", ");
			    sb.append('"').append(values[i]).append('"');
			}
		    }
		    break;

		}
		if (sb.length() > 0) {
		    Messages.appendFormat(detailText, messages[13],
			messages[22], sb.toString(), colorStyle);
		}
	    }

	    // Display description if any.
	    //

	    detailText.append(messages[14]);
	    // The description is appended as it is, inside the HTML built here.
	    detailText.append(param.getDescription());
	}

	// Display product name, version and build.
	//

	if (prefixText.length() > 0 || footerText.length() > 0) {
	    // With a prefix, the line is the prefix followed by the label and footer, each added only
	    // if non-empty; with prefix "P", label "2" and an empty footer it is "P, <message 45> 2".
	    // Without a prefix, only the footer is shown and the label is ignored.
	    sb.setLength(0);
	    if (prefixText.length() > 0) {
		sb.append(prefixText);
		if (labelText.length() > 0) {
		    appendSeparator(sb);
		    sb.append(messages[45]).append(' ').append(labelText);
		}
		if (footerText.length() > 0) {
		    appendSeparator(sb);
		    sb.append(footerText);
		}
	    }
	    else {
		sb.append(footerText);
	    }
	    Messages.appendFormat(detailText, messages[44], sb.toString());
	}
	return detailText.toString();
    }

    /**
     * Appends separator to a non-empty list.
     *
     * @param sb destination buffer.
     */

    private void appendSeparator(StringBuffer sb) {
	// Adds ", " only after existing text, so a list built with it never starts with a comma.
	if (sb.length() > 0) {
	    sb.append(',').append(' ');
	}
    }

    /**
     * Hyperlink listener: opens URL specified.
     */

    public void hyperlinkUpdate(HyperlinkEvent event) {
	// Only activation is handled. "#" references scroll inside the pane, the detailLink href
	// expands the template details, and any other link opens through the link opener only if it
	// resolved to a URL; failures are reported through the error handler.
	if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
	    String href = event.getDescription().trim();
	    if (href.startsWith("#")) {
		detailPane.scrollToReference(href.substring(1));
	    }
	    else if (href.equals(detailLink)) {
		showDetails(null, true, false);
	    }
	    else {
		if (event.getURL() != null) {
		    try {
			browser.openUrl(event.getURL(), null);
		    } catch (Exception exc) {
			errorHandler.showException(this, exc, null);
		    }
		}
	    }
	}
    }

    /**
     * Creates control buttons and action listeners.
     */

    private JPanel createButtonPanel() {
	JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
	panel.setBorder(BorderFactory.createEmptyBorder(4, 2, 2, 2));

	// actionPerformed compares the event source to these two buttons by identity.
	okButton = new JButton(messages[23]);
	okButton.addActionListener(this);
	panel.add(okButton);

	cancelButton = new JButton(messages[24]);
	cancelButton.addActionListener(this);
	panel.add(cancelButton);

	SwingUtils.alignButtons(okButton, cancelButton);

	// Making OK the default button lets the Enter key confirm the dialog.
	getRootPane().setDefaultButton(okButton);

	return panel;
    }

    /**
     * Creates popup menu for property grid.
     */

    private JPopupMenu createPopupMenu(PropertyRow property) {
	// Each item's action command is the messages element itself, and actionPerformed matches
	// commands with == against the same elements. Commands must therefore come from this array and
	// not from equal strings.
	JPopupMenu menu = new JPopupMenu();
	JMenuItem item;

	if (property != null) {
	    item = new JMenuItem(messages[25]);
	    menu.add(item);
	    item.setActionCommand(messages[25]);
	    item.addActionListener(this);
	    // This item is enabled only for a row that has a value and is not read-only; its handler
	    // sets usingDefault to false on the selected row.
	    item.setEnabled(property.hasValue() && ! property.isReadOnly());

	    menu.addSeparator();

	    item = new JMenuItem(messages[26]);
	    menu.add(item);
	    item.setActionCommand(messages[26]);
	    item.addActionListener(this);
	    // Clearing is offered only for writable rows not already using their default.
	    item.setEnabled(! property.isUsingDefault() &&
		! property.isReadOnly());

	    item = new JMenuItem(messages[27]);
	    menu.add(item);
	    item.setActionCommand(messages[27]);
	    item.addActionListener(this);
	    // This item needs an editable row that is present in the table; its handler filters the
	    // table to that row after a confirmation.
	    item.setEnabled(property.canEdit() &&
		table.containsProperty(property.getName()));

	    item = new JMenuItem(messages[28]);
	    menu.add(item);
	    item.setActionCommand(messages[28]);
	    item.addActionListener(this);

	    menu.addSeparator();
	}
	else {
	    // Popup without a property.

	    item = new JMenuItem(messages[30]);
	    // Without a property, the first item shows details for the selected parameter with the
	    // pane made focusable.
	    menu.add(item);
	    item.setActionCommand(messages[30]);
	    item.addActionListener(this);

	    menu.addSeparator();
	}

	item = new JMenuItem(messages[29]);
	menu.add(item);
	item.setActionCommand(messages[29]);
	item.addActionListener(this);
	// The deselect item is added to both menus but is enabled only while a row is selected.
	item.setEnabled(table.getSelectedRow() >= 0);

	return menu;
    }

    /**
     * Both press and release check the popup trigger, because which of the two events is the
     * trigger depends on the platform.
     */
    public void mousePressed(MouseEvent e) {
	if (e.isPopupTrigger()) {
	    SwingUtils.showPopup(createPopupMenu(null), e.getComponent(),
		e.getX(), e.getY());
	}
    }

    /**
     * The same no-property menu is used here, so the item set does not depend on which event
     * triggered it.
     */
    public void mouseReleased(MouseEvent e) {
	if (e.isPopupTrigger()) {
	    SwingUtils.showPopup(createPopupMenu(null), e.getComponent(),
		e.getX(), e.getY());
	}
    }

    /**
     * The remaining MouseListener methods have nothing to do.
     */
    public void mouseClicked(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    /**
     * Button and menu action handler.
     */

    public void actionPerformed(ActionEvent event) {
	// Events from the two buttons are told apart by source; menu items are told apart by action
	// command.
	Object source = event.getSource();
	if (source == okButton) {
	    // Forward changes to model before applying.
	    //
	    table.commitEdits();
	    applyChanges();
	    confirmed = true;
	    dispose();
	    return;
	}
	if (source == cancelButton) {
	    dispose();
	    return;
	}
	String cmd = event.getActionCommand();
	// Acts on the currently selected row rather than the row the menu was built for.
	if (cmd == messages[25]) {
	    PropertyRow property = table.getSelectedProperty();
	    if (property != null) {
		property.setUsingDefault(false);
	    }
	    return;
	}
	if (cmd == messages[26]) {
	    // Clear property value.
	    //
	    PropertyRow property = table.getSelectedProperty();
	    if (property != null) {
		property.clearValue(true);
	    }
	    return;
	}
	// The confirmation text is message 32, then message 33 or 34 depending on whether the row has
	// a value, then message 36, formatted with the display name and the name.
	if (cmd == messages[27]) {
	    PropertyRow property = table.getSelectedProperty();
	    if (property != null && property.canEdit()) {
		String name = property.getName();

		// Display warning message and ask user to confirm the operation.
		//
		StringBuffer sb = new StringBuffer();
		sb.append(messages[32]);
		sb.append('\n');
		sb.append(messages[property.hasValue() ? 33 : 34]);
		sb.append('\n').append('\n');
		sb.append(messages[36]);
		if (JOptionPane.showConfirmDialog(this,
			Messages.format(sb.toString(),
			    property.getDisplayName(), name),
			messages[31],
			JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE)
			== JOptionPane.YES_OPTION) {
		    // After filtering, refreshStates must run before syncCheckboxes, because
		    // syncCheckboxes reads the refreshed valueStates.
		    table.setFilter(property.getName());
		    try {
			refreshStates(this);
		    } catch (SyreNixException e) {
			dispose();
		    }
		    syncCheckboxes();
		    table.refresh();
		}
	    }
	    return;
	}
	if (cmd == messages[28]) {
	    // Reset all properties to its default values.
	    //

	    StringBuffer sb = new StringBuffer();
	    sb.append(messages[35]);
	    sb.append('\n').append('\n');
	    sb.append(messages[36]);
	    if (JOptionPane.showConfirmDialog(this, sb.toString(),
		    messages[31], 
		    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE)
		    == JOptionPane.YES_OPTION) {
		// Resetting all values follows the same order as filtering: refreshStates, then
		// syncCheckboxes, then a table refresh.
		table.reset();
		try {
		    refreshStates(this);
		} catch (SyreNixException e) {
		    dispose();
		}
		syncCheckboxes();
		table.refresh();
	    }
	    return;
	}
	if (cmd == messages[29]) {
	    // Clears the selection, moves focus to the detail pane and shows the template-level text.
	    table.clearSelection();
	    detailPane.requestFocus();
	    showDetails(null, false, false);
	    return;
	}
	if (cmd == messages[30]) {
	    // getSelectedParam returns null with no selection, and showDetails then shows the
	    // template-level text.
	    showDetails(getSelectedParam(), false, true);
	    return;
	}
    }

    /**
     * Returns true if the dialog was closed with the OK button.
     */

    public boolean isConfirmed() {
	// Only the OK path sets this; Cancel and closing the window leave it false.
	return confirmed;
    }

    /**
     * Template owning the parameters.
     */

    private TemplateImpl template;

    /**
     * Template environment.
     */

    private DocumentEngine environment;

    /**
     * Parameters displayed.
     */

    private ParamList paramList;

    /**
     * Count of parameters dialog should display.
     */

    private int paramCount;

    /**
     * Error handler.
     */

    private Formatter errorHandler;

    /**
     * Opens hyperlinks.
     */

    private LinkOpener browser;

    /**
     * Set when a parameter binding is changed by the user.
     */

    boolean modified = false;

    /**
     * Set when the dialog is closed with the OK button.
     */

    private boolean confirmed;

    /**
     * Context for evaluating parameter expressions.
     */

    private FlexQueryEvaluator queryContext = null;

    /**
     * Template header.
     */
    private String headerText = null;

    /**
     * Product name, version and build shown below the details.
     */
    private String prefixText;
    private String labelText;
    private String footerText;

    /**
     * DSM for querying template parameters.
     */
    private DSM dsm = null;

    /**
     * Property model of the table.
     */
    private Registry tableModel;

    /**
     * Parameter table.
     */

    private ParamTable table = null;

    /**
     * Cached enabled states of parameters.
     *
     * @see #queryStates
     */

    private byte[] valueStates;

    /**
     * Caches source parameters.
     */

    private TemplateParameter[] paramsByIndex;

    /**
     * UNSET means not yet computed in this refresh. FIXED means no condition applies and survives
     * every refresh. CHECKED means a condition evaluated true. ERROR covers both a false condition
     * and a failed evaluation. Rows are enabled only for CHECKED.
     */
    public static final byte STATE_UNSET = 0;
    public static final byte STATE_FIXED = 1;
    public static final byte STATE_CHECKED = 2;
    public static final byte STATE_ERROR = 3;

    /**
     * Cached query states of parameters.
     *
     * @see #valueStates
     */

    private byte[] queryStates;

    /**
     * Compiled parameter queries.
     */

    private FlexQuery[] queries;

    /**
     * HTML color of the details background.
     */

    private String colorStyle;

    /**
     * Help pane.
     */

    private JEditorPane detailPane;

    /**
     * Set when the user chooses to ignore further errors.
     */

    private boolean suppressErrors = false;

    /**
     * Parameter details title.
     */

    private JLabel detailTitle;

    /**
     * Template details reference.
     */

    private String detailLink;

    /**
     * <i>OK</i> button.
     */

    private JButton okButton;

    /**
     * <i>Cancel</i> button.
     */

    private JButton cancelButton;

    /**
     * Message indexes.
     */

    private static final int MESSAGE_KEY_0 = 0;
    /**
     * Each MESSAGE_KEY_n equals n; the code in this file indexes messages with the literal
     * numbers.
     */
    private static final int MESSAGE_KEY_1 = 1;
    private static final int MESSAGE_KEY_2 = 2;
    private static final int MESSAGE_KEY_3 = 3;
    private static final int MESSAGE_KEY_4 = 4;
    private static final int MESSAGE_KEY_5 = 5;
    private static final int MESSAGE_KEY_6 = 6;
    private static final int MESSAGE_KEY_7 = 7;
    private static final int MESSAGE_KEY_8 = 8;
    private static final int MESSAGE_KEY_9 = 9;
    private static final int MESSAGE_KEY_10 = 10;
    private static final int MESSAGE_KEY_11 = 11;
    private static final int MESSAGE_KEY_12 = 12;
    private static final int MESSAGE_KEY_13 = 13;
    private static final int MESSAGE_KEY_14 = 14;
    private static final int MESSAGE_KEY_15 = 15;
    private static final int MESSAGE_KEY_16 = 16;
    private static final int MESSAGE_KEY_17 = 17;
    private static final int MESSAGE_KEY_18 = 18;
    private static final int MESSAGE_KEY_19 = 19;
    private static final int MESSAGE_KEY_20 = 20;
    private static final int MESSAGE_KEY_21 = 21;
    private static final int MESSAGE_KEY_22 = 22;
    private static final int MESSAGE_KEY_23 = 23;
    private static final int MESSAGE_KEY_24 = 24;
    private static final int MESSAGE_KEY_25 = 25;
    private static final int MESSAGE_KEY_26 = 26;
    private static final int MESSAGE_KEY_27 = 27;
    private static final int MESSAGE_KEY_28 = 28;
    private static final int MESSAGE_KEY_29 = 29;
    private static final int MESSAGE_KEY_30 = 30;
    private static final int MESSAGE_KEY_31 = 31;
    private static final int MESSAGE_KEY_32 = 32;
    private static final int MESSAGE_KEY_33 = 33;
    private static final int MESSAGE_KEY_34 = 34;
    private static final int MESSAGE_KEY_35 = 35;
    private static final int MESSAGE_KEY_36 = 36;
    private static final int MESSAGE_KEY_37 = 37;
    private static final int MESSAGE_KEY_38 = 38;
    private static final int MESSAGE_KEY_39 = 39;
    private static final int MESSAGE_KEY_40 = 40;
    private static final int MESSAGE_KEY_41 = 41;
    private static final int MESSAGE_KEY_42 = 42;
    private static final int MESSAGE_KEY_43 = 43;
    private static final int MESSAGE_KEY_44 = 44;
    private static final int MESSAGE_KEY_45 = 45;

    /**
     * Encoded localized strings.
     */

    private static final byte encodedMessages[] = {
        (byte)0x00, (byte)0x2A, (byte)0xDB, (byte)0x2F, (byte)0x56, (byte)0x3F, (byte)0x4E, (byte)0x91, (byte)0x32, (byte)0x5E, (byte)0xFF,
        (byte)0x54, (byte)0x5C, (byte)0x33, (byte)0x8F, (byte)0x1F, (byte)0x94, (byte)0x5D, (byte)0xD1, (byte)0x9C, (byte)0x25, (byte)0x5F,
        (byte)0x74, (byte)0x67, (byte)0x4E, (byte)0x41, (byte)0x2E, (byte)0x99, (byte)0x99, (byte)0x96, (byte)0x11, (byte)0xBA, (byte)0xF5,
        (byte)0x6B, (byte)0x76, (byte)0x6D, (byte)0xE8, (byte)0x17, (byte)0xE5, (byte)0x18, (byte)0x2B, (byte)0x9B, (byte)0xAC, (byte)0xFE,
        (byte)0xBC, (byte)0x2C, (byte)0x77, (byte)0x24, (byte)0xA6, (byte)0xF7, (byte)0x75, (byte)0x02, (byte)0x8A, (byte)0xC1, (byte)0x5B,
        (byte)0xAF, (byte)0x8D, (byte)0xAF, (byte)0x39, (byte)0x3C, (byte)0x1C, (byte)0x69, (byte)0xD6, (byte)0x48, (byte)0x8A, (byte)0x48,
        (byte)0x02, (byte)0x30, (byte)0xCD, (byte)0xD5, (byte)0xCF, (byte)0x7F, (byte)0x61, (byte)0x5F, (byte)0x96, (byte)0x50, (byte)0x58,
        (byte)0x9E, (byte)0x82, (byte)0xF3, (byte)0x2D, (byte)0x6F, (byte)0x42, (byte)0x15, (byte)0x38, (byte)0x3B, (byte)0x82, (byte)0xBE,
        (byte)0x99, (byte)0xB6, (byte)0xDE, (byte)0x16, (byte)0x6A, (byte)0xBE, (byte)0x9B, (byte)0xE6, (byte)0xAA, (byte)0xE9, (byte)0x02,
        (byte)0x11, (byte)0xCD, (byte)0xBD, (byte)0xB1, (byte)0x3C, (byte)0x49, (byte)0x56, (byte)0x5D, (byte)0x99, (byte)0x04, (byte)0x2E,
        (byte)0x0D, (byte)0x37, (byte)0x29, (byte)0x86, (byte)0x8B, (byte)0x5C, (byte)0xA0, (byte)0x72, (byte)0x33, (byte)0x0F, (byte)0x33,
        (byte)0xC7, (byte)0x44, (byte)0x22, (byte)0xC5, (byte)0x9B, (byte)0xA1, (byte)0x55, (byte)0xEC, (byte)0x74, (byte)0x91, (byte)0x29,
        (byte)0x51, (byte)0x04, (byte)0x15, (byte)0x0F, (byte)0xD7, (byte)0x41, (byte)0x13, (byte)0x3F, (byte)0x78, (byte)0x3D, (byte)0x44,
        (byte)0x94, (byte)0xF4, (byte)0xAF, (byte)0x25, (byte)0x97, (byte)0x06, (byte)0x15, (byte)0xBE, (byte)0xA8, (byte)0x7E, (byte)0xDD,
        (byte)0x30, (byte)0xEE, (byte)0x90, (byte)0x8E, (byte)0x29, (byte)0x69, (byte)0xC5, (byte)0x9B, (byte)0xF7, (byte)0x4F, (byte)0x46,
        (byte)0xCD, (byte)0xBF, (byte)0x6E, (byte)0x0E, (byte)0x22, (byte)0x1E, (byte)0x55, (byte)0x05, (byte)0x95, (byte)0x1E, (byte)0x49,
        (byte)0x96, (byte)0x14, (byte)0x06, (byte)0xA2, (byte)0x46, (byte)0xDC, (byte)0xE2, (byte)0x6E, (byte)0x4F, (byte)0x58, (byte)0x64,
        (byte)0xAC, (byte)0x0A, (byte)0x2A, (byte)0xF8, (byte)0x0D, (byte)0x75, (byte)0x95, (byte)0x65, (byte)0x1D, (byte)0xA6, (byte)0x8F,
        (byte)0x40, (byte)0xFD, (byte)0x3B, (byte)0xB8, (byte)0x64, (byte)0x63, (byte)0xA9, (byte)0x8C, (byte)0x3C, (byte)0x30, (byte)0x41,
        (byte)0x3A, (byte)0x90, (byte)0x2E, (byte)0x33, (byte)0xB8, (byte)0xB0, (byte)0xB2, (byte)0xEE, (byte)0x4C, (byte)0x74, (byte)0x6D,
        (byte)0xA8, (byte)0x9C, (byte)0xA9, (byte)0xCD, (byte)0x32, (byte)0x81, (byte)0x9E, (byte)0x69, (byte)0x3C, (byte)0xEC, (byte)0x68,
        (byte)0x70, (byte)0x15, (byte)0x5B, (byte)0xE4, (byte)0x32, (byte)0x72, (byte)0x28, (byte)0x59, (byte)0x71, (byte)0xCA, (byte)0xC2,
        (byte)0x1D, (byte)0xF8, (byte)0xC5, (byte)0x0D, (byte)0x72, (byte)0x3D, (byte)0xB4, (byte)0xA3, (byte)0x95, (byte)0xA4, (byte)0xB8,
        (byte)0xE1, (byte)0x3C, (byte)0xB2, (byte)0xFA, (byte)0xA6, (byte)0x38, (byte)0xD4, (byte)0xB4, (byte)0x87, (byte)0x85, (byte)0x1B,
        (byte)0x83, (byte)0x98, (byte)0x60, (byte)0xB3, (byte)0x4D, (byte)0x5A, (byte)0x37, (byte)0xC3, (byte)0x68, (byte)0xB1, (byte)0x71,
        (byte)0x5E, (byte)0x10, (byte)0xBB, (byte)0x3F, (byte)0x1D, (byte)0xBE, (byte)0xC0, (byte)0x1F, (byte)0x66, (byte)0x10, (byte)0x65,
        (byte)0x73, (byte)0x2B, (byte)0x22, (byte)0x11, (byte)0xC9, (byte)0xA1, (byte)0xA2, (byte)0x75, (byte)0x59, (byte)0x0A, (byte)0xD2,
        (byte)0x38, (byte)0x07, (byte)0x07, (byte)0x2D, (byte)0xBA, (byte)0x45, (byte)0xCA, (byte)0xDA, (byte)0x7A, (byte)0x04, (byte)0x4C,
        (byte)0x42, (byte)0x22, (byte)0x95, (byte)0xAA, (byte)0x53, (byte)0x60, (byte)0x46, (byte)0x67, (byte)0x12, (byte)0x18, (byte)0x93,
        (byte)0x9A, (byte)0x29, (byte)0xD6, (byte)0x04, (byte)0xF5, (byte)0x87, (byte)0xE7, (byte)0x75, (byte)0xAC, (byte)0x9B, (byte)0x6D,
        (byte)0x5A, (byte)0x6E, (byte)0xE3, (byte)0x86, (byte)0xD5, (byte)0xBF, (byte)0xB9, (byte)0xCE, (byte)0x4C, (byte)0xA4, (byte)0x53,
        (byte)0xD6, (byte)0xC7, (byte)0x6B, (byte)0x91, (byte)0x1B, (byte)0xCE, (byte)0x80, (byte)0xD5, (byte)0x2D, (byte)0x50, (byte)0xBA,
        (byte)0xCB, (byte)0xDE, (byte)0x22, (byte)0x5D, (byte)0x72, (byte)0xBB, (byte)0xC2, (byte)0xC6, (byte)0x52, (byte)0xCA, (byte)0xB4,
        (byte)0xFA, (byte)0x10, (byte)0xFB, (byte)0x0E, (byte)0xB8, (byte)0x10, (byte)0xD0, (byte)0xA8, (byte)0x0D, (byte)0x24, (byte)0x1B,
        (byte)0x1B, (byte)0x4B, (byte)0x1F, (byte)0xAE, (byte)0x17, (byte)0xC0, (byte)0x4D, (byte)0xA6, (byte)0x39, (byte)0x83, (byte)0xC5,
        (byte)0x14, (byte)0x73, (byte)0x9E, (byte)0xF0, (byte)0x18, (byte)0x2C, (byte)0xE0, (byte)0x0B, (byte)0xD9, (byte)0x8B, (byte)0xFD,
        (byte)0x8C, (byte)0x7B, (byte)0x00, (byte)0xFE, (byte)0xDC, (byte)0x2B, (byte)0x67, (byte)0xE8, (byte)0x0E, (byte)0x08, (byte)0xFC,
        (byte)0x56, (byte)0x17, (byte)0xEA, (byte)0x71, (byte)0xB9, (byte)0xAE, (byte)0x36, (byte)0xC1, (byte)0x89, (byte)0xBD, (byte)0x58,
        (byte)0x0F, (byte)0x3F, (byte)0x9A, (byte)0x68, (byte)0x40, (byte)0x22, (byte)0x38, (byte)0x68, (byte)0xF2, (byte)0x1C, (byte)0xB1,
        (byte)0x98, (byte)0x7B, (byte)0x21, (byte)0x75, (byte)0x83, (byte)0xCE, (byte)0xB9, (byte)0xFB, (byte)0x5A, (byte)0xD4, (byte)0x38,
        (byte)0x62, (byte)0xFC, (byte)0xBD, (byte)0x60, (byte)0x88, (byte)0x59, (byte)0xCF, (byte)0x3D, (byte)0x5D, (byte)0x84, (byte)0x3D,
        (byte)0x3C, (byte)0x60, (byte)0x59, (byte)0x7E, (byte)0xCF, (byte)0x76, (byte)0x4A, (byte)0xAF, (byte)0xFC, (byte)0xE8, (byte)0x21,
        (byte)0xB0, (byte)0x18, (byte)0x3D, (byte)0xD2, (byte)0x28, (byte)0xB3, (byte)0xE2, (byte)0xCC, (byte)0xB7, (byte)0xED, (byte)0x21,
        (byte)0xDA, (byte)0x57, (byte)0x6B, (byte)0x6D, (byte)0x34, (byte)0xA2, (byte)0x48, (byte)0x26, (byte)0xC7, (byte)0xA0, (byte)0x1F,
        (byte)0xDF, (byte)0x70, (byte)0x56, (byte)0x1F, (byte)0xE5, (byte)0xD6, (byte)0x66, (byte)0x33, (byte)0xC5, (byte)0xFB, (byte)0x93,
        (byte)0x10, (byte)0x50, (byte)0x2D, (byte)0xEF, (byte)0xF9, (byte)0x62, (byte)0x63, (byte)0x0B, (byte)0x25, (byte)0x8E, (byte)0xA5,
        (byte)0x93, (byte)0x64, (byte)0xD3, (byte)0x48, (byte)0xDD, (byte)0x81, (byte)0xD6, (byte)0xE6, (byte)0xF3, (byte)0x95, (byte)0xDC,
        (byte)0xEB, (byte)0x6F, (byte)0xC8, (byte)0x50, (byte)0x6B, (byte)0x69, (byte)0xFB, (byte)0x88, (byte)0x53, (byte)0xAF, (byte)0xDD,
        (byte)0x45, (byte)0x83, (byte)0x0C, (byte)0x70, (byte)0x8E, (byte)0xC0, (byte)0x19, (byte)0x4F, (byte)0xD0, (byte)0xBC, (byte)0xAA,
        (byte)0xD8, (byte)0xFC, (byte)0x4C, (byte)0x2B, (byte)0xBD, (byte)0x5B, (byte)0x68, (byte)0xF5, (byte)0x5F, (byte)0x48, (byte)0x62,
        (byte)0x0F, (byte)0x00, (byte)0x2F, (byte)0xC5, (byte)0x85, (byte)0x7E, (byte)0x23, (byte)0x67, (byte)0xED, (byte)0xD8, (byte)0xBB,
        (byte)0xE9, (byte)0x31, (byte)0x03, (byte)0x40, (byte)0x39, (byte)0x2B, (byte)0x63, (byte)0x9B, (byte)0x4A, (byte)0xEB, (byte)0x28,
        (byte)0x62, (byte)0x62, (byte)0x11, (byte)0xA0, (byte)0x97, (byte)0x5C, (byte)0x0B, (byte)0xA6, (byte)0x46, (byte)0xF1, (byte)0x03,
        (byte)0x79, (byte)0x83, (byte)0xD0, (byte)0xD9, (byte)0xD0, (byte)0x13, (byte)0x69, (byte)0x6B, (byte)0xC1, (byte)0x9E, (byte)0xF9,
        (byte)0xA7, (byte)0x2A, (byte)0xF7, (byte)0x5E, (byte)0xF7, (byte)0x85, (byte)0x0A, (byte)0xB9, (byte)0x89, (byte)0x3A, (byte)0x9D,
        (byte)0xA2, (byte)0x3A, (byte)0xCD, (byte)0x27, (byte)0x09, (byte)0xF2, (byte)0xB2, (byte)0xAE, (byte)0x5E, (byte)0xF0, (byte)0xD0,
        (byte)0xD0, (byte)0x84, (byte)0x12, (byte)0x95, (byte)0x87, (byte)0x59, (byte)0x05, (byte)0x99, (byte)0x29, (byte)0x1A, (byte)0xC9,
        (byte)0x78, (byte)0x33, (byte)0x8B, (byte)0x85, (byte)0x86, (byte)0xE3, (byte)0xAD, (byte)0x01, (byte)0x5C, (byte)0xFF, (byte)0x03,
        (byte)0x3C, (byte)0x89, (byte)0x40, (byte)0x6C, (byte)0x74, (byte)0x5A, (byte)0x98, (byte)0x31, (byte)0xFD, (byte)0xEF, (byte)0x19,
        (byte)0x07, (byte)0xC1, (byte)0x46, (byte)0x37, (byte)0x86, (byte)0x8C, (byte)0x85, (byte)0xCB, (byte)0xC8, (byte)0x38, (byte)0x9B,
        (byte)0x4E, (byte)0xB8, (byte)0x07, (byte)0x35, (byte)0x33, (byte)0x45, (byte)0x35, (byte)0xFD, (byte)0x46, (byte)0x53, (byte)0xE6,
        (byte)0x05, (byte)0x95, (byte)0xC2, (byte)0x3D, (byte)0x2F, (byte)0x3D, (byte)0x64, (byte)0x6A, (byte)0xB1, (byte)0xFF, (byte)0x9D,
        (byte)0x34, (byte)0x3B, (byte)0x8C, (byte)0xA8, (byte)0x0D, (byte)0xC4, (byte)0x8E, (byte)0x7C, (byte)0x25, (byte)0x5D, (byte)0x86,
        (byte)0xBD, (byte)0xB0, (byte)0xF6, (byte)0x27, (byte)0x30, (byte)0xCF, (byte)0x83, (byte)0x47, (byte)0xD6, (byte)0xF6, (byte)0x53,
        (byte)0xFC, (byte)0x86, (byte)0x0E, (byte)0x5E, (byte)0x43, (byte)0x28, (byte)0x18, (byte)0x16, (byte)0x7E, (byte)0xF3, (byte)0xD3,
        (byte)0x53, (byte)0xB8, (byte)0x60, (byte)0x00, (byte)0x0D, (byte)0x13, (byte)0xA1, (byte)0xCB, (byte)0x29, (byte)0xA7, (byte)0x44,
        (byte)0x32, (byte)0x4A, (byte)0x44, (byte)0xF4, (byte)0x7B, (byte)0x5C, (byte)0x07, (byte)0x1C, (byte)0x45, (byte)0x29, (byte)0x06,
        (byte)0xD5, (byte)0x13, (byte)0xED, (byte)0x05, (byte)0xA3, (byte)0x60, (byte)0x49, (byte)0x60, (byte)0x4A, (byte)0x02, (byte)0x2D,
        (byte)0xA4, (byte)0xD8, (byte)0x46, (byte)0xD0, (byte)0xDA, (byte)0xBA, (byte)0x7D, (byte)0xC4, (byte)0x37, (byte)0xB9, (byte)0x8D,
        (byte)0xCF, (byte)0x14, (byte)0x34, (byte)0xFD, (byte)0x1A, (byte)0x52, (byte)0xD5, (byte)0x71, (byte)0x51, (byte)0x56, (byte)0x3C,
        (byte)0x6C, (byte)0x1C, (byte)0xD3, (byte)0x9A, (byte)0x19, (byte)0x84, (byte)0x6B, (byte)0xC0, (byte)0xBD, (byte)0x74, (byte)0x07,
        (byte)0x9A, (byte)0x77, (byte)0xE2, (byte)0xCB, (byte)0x17, (byte)0x32, (byte)0x99, (byte)0x17, (byte)0xDF, (byte)0x5D, (byte)0xC4,
        (byte)0xC9, (byte)0x0D, (byte)0x32, (byte)0x9C, (byte)0x7A, (byte)0x9C
    };

    /**
     * Decoded localized strings.
     */
    private String messages[] = Messages.split(ArrayUtil.decode(encodedMessages, 25822034), "\n$\n", false);

    /**
     * Parameter table component.
     */

    private class ParamTable extends PropertyInspector {

	/**
	 * Creates new property table attached to specified registry.
	 *
	 * @param model represents model.
	 * @param provider row value provider.
	 */

	public ParamTable(Registry model, PropertyProvider provider) {
	    // This runs inside createParamScroll, so environment must already have been set by init.
	    buttonFactory = environment.getGeneratorProperties();
	    initialize(model, provider);
	    setNameColumnTitle(messages[0]);
	    setTitle(messages[1]);
	}

	public ButtonFactory getLocalizer() {
	    return buttonFactory;
	}

	public LengthUnit getCustomizer() {
	    return null;
	}

	/**
	 * Returns property name associated with table row.
	 */

	protected String getDisplayName(Attribute property) {
	    // A non-empty title wins. Otherwise the parent's display name and one separator character
	    // are removed from the full name, so "page.margin" under parent "page" shows as "margin".
	    // This needs the full name to start with the parent's display name.
	    String absName = property.getName();
	    TemplateParameter param = (TemplateParameter)
		ParamDialog.this.paramList.getParam(absName);
	    String displayName = param.getTitle();
	    if (Messages.isEmpty(displayName)) {
		// Strip the parent name from the full name.
		//
		TemplateParameter parent =
		    ParamDialog.this.paramList.getParent(param);
		if (parent != null) {
		    displayName = absName.substring(parent.getDisplayName().length() + 1);
		}
		else
		    displayName = absName;
	    }
	    return displayName;
	}

	private ButtonFactory buttonFactory;
    }

    /**
     * Context for evaluating parameter expressions.
     */

    private class ParamContext implements TemplateParamContext {
	/**
	 * Set by getQueryContext before each compile or evaluation; an empty key in getParameter and
	 * getValue refers to this parameter.
	 */
	private TemplateParameter currentParam = null;

	void setCurrentParam(TemplateParameter param) {
	    this.currentParam = param;
	}

	public DSMType getDSMType() {
	    return template.getDsmType();
	}

	public Template getTemplate() {
	    return template;
	}

	/**
	 * Returns the DSM passed to the constructor, which is null for the two constructors that take
	 * no DSM.
	 */
	public DSM getDataSource() {
	    return dsm;
	}

	/**
	 * An empty key with a current parameter returns that parameter; any other key is looked up by
	 * name and may yield null.
	 */
	public TemplateOptions getParameter(String key) {
	    TemplateOptions topts =	null;
	    if (key.length() == 0 && currentParam != null)
		topts = currentParam;
	    else
		topts = paramList.getParam(key);
	    return topts;
	}

	public boolean isEvaluating() {
	    return false;
	}

	/**
	 * Unknown parameters throw, and untyped ones return null. Once the table exists, a row not
	 * using its default returns its effective value. Before that, a parameter's set value is
	 * returned. Otherwise the default is the plain default value when its state is 0, or the
	 * evaluated default expression.
	 */
	public Object getValue(String key) throws SyreNixException {
	    TemplateParameter param = null;
	    if (key != null) {
		if (key.length() == 0 && currentParam != null) {
		    param = currentParam;
		    key = currentParam.getDisplayName();
		}
		else
		param = (TemplateParameter)paramList.getParam(key);
	    }
	    if (param == null) {
		throw new SyreNixException(
		    Messages.format(messages[39], key));
	    }
	    if (! param.isTyped()) {
		return null;
	    }
	    // table is still null while buildTableModel runs, so states computed during construction
	    // read parameter values rather than rows.
	    if (table != null) {
		PropertyRow property = table.getPropertyByName(key);
		// The row is assumed to exist for every key that resolved to a parameter.
		if (! property.isUsingDefault()) {
		    Object value = property.getEffectiveValue();

		    // Convert empty list to null value when flag 8 is set.
		    //

		    if (param.isArray() &&
			    ((Object[]) value).length == 0) {
			int flags = param.getFlags();
			if ((flags & 8) != 0) {
			    value = null;
			}
		    }
		    return value;
		}
	    }
	    else {
		if (param.isValueSet()) {
		    return param.getCurrentValue();
		}
	    }
	    // The default expression runs on the queryContext field directly, so the current parameter
	    // set by the caller stays unchanged.
	    Object value = param.getDefaultState() == 0 ?
		param.getDefaultValue() :
		param.evaluateDefaultExpression(queryContext);
	    return value;
	}

	/**
	 * Scope 1 maps to message 41, scopes 2 and 3 to message 42 and scope 4 to message 43. Any
	 * other scope returns null, and the chosen text is placed into message 40.
	 */
	public String getContextDescription(int scope) {
	    String key;
	    switch (scope) {
	    case 1:
		key = messages[41];
		break;
	    case 2:
	    case 3:
		key = messages[42];
		break;
	    case 4:
		key = messages[43];
		break;
	    default:
		return null;
	    }
	    return Messages.format(messages[40], key);
	}
    }
}
