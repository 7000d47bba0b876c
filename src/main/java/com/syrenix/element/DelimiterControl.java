package com.syrenix.element;

public class DelimiterControl extends BorderFormat
{
   /**
    * Changes entries of the format inherited from BorderFormat and removes one. The entry ids set
    * here are the ones read back by createNumbering, getDefaultValue and getDefaultText.
    */
   public DelimiterControl()
   {
      super();

      // adjust the state flags of the format entries
      ((TemplateProperty) format.getItemById(84934657)).setFlag(32, true);
      ((TemplateProperty) format.getItemById(84934658)).setFlag(32, true);

      TemplateProperty descr = (TemplateProperty) format.getItemById(84934659);
      descr.setValue(Boolean.TRUE);
      descr.setFlag(1024, true);
      descr.setFlag(256, false);

      descr = (TemplateProperty) format.getItemById(84934660);
      descr.setFlag(1024, true);
      descr.setFlag(256, false);

      format.removeBinding(84934656);
   }



   private DelimiterControl(DelimiterControl element)
   {
      super(element);
   }



   /**
    * Copies the binding's enabled and visible flags from format entries that the constructor set
    * up.
    */
   public final ListNumbering createNumbering()
   {
      ListNumbering binding = new ListNumbering(this);
      binding.enabled = format.getBoolean(84934659);
      binding.visible = format.getBoolean(84934660);

      return binding;
   }



   public final int getDefaultValue()
   {
      return format.getInt(84934657);
   }



   public final String getDefaultText()
   {
      return format.getString(84934658);
   }



   public final int getKind()
   {
      return KIND_DELIMITER_CONTROL;
   }



   public BaseElement copy()
   {
      return new DelimiterControl(this);
   }
}
