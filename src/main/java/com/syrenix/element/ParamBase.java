/*
 * Holds the shared settings of a parameter element (a description, a disabled flag, a condition, a
 * context element expression and a matching element type) and moves them to and from a text
 * template. readFields pulls keyword tokens from a TemplateReader and passes each one to readField
 * until the subclass's end token appears. writeTo writes the subclass's start tag, then the
 * non-default attributes indented, then the end tag. Subclasses supply the tags and the end token,
 * and they can override readField and writeAttributes to add their own fields.
 */
package com.syrenix.element;

import com.syrenix.api.template.TemplateException;
import com.syrenix.util.Messages;
import com.syrenix.data.ElementType;
import com.syrenix.data.UnionElementType;

import java.io.IOException;

public abstract class ParamBase implements Cloneable, ParamSettings {
   protected String description;
   private boolean disabled;
   private String condition;
   private String contextElementExpr;
   /**
    * Null when no matching type is set; otherwise it is either a single type or a
    * UnionElementType, and writeAttributes writes these two differently.
    */
   protected ElementType matchingElements;

   public abstract Object clone();
   

   public ParamBase(){
      description = Messages.EMPTY;
      disabled = false;
      condition = Messages.EMPTY;
      contextElementExpr = Messages.EMPTY;
      matchingElements = null;
   }
   

   /**
    * Copies every field, but matchingElements gets the same ElementType reference, so the copy and
    * the source share that object.
    */
   protected ParamBase(ParamBase source){
      description = source.description;
      disabled = source.disabled;
      condition = source.condition;
      contextElementExpr = source.contextElementExpr;
      this.matchingElements = source.matchingElements;
   }
   

   public String getTypeName(){
      return description;
   }
   

   /**
    * A null value leaves the description as it was, whereas setHint and setContextElementExpr
    * reset their field to empty on null.
    */
   public void setLabel(String value){
      if (value != null)
         description = value.trim();
   }
   

   public boolean isSplittable() {
      return disabled;
   }
   

   public void setSplittable(boolean value) {
      this.disabled = value;
   }
   

   public String getLabel(){
      return condition;
   }
   

   public void setHint(String value){
      condition = (value != null) ?
         value.trim() : Messages.EMPTY;
   }
   

   public boolean isKeepTogether(){
      return Messages.hasText(condition);
   }
   

   public String getContextElementExpr(){
      return contextElementExpr;
   }
   

   public void setContextElementExpr(String value){
      contextElementExpr = (value != null) ?
         value.trim() : Messages.EMPTY;
   }
   

   /**
    * Any non-empty expression counts. The setter trims, so input of only whitespace becomes empty,
    * but readField stores readPath output without trimming.
    */
   public boolean isRequired() {
      return contextElementExpr.length() > 0;
   }
   

   public void setValueSource(ElementType valueSource){
      matchingElements = valueSource;
   }
   

   public ElementType getValueSource(){
      return matchingElements;
   }
   
   // ---
   
   abstract protected String getStartTag();
    
   abstract protected String getEndTag();
   
   abstract protected int getEndToken();
   
   // ---
   
   void readFields(TemplateReader reader)
      throws TemplateException, IOException
   {
      // Each token other than the end token must be claimed by readField, possibly through a
      // subclass override, or failSyntax is called for it.
      int rTag = getEndToken();
      for(;;){
         int token = reader.readWordToken(); 
         if (token == rTag)
            break;
         if (! readField(token, reader))
            reader.failSyntax();
      }
   }
   
   // ---
   
   // Tokens are the hash codes of the keyword names.
   protected boolean readField(int token, TemplateReader reader)
      throws TemplateException, IOException
   {
      switch(token){
      // This case and the matching one below both assign matchingElements: one reads several
      // bindings and the other reads a single one. If both keywords appear, the later one in the
      // template wins.
      case -357789118:
         matchingElements = reader.readRuleBindings();
         return true;
      case 2074402:
         condition = reader.readPath();
         return true;
      case 64936929:
         description = reader.readPath();
         return true;
      case 127005745:
         matchingElements = reader.readRuleBinding();
         return true;
      case 737350184:
         contextElementExpr = reader.readPath();
         return true;
      case 1053567612:
         disabled = reader.readOptionalBoolean();
         return true;
      default:
         return false;
      }
   }
   
   // ---
   
   void writeTo(TemplateWriter writer){
      writer.writeLine(getStartTag());
      writer.indent();
      writeAttributes(writer);
      writer.unindent();
      writer.writeLine(getEndTag());
   }

   /**
    * Writes only attributes that differ from the no-argument constructor's defaults, so a freshly
    * built instance produces nothing between its tags.
    */
   protected void writeAttributes(TemplateWriter writer){
      if (description.length() > 0)
         writer.writeString(description, "DESCR");
      if (disabled)
         writer.writeBoolean(disabled, "DISABLED");
      if (condition.length() > 0)
         writer.writeString(condition, "COND");
      if (contextElementExpr.length() > 0)
         writer.writeString(contextElementExpr, "CONTEXT_ELEMENT_EXPR");
      if (matchingElements != null){
         // A union is written as a list of its global names under one key, and a single type as
         // one name under another key.
         if (matchingElements.isUnion()){
            writer.writeList(((UnionElementType) matchingElements).enumerateGlobalNames(), "MATCHING_ETS"); 
         } else
            writer.writeAttr(matchingElements.getGlobalName(), "MATCHING_ET"); 
      }
   }
   
}
