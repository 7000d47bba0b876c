/*
 * Wraps a template parameter as a node of the expression reference tree, reading its label, HTML
 * description and tooltip from that parameter. The type code is read once at construction, and
 * whether it is zero decides the label, the tooltip, whether documentation exists and whether any
 * path names are collected.
 */
package com.syrenix.expression.ui;

import com.syrenix.element.TemplateParameter;
import com.syrenix.util.Messages;

import java.util.Vector;

/**
 * Tree node that represents a template parameter available for inserting into expression.
 */
class ParameterNode extends TreeItemNode
{
    private TemplateParameter target;
    private int typeCode;
    
    ParameterNode(ReferenceTreePanel holder, TemplateParameter target) 
    {
        super(holder);
        kind = NODE_KIND_PARAMETER;
        this.target = target;
        // Copied into an int field, so later changes to the parameter's type code do not reach
        // this node.
        this.typeCode = target.getTypeCode();
    }
    
    public String toString() {
        return typeCode != 0 ? target.getDisplayName() : target.getTitle();
    }

    public boolean getAllowsChildren() {
        return target.isEnabled();
    }
    
    TemplateParameter getTarget() {
        return target;
    }
    
    String getDescription() {
        return target.getHtmlDescription();
    }
    
    public String getTooltipText(Object location, boolean detailed) 
    {
        // Brief tooltips are never shown for parameters; only the detailed request gets text.
        if(!detailed) return null;
        
        if(typeCode == 0) {
            return super.getTooltipText(location, detailed);
        } 

        StringBuffer ret = new StringBuffer();
        
        ret.append(target.getDisplayName());
        // Gives text such as "name : typeName".
        ret.append(" : ").append(target.getTypeName());
        
        return ret.toString();
    }

    boolean hasDocumentation() {
        return typeCode != 0;
    }
    
    void collectPathNames(Vector names)
    {
        // With type code zero, no names are added at all.
        if(typeCode != 0)
        {
            target.listGetterNames(names);
            names.add(target.getDisplayName());
            
            if(typeCode == 5) {
                
                String[] values = target.getEnumValues();
                for(int i = 0; i < values.length; i++) {
                    // Adds one hasParamValue entry per value, so three values give three entries
                    // after the getter names and display name.
                    names.add(Messages.format("hasParamValue(%1%, %2%)", 
                        Messages.quote(target.getDisplayName()), Messages.quote(values[i])));
                }
            }
        }
    }
}
