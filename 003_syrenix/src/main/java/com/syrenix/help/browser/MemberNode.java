/*
 * Tree node for a template parameter. The parameter type, read once into mode, decides the node's
 * behaviour. Mode 0 shows the title, is unbound, formats through the superclass and adds no
 * sources. Other modes show the name, are bound and format as "name : type". They add the getter
 * descriptions and the name to the sources, and mode 5 adds one hasParamValue expression per enum
 * value.
 */
package com.syrenix.help.browser;

import com.syrenix.element.TemplateParameter;
import com.syrenix.util.Messages;

import java.util.Vector;

/**
 * Represents a template parameter.
 */
class MemberNode extends AttributeNode2
{
  private TemplateParameter member;
  private int mode;

  MemberNode(DocBrowserPanel tree, TemplateParameter member)
  {
    super(tree);
    kind = 6;
    this.member = member;
    mode = member.getParamType();
  }

  public String toString()
  {
    return mode != 0 ? member.getNameText() : member.getTitle();
  }

  public boolean isLeaf()
  {
    // Only hidden parameters are expandable; visible ones are leaves.
    return !member.isHidden();
  }

  TemplateParameter getMember()
 {
   return member;
 }

  String getDescription()
  {
    return member.buildHtmlDoc();
  }

  public String format(Object object_, boolean strict)
  {
    // Non-strict formatting yields null for every mode.
    if (!strict)
      return null;

    if(mode == 0)
      return super.format(object_, strict);
    
    StringBuffer code = new StringBuffer();
    code.append(member.getNameText());
    code.append(" : ").append(member.getTypeName());
    return code.toString();
  }

  boolean isBound()
  {
    return mode != 0;
  }

  void collectSources(Vector sources)
  {
    if(mode != 0)
    {
      member.describeGetters(sources);
      sources.add(member.getNameText());
      // Example: a mode-5 parameter with enum values a and b adds two hasParamValue expressions,
      // each pairing the quoted name with one quoted value.
      if(mode == 5)
      {
        String[] values = member.getEnumValues();
        for(int j = 0; j < values.length;j++)
          sources.add(Messages.format("hasParamValue(%1%, %2%)",
            Messages.quote(member.getNameText()),
            Messages.quote(values[j])));
      }
    }
  }
}
