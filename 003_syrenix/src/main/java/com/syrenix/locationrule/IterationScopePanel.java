/*
 * Shows a combo box of four element-collecting methods above a CardLayout holding one collector
 * panel per method, and keeps the model's scope in step with the chosen method. Index i of
 * SCOPE_CODES, of the combo box and of collectors all refer to the same method, while cards are
 * named by the scope code itself. Each time the shown method changes, a "target_et" event carries
 * the visible collector's target element type. validateInput writes the scope to the model and has
 * only the visible collector save its changes. collectSettings and applySettings store the scope
 * under KEY_SCOPE next to that collector's own settings.
 */
package com.syrenix.locationrule;

import com.syrenix.ui.AppContext;
import com.syrenix.data.ElementType;
import com.syrenix.element.ParamConstants;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.StateStore;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class IterationScopePanel
    extends com.syrenix.gui.components.SettingsPanel
    implements ActionListener
{  
    public static final String HELP_ID = "03101515";  
    
    com.syrenix.section.ElementIterator model;

    /**
     * Scope codes offered, in combo box order; each must have a case in the switch in buildUi and
     * a label in ParamConstants.ATTR_SELECTION_LABELS.
     */
    private int[] SCOPE_CODES = { 5, 6, 7, 8 };

    /**
     * One collector per entry of SCOPE_CODES at the same index; all of them are built up front and
     * stay alive while hidden.
     */
    private CollectorPanel[] collectors;
    
    private JComboBox methodCombo;
        
    private CardLayout cardLayout;
  
    private JPanel cardPanel;
    
    private static final int KEY_SCOPE = 0;
             
    
    public IterationScopePanel(AppContext appContext, com.syrenix.section.ElementIterator model)
    {
      super(appContext);        
     
      this.model = model;
      // document holds the context element type; onPropertyChanged later replaces it and passes it
      // on to every collector.
      this.document = model.getContextElementType();
      
      setHelpTopic("Iteration Scope");
      
      setLayout(new BorderLayout());
      
      //-- Create/set all ui parts
      add(buildUi(), BorderLayout.CENTER);         
    }       


    @Override
    public String getTabId() { return HELP_ID; }
    
    

    @Override
    public Dimension getPreferredSize() 
    { 
        Dimension d = super.getPreferredSize();
        // Width is pinned at 500 pixels, while the height still comes from the layout.
        d.width = 500;
        return d;
    }  
         

    private JPanel buildUi()
    {    
       // The model's current scope picks the initial combo entry and card, e.g. scope 7 selects
       // index 2 and card "7".
       int scope = model.getScope();
              
       methodCombo = new JComboBox();
       
       //-- build method selection combo box       
       int restoreIdx = -1;       
       
       for (int i = 0; i < SCOPE_CODES.length; i++)
       {
           int code = SCOPE_CODES[i];
           // Labels are looked up by scope code, not by combo index, and padded with a space on
           // each side.
           methodCombo.addItem(' ' + ParamConstants.ATTR_SELECTION_LABELS[code] + ' ');
           if (code == scope) restoreIdx = i;
       }   
       // The listener is attached only after the initial selection is set, so building the UI does
       // not run actionPerformed or post a "target_et" event.
       methodCombo.setSelectedIndex(restoreIdx);
       methodCombo.addActionListener(this);       

       cardLayout = new CardLayout();
       cardPanel = new JPanel(cardLayout);

       //-- build all cards without showing them       
       collectors = new CollectorPanel[SCOPE_CODES.length];
       
       for (int i = 0; i < SCOPE_CODES.length; i++)
       {
           int code = SCOPE_CODES[i];
           
           CollectorPanel p = null;           
           switch (code)
           {
               case 5 :
                    p = new ExpressionCollectorPanel(this);
                    break;
               
               case 6 :
                    p = new LocationRulesPanel(this);
                    break;
                    
               case 7 :
                    p = new SequencePanel(this);
                    break;
                                         
               case 8 :                    
                    p = new ElementExpressionPanel(this);
                    break;

               default :
                    break;
           
           } // switch (code)
           
           collectors[i] = p;
           
           // Cards are keyed by the code as a string, so cardLayout.show needs the scope code, not
           // the combo index.
           cardPanel.add(p, String.valueOf(code)); 
       } 
       
       
       //-- show card corresponding to restored scope
       cardLayout.show(cardPanel, String.valueOf(scope)); 
       // The restored collector is told it is shown, just as actionPerformed does when the user
       // switches methods.
       collectors[restoreIdx].onPanelShown();
              
       
       JPanel methodPanel = new JPanel(new BorderLayout(8, 0));
       methodPanel.setBorder(BorderFactory.createEmptyBorder(6, 4, 2, 2));
       methodPanel.add(new JLabel("Element Collecting Method:"), BorderLayout.WEST);
       methodPanel.add(methodCombo, BorderLayout.CENTER);       
              
       JPanel topPanel = new JPanel(new BorderLayout());
       topPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 1, 0));
       topPanel.add(methodPanel, BorderLayout.NORTH);
       topPanel.add(cardPanel, BorderLayout.CENTER);
       
       return topPanel;
    }            
        

    @Override
    public void actionPerformed(ActionEvent event)
    {        
        if (event.getSource() == methodCombo)
        {
            int idx = methodCombo.getSelectedIndex();            
            // Listeners get the new collector's target element type before its card is shown.
            postEventWithValue("target_et", collectors[idx].targetElementType);

            cardLayout.show(cardPanel, String.valueOf(SCOPE_CODES[idx]));
            collectors[idx].onPanelShown();
        }
        else super.actionPerformed(event);
    }
   
        
    @Override
    protected void onPropertyChanged(String propertyName, Object value, Object oldValue)
    {
        if (propertyName == "context_et")
        {
            document = (ElementType)value;
            // A null context type falls back to the registry's default type, so collectors never
            // receive null from here.
            if (document == null) document = app.getTypeRegistry().getDefaultType();
            
            // Every collector is updated, hidden ones too, so a later switch shows a panel that
            // already matches the current context.
            for (int i = collectors.length; --i >= 0;)
                collectors[i].setContextElementType(document);
        }        
    }  
    
    
    @Override
    public boolean isEnabledInTab() { return collectors[methodCombo.getSelectedIndex()].checkInput(); }      
       
        
    //******************* HANDLING USER INTERACTION *******************//
    
    //********** VALIDATION AND STORING CHANGES
    
    @Override
    public boolean validateInput()
    {
        // True when the scope or the visible collector's data changed; edits in hidden collectors
        // are not saved here.
        boolean dirty = false;
        
        //-- see if scope is changed
        int idx = methodCombo.getSelectedIndex();
        int scope = SCOPE_CODES[idx];
        if (scope != model.getScope())
        {
            model.setScope(scope);
            dirty = true;
        }
            
        if (collectors[idx].saveChanges()) 
            dirty = true;
                    
        return dirty;
    }
        
        
    //********** STORING/RESTORING USER INPUT
    
    @Override
    protected void collectSettings(StateStore bag)
    {
        int idx = methodCombo.getSelectedIndex();
        
        bag.put(KEY_SCOPE, SCOPE_CODES[idx]);         
        // Only the selected collector adds its settings, into the same bag that holds the scope.
        collectors[idx].collectSettings(bag);
    }
        
        
    @Override
    protected void applySettings(StateStore p)
    {
       int scope = p.getInt(KEY_SCOPE);
       
       int idx = ArrayUtil.indexOf(SCOPE_CODES, scope);
       // A stored scope that is not among SCOPE_CODES leaves the panel unchanged.
       if (idx < 0) return;
       
       methodCombo.setSelectedIndex(idx); 
       
       cardLayout.show(cardPanel, String.valueOf(scope));
       CollectorPanel collector = collectors[idx];
       collector.applySettings(p);
       // The event is posted after the collector applies its settings, so it carries the restored
       // target type.
       postEventWithValue("target_et", collector.targetElementType);
       collector.onPanelShown();
    }
    
        
    @Override
    public void resetSettings()
    {
       methodCombo.setSelectedIndex(0);
       
       // Returns to the first method, scope code 5.
       cardLayout.show(cardPanel, String.valueOf(SCOPE_CODES[0]));
       
       // All collectors are reset, not only the one shown.
       for (int i = 0; i < collectors.length; i++)
           collectors[i].resetInput();

       CollectorPanel collector = collectors[0];
       postEventWithValue("target_et", collector.targetElementType);
       collector.onPanelShown();
    }                   
}
