/*
 * Builds the "Hypertext" tabbed page for an element. A LinkEditorPanel is created only when the
 * element is a BaseElement whose type index is 10, 11 or 13 to 16. A HyperTargetsPanel tab is
 * added for every element.
 */
package com.syrenix.entryeditor;

import com.syrenix.ui.AppContext;
import com.syrenix.gui.components.TabbedPanel;
import com.syrenix.element.Element2;
import com.syrenix.element.BaseElement;

public class HypertextPage extends TabbedPanel {

    //page constants
    public static final String HELP_ID = "03101522";
    @Override
    public String getTabId() { return HELP_ID; }
    /**
     * The tag constants keep their surrounding double quotes inside the string value.
     */
    static final String CONTEXT_ELEMENT_KEY = "contextElement.id";
    static final String IMAGE_MAP_ELEMENT_KEY = "imageMapElement.id";
    static final String DETAIL_TAG = "\"detail\"";
    static final String SUMMARY_TAG = "\"summary\"";
    static final String IMAGE_TAG = "\"image\"";

    static final int  ELEMENT_TYPE_ID = 0x338080;
    

    /**
     * The enabled argument is applied only to the link editor panel; the targets tab is added
     * without it.
     */
    public HypertextPage (AppContext app, Element2 el, boolean enabled) {
        super (app, "Hypertext");
        
        //create and add sub-panels
        if (el instanceof BaseElement) {
            switch (((BaseElement)el).getTypeIndex()) {
                case 10:
                case 11:
                case 13:
                case 14:
                case 15:
                case 16: {
                    //add the link editor panel
                    LinkEditorPanel panel = new LinkEditorPanel (app, el);
                    setTabEnabled (panel, enabled);
                    break;
                    }
            }
        }

        // Added whatever the element's type, after the optional link editor is set up.
        addTab (new HyperTargetsPanel (app, el));
    }

    @Override
    protected void onPropertyChanged (String propName, Object oldV, Object newV) {
        //output property changed
        if (propName == "output_allowed")
            setEnabled (((Boolean)oldV).booleanValue());
        else
            super.onPropertyChanged (propName, oldV, newV);
    }
}
