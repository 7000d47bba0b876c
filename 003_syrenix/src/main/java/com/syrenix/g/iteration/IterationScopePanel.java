package com.syrenix.g.iteration;

import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.StateStore;
import com.syrenix.util.SwingUtils;
import com.syrenix.data.ElementType;
import com.syrenix.gui.components.SettingsPanel;
import com.syrenix.help.browser.ExpressionEditorPanel;
import com.syrenix.element.SortSettings;
import com.syrenix.element.ParamConstants;
import com.syrenix.ui.AppContext;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Settings tab for a section's iteration scope and its filter expression. A combo box picks the
 * scope code, and a card layout shows that scope's own sub-panel.
 */
public class IterationScopePanel extends SettingsPanel implements ActionListener {
    public static final String ITERATION_ID = "03101527";

    SortSettings model;

    // iteration scope codes offered in the combo box
    private int[] SCOPES = {0, 1, 2, 3, 4};

    private ScopePanelBase[] scopePanels;
    private JComboBox        scopeBox;
    private CardLayout       cardLayout;
    private JPanel           cardHost;

    private ExpressionEditorPanel filterEditor = null;


    private static final int INDEX_FIRST = 0;
    private static final int INDEX_SECOND = 1;


    public IterationScopePanel(AppContext app, SortSettings model){

        super(app);
        // The model and document must be set before the panels are built, because the scope
        // sub-panels read owner.model and getDataContext() while being constructed.
        this.model = model;
        this.document = model.getElementType();

        setHelpTopic("Iteration Scope");

        setLayout(new BorderLayout());

        // Builds the scope side first, then the filter side; the filter editor reads document,
        // which is already set above.
        add(SwingUtils.createSplitPanel(
            buildScopePanel(),
            buildFilterPanel(),
            0.75), BorderLayout.CENTER);

    }// IterationScopePanel


    @Override
    public String getTabId() {
        return ITERATION_ID;
    }


  //----------------------------------------------------------------------------
  //                                  S C O P E
  //----------------------------------------------------------------------------

    private JPanel buildScopePanel() {

        int currentScope = model.getIterationScope();

        scopeBox = new JComboBox();

        int selected = -1;

        for (int i=0; i<SCOPES.length; ++i) {

            int scope = SCOPES[i];
            // Labels are looked up by scope code, not by list position, so ATTR_SELECTION_LABELS
            // must cover every code in SCOPES. The spaces pad the text inside the combo box.
            scopeBox.addItem(' ' + ParamConstants.ATTR_SELECTION_LABELS[scope] + ' ');
            // If the model's scope is not in SCOPES, selected stays -1 and the combo box starts
            // with no selection.
            if (scope == currentScope) selected = i;
        }

        scopeBox.setSelectedIndex(selected);
        // The listener is added after the initial selection, so setting that selection posts no
        // "iteration_scope" event.
        scopeBox.addActionListener(this);

        cardLayout = new CardLayout();
        // Each card is named by its scope code as a string, so every show() call must pass
        // String.valueOf(scope), not the combo box index.
        cardHost = new JPanel(cardLayout);

        // create and add cards

        scopePanels = new ScopePanelBase[SCOPES.length];

        for (int i=0; i<SCOPES.length; ++i) {

                int scope = SCOPES[i];

                ScopePanelBase scopePanel = null;

                switch (scope) {

                    case 0:
                        scopePanel = new IterationOptionsPanel( this);
                        break;

                    // Codes 1 and 2 use the same panel class, but each code gets its own instance
                    // and card.
                    case 1:
                    case 2:
                        scopePanel = new AttributeListPanel( this);
                        break;

                    case 3:
                        scopePanel = new AttributeScopePanel( this);
                        break;

                    // Scope 4 uses the base panel: no controls, checkInput() true, and save()
                    // reports a change every time.
                    case 4:
                        scopePanel = new ScopePanelBase(this);
                        break;
                }

                scopePanels[i] = scopePanel;
                cardHost.add(scopePanel, String.valueOf(scope));
        }

        // Display card for the initially selected scope
        cardLayout.show(cardHost, String.valueOf(currentScope));

        //---------- Combine panels ----------

        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(6, 3, 0,2));

        JPanel selectorRow = new JPanel(new BorderLayout(8,0));
        selectorRow.setBorder(BorderFactory.createEmptyBorder(0, 1, 6, 1));
        selectorRow.add(new JLabel("Scope:"), BorderLayout.WEST);
        selectorRow.add(scopeBox, BorderLayout.CENTER);

        panel.add(selectorRow, BorderLayout.NORTH);
        panel.add(cardHost, BorderLayout.CENTER);

        return panel;

    }// buildScopePanel


  /** Returns data context to be passed to sub-panels. */
    @Override
    public ElementType getDataContext() {

        // With no element type on the model, sub-panels fall back to the template's root element
        // type.
        return document != null?
            document:
            app.getTemplate().getRootElementType();
    }


  //----------------------------------------------------------------------------
  //                                 F I L T E R
  //----------------------------------------------------------------------------

    private JPanel buildFilterPanel() {

        filterEditor = new ExpressionEditorPanel(app, model.getFilterExpr());
        filterEditor.setTitledBorder("Filter Expression");
        filterEditor.setRows(2);
        filterEditor.setExpressionClass(FlexQueryTypes.BOOLEAN_CLASS);
        filterEditor.setInvalidText("Invalid Filter Expression");
        filterEditor.setExpectedType(document);
        filterEditor.setMargin(0,1,0,0);
        return filterEditor;

    }// buildFilterPanel


  //----------------------------------------------------------------------------
  //                                E V E N T S
  //----------------------------------------------------------------------------

    /** Called when the scope is changed by user. */
    @Override
    public void actionPerformed(ActionEvent event) {

        if (event.getSource() == scopeBox) {

            // get selected scope
            int selectedIndex = scopeBox.getSelectedIndex();
            // Combo box positions map to scope codes through SCOPES; the two happen to match only
            // while SCOPES is 0..4 in order.
            int scope = SCOPES[selectedIndex];

            // Other tabs, such as SortingPanel, react to this event to switch their own cards.
            postEventWithValue("iteration_scope", ArrayUtil.toInteger(scope));

            // display relevant card
            cardLayout.show(cardHost, String.valueOf(scope));
            // The combo box event is fully handled here; returning keeps the superclass from
            // handling it too.
            return;
        }

        super.actionPerformed(event);

    }// actionPerformed


    /** Called when current data context is loaded into the tab panel. */
    @Override
    protected void onContextLoaded() {

        for (int i=0; i<SCOPES.length; ++i) {

            // Every sub-panel is refreshed, including hidden ones, so switching scope later shows
            // current data.
            scopePanels[i].refresh();
        }

        filterEditor.setExpectedType(document);

    }// onContextLoaded


    /** Called when user tries to leave the tab.
      * Model may be invalid - further work is restricted. */
    @Override
    public boolean isEnabledInTab() {

        int selectedIndex = scopeBox.getSelectedIndex();

        // Only the selected scope's panel is checked, and it goes before the filter. A rejected
        // scope stops here, so the user sees at most one query.
        if (!scopePanels[selectedIndex].checkInput()) return false;

        // also validate filter expression
        if (!filterEditor.checkExpression()) return false;

        return true;

    }// isEnabledInTab()


    /** Called when user leaves the tab. Returns true if the model changed by any way. */
    @Override
    public boolean validateInput() {

        boolean changed = false;

        int selectedIndex = scopeBox.getSelectedIndex();
        int scope = SCOPES[selectedIndex];

        // The scope is written first, so the sub-panel's save() below runs against the new scope.
        if (scope != model.getIterationScope()) {
            model.setIterationScope(scope);
            changed = true;
        }

        //---------- Scope Specific ----------

        if (scopePanels[selectedIndex].save()) changed = true;

        //---------- Filter Expression ----------

        String filter = filterEditor.getText().trim();

        // The filter is trimmed before comparing and storing, so whitespace-only edits do not
        // count as a change.
        if (!filter.equals(model.getFilterExpr())) {

            model.setFilterExpr(filter);
            changed = true;
        }

        return changed;

    }// validateInput



  //----------------------------------------------------------------------------
  //                             S E T T I N G S
  //----------------------------------------------------------------------------

    /** Saves settings to the param bag. */
    @Override
    protected void collectSettings(StateStore params) {

        // save scope
        int selectedIndex = scopeBox.getSelectedIndex();
        // Slot INDEX_FIRST holds the scope code and INDEX_SECOND the raw, untrimmed filter text.
        // Sub-panels write to the same bag, so their keys must not be 0 or 1.
        params.put(INDEX_FIRST, SCOPES[selectedIndex]);

        // save iteration options
        scopePanels[selectedIndex].saveTo(params);

        // save filter expression
        params.put(INDEX_SECOND, filterEditor.getText());

    }// collectSettings


    /** Loads settings from the param bag. */
    @Override
    protected void applySettings(StateStore params) {

        // load scope

        int scope = params.getInt(INDEX_FIRST);

        int index = ArrayUtil.indexOf(SCOPES, scope);
        // An unknown scope code leaves the whole tab unchanged, filter included.
        if (index < 0) return;                                // invalid scope code

        scopeBox.setSelectedIndex(index);

        // display view for this scope
        cardLayout.show(cardHost, String.valueOf(scope));

        // notify interested components
        postEventWithValue("iteration_scope", ArrayUtil.toInteger(scope));

        // load iteration options
        scopePanels[index].collectSettings(params);

        // load filter expression
        filterEditor.setText(params.getString(INDEX_SECOND));

    }// applySettings


    @Override
    public void resetSettings() {

        // reset scope

        int scope = SCOPES[0];           // reset to very first scope

        // Index 0 equals code SCOPES[0] only because the combo box items were added in SCOPES
        // order.
        scopeBox.setSelectedIndex(0);

        // display view for this scope
        cardLayout.show(cardHost, String.valueOf(scope));

        // notify interested components
        postEventWithValue("iteration_scope", ArrayUtil.toInteger(scope));

        // reset subpanels
        for (int i=0; i<scopePanels.length; scopePanels[i++].reset());

        // reset filter expr
        filterEditor.setText(null);

    }// resetSettings


}// IterationScopePanel
