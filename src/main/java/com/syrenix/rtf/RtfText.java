/*
 * Defines the RTF output format: the user options and their defaults, and the fields that carry
 * the chosen values to the RTF writers. createEncoder builds the option tree and finish copies the
 * chosen values from the renderer into the fields. applyBreakSettings keeps the string-breaking
 * rows enabled only while auto-fit and breaking allow them. The factory methods supply the writer
 * and renderer instances. encodeRtfText and appendEscaped turn plain text into RTF text, using ESC
 * to mark a character that must pass through unescaped.
 */
package com.syrenix.rtf;

import com.syrenix.api.Project;
import com.syrenix.api.generator.Generator;
import com.syrenix.api.generator.RtfOutputFormat;
import com.syrenix.c.inspector.PropertyInspector;
import com.syrenix.c.inspector.PropertyRow;
import com.syrenix.c.inspector.RowChangeEvent;
import com.syrenix.generator.element.AbstractBlockRenderer;
import com.syrenix.generator.element.AbstractLayoutElement;
import com.syrenix.generator.element.AbstractSortFilter;
import com.syrenix.generator.element.BaseOutputFormat;
import com.syrenix.generator.element.ElementProcessor;
import com.syrenix.generator.element.GeneratorEngine;
import com.syrenix.generator.element.XmlGeneratorBase;
import com.syrenix.model.AttributeDef;
import com.syrenix.model.KeyValue;
import com.syrenix.model.Option;
import com.syrenix.model.Registry;
import com.syrenix.util.Messages;

/**
 * The RTF output format.
 */
public final class RtfText extends BaseOutputFormat implements RtfOutputFormat
{
   /**
    * Group headings added to the option tree; every option key created in createEncoder starts
    * with one of these prefixes.
    */
   private static final String[] SECTION_NAMES =
   {
      "rtf.styles",
      "rtf.text",
      "rtf.hypertext",
      "rtf.tables",
      "rtf.images",
      "rtf.misc",
   };

   /**
    * Filled in by finish from the option tree; until finish runs they keep their Java or declared
    * defaults.
    */
   boolean includeParStyles,
                 includeCharStyles,
                 hlinks,
                 bookmarks;
   String      bookmarkPrefix;
   boolean     allowAutoFit = false,
                 neverKeepRowsTogether = false,
                 breakLongStrings;
   int           maxNbrLength;
   float       maxNbrWidth;
   /**
    * lineBreakCode is the RTF control word used when a long string is broken; attachedTemplate is
    * null when no template is set.
    */
   String      lineBreakCode,
               attachedTemplate;
   boolean     storeGraphicsInRtf,
               showFailedPaths;
   boolean     allowRotation;
   boolean     tuneForMsWord;

/// Constructs a RtfText object.
   public RtfText(Project project)
   {
      // The inherited settings get their defaults here, before finish overwrites some of them from
      // the options.
      super(project);

      useStreams = true;
      trimText = true;
      embedImages = true;
      renderEmbeddedHtml = true;
      depth = 3;
      skipEmptyLines = true;
   }

   public String getName() {return "RTF";}
   public String getFileExtension() {return "application/rtf";}
   public boolean supportsPagination() {return true;}
   public boolean isBinary() {return bookmarks;}

   protected Registry createEncoder()
   {
      Registry tree = new Registry();

      FormatStyle p;

      // Options given Option.VALUE_TRUE default to true; the keys must match the ones finish and
      // applyBreakSettings read back.
      p = new FormatStyle("rtf.styles.include.parStyles", 5, Option.VALUE_TRUE);
      tree.addItem(p);
      p = new FormatStyle("rtf.styles.include.charStyles", 5, Option.VALUE_TRUE);
      tree.addItem(p);
      p = new FormatStyle("rtf.styles.attachedTemplate", 9);
      p.setFlag(8192, true);
      p.applySpec(new AttributeDef(6,
                                   new KeyValue[]{new KeyValue("file_filter_exts", "dot"),
                                                  new KeyValue("file_filter_description", "Document Templates (*.dot)")}));
      tree.addItem(p);

      p = new FormatStyle("rtf.text.renderEmbeddedHTML", 5, Option.VALUE_TRUE);
      tree.addItem(p);
      p = new FormatStyle("rtf.text.renderLineBreaks", 5);
      tree.addItem(p);
      p = new FormatStyle("rtf.hypertext.hlinks", 5, Option.VALUE_TRUE);
      tree.addItem(p);
      p = new FormatStyle("rtf.hypertext.bookmarks", 5, Option.VALUE_TRUE);
      tree.addItem(p);
      p = new FormatStyle("rtf.hypertext.bookmarks.prefix", 1, new AttributeDef(393216));
      tree.addItem(p);

      p = new FormatStyle("rtf.tables.allowAutoFit", 5, Option.VALUE_TRUE);
      tree.addItem(p);
      p = new FormatStyle("rtf.tables.breakLongStrings", 5);
      // breakLongStrings defaults to true, and its dependent maxNbrLength below defaults to 20.
      p.setBoolValue(true);
      p.setEnabled(true);
      p.setMode(0);
      p.setState(1);
      tree.addItem(p);
      p = new FormatStyle("rtf.tables.breakLongStrings.maxNbrLength", 4);
      p.setIntValue(20);
      tree.addItem(p);
      p = new FormatStyle("rtf.tables.breakLongStrings.maxNbrWidth", 3, 1, Option.ENUM_ONE);
      tree.addItem(p);
      p = new FormatStyle("rtf.tables.breakLongStrings.useOptionalBreaks", 5);
      p.setBoolValue(true);
      tree.addItem(p);
      p = new FormatStyle("rtf.tables.neverKeepRowsTogether", 5);
      tree.addItem(p);

      p = new FormatStyle("rtf.images.storeGraphicsInRTF", 5, Option.VALUE_TRUE);
      tree.addItem(p);
      p = new FormatStyle("rtf.images.showFailedPaths", 5);
      tree.addItem(p);
      p = new FormatStyle("rtf.images.allowRotation", 5, Option.VALUE_TRUE);
      p.setFlag(256, false);
      tree.addItem(p);

      p = new FormatStyle("rtf.misc.tuneForMSWord", 5, Option.VALUE_TRUE);
      tree.addItem(p);
      p = new FormatStyle("rtf.misc.noTimeStamp", 5);
      tree.addItem(p);

      tree.addNames(SECTION_NAMES);
      return tree;
   }

   protected void finish()
   {
      // Each value is read by the same key it was registered under in createEncoder.
      includeParStyles = renderer.getBoolean("rtf.styles.include.parStyles");
      includeCharStyles = renderer.getBoolean("rtf.styles.include.charStyles");
      renderEmbeddedHtml = renderer.getBoolean("rtf.text.renderEmbeddedHTML");
      renderLineBreaks = renderer.getBoolean("rtf.text.renderLineBreaks");
      hlinks = renderer.getBoolean("rtf.hypertext.hlinks");
      bookmarks = renderer.getBoolean("rtf.hypertext.bookmarks");
      bookmarkPrefix = toIdentifier(renderer.getString("rtf.hypertext.bookmarks.prefix"));

      allowAutoFit = renderer.getBoolean("rtf.tables.allowAutoFit");
      neverKeepRowsTogether = renderer.getBoolean("rtf.tables.neverKeepRowsTogether");
      breakLongStrings = renderer.getBoolean("rtf.tables.breakLongStrings");
      maxNbrLength = renderer.getInt("rtf.tables.breakLongStrings.maxNbrLength");
      maxNbrWidth = renderer.getInt("rtf.tables.breakLongStrings.maxNbrWidth");
      // \zwbo is a zero-width break opportunity, so the text breaks only where needed; otherwise a
      // hard \line break is forced.
      lineBreakCode = renderer.getBoolean("rtf.tables.breakLongStrings.useOptionalBreaks") ? "\\zwbo " : "\\line ";
      // A blank template path becomes null, so later code can test for a missing template with
      // null.
      attachedTemplate = Messages.nullIfBlank(renderer.getString("rtf.styles.attachedTemplate"));

      storeGraphicsInRtf = renderer.getBoolean("rtf.images.storeGraphicsInRTF");
      showFailedPaths = renderer.getBoolean("rtf.images.showFailedPaths");
      imageFormat = renderer.getString("rtf.images.elementImageFormat");
      allowRotation = renderer.getBoolean("rtf.images.allowRotation");
      tuneForMsWord = renderer.getBoolean("rtf.misc.tuneForMSWord");
      noTimeStamp = renderer.getBoolean("rtf.misc.noTimeStamp");
   }

   // string breaking options are only available when table auto-fit is allowed
   private void applyBreakSettings(PropertyInspector table)
   {
      // With auto-fit off, breakLongStrings is disabled and brk is false even if its box is
      // ticked, so all three dependent rows are disabled too. With auto-fit on and breaking off,
      // only the breakLongStrings row stays enabled.
      boolean allow = table.getBoolean("rtf.tables.allowAutoFit");
      PropertyRow row;

      row = table.getPropertyByName("rtf.tables.breakLongStrings");
      row.setEnabled(allow);
      // Each row is notified after its enabled flag changes so that listeners see the new state.
      row.notifyChanged();
      boolean brk = allow ? row.getBoolean() : false;

      row = table.getPropertyByName("rtf.tables.breakLongStrings.maxNbrLength");
      row.setEnabled(brk);
      row.notifyChanged();
      row = table.getPropertyByName("rtf.tables.breakLongStrings.maxNbrWidth");
      row.setEnabled(brk);
      row.notifyChanged();
      row = table.getPropertyByName("rtf.tables.breakLongStrings.useOptionalBreaks");
      row.setEnabled(brk);
      row.notifyChanged();
   }

   protected void onInit(PropertyInspector table)
   {
      // Runs at initialisation so that the enabled rows match the loaded values before any edit.
      applyBreakSettings(table);
   }

   public void onChanged(RowChangeEvent evt)
   {
      String s = evt.getKeyName();
      // Only the two options that decide the enabling trigger a refresh of the dependent rows.
      if ((s == "rtf.tables.allowAutoFit") || (s == "rtf.tables.breakLongStrings"))
         applyBreakSettings(evt.getTable());
   }

   /**
    * Keeps only letters, digits and underscores, and prefixes b when the result is empty or does
    * not start with a letter. For example "my-prefix" becomes "myprefix", "1st" becomes "b1st" and
    * "" becomes "b".
    */
   private String toIdentifier(String s)
   {
      StringBuffer rc = new StringBuffer();
      int n = s.length();
      for (int i = 0; i < n; i++)
      {
         char ch = s.charAt(i);
         if (Character.isLetterOrDigit(ch) || (ch == '_'))
            rc.append(ch);
      }
      if ((rc.length() == 0) || !Character.isLetter(rc.charAt(0)))
         rc.insert(0, 'b');
      return rc.toString();
   }

   public Generator getGenerator()
   {
      // Passes a null host and mode 0, unlike createInstance, which takes both from its caller.
      return new RtfDocumentWriter(null, this, 0);
   }

   protected XmlGeneratorBase createInstance(GeneratorEngine host, int mode)
   {
      return new RtfDocumentWriter(host, this, mode);
   }

   protected AbstractLayoutElement createFormatter() {return new TextBlockWriter(this);}
   protected AbstractBlockRenderer createStyleSet() {return new ShapeRun(this);}
   protected AbstractSortFilter createWriter() {return new EscapedTextRun(this);}
   protected AbstractBlockRenderer getPrimaryFormatter() {return new PictureRun(this);}
   protected ElementProcessor createPageSet() {return new TableRowWriter(this);}

   static void appendEscaped(StringBuffer buf, char ch)
   {
      switch (ch)
      {
         case '\\' : buf.append("\\\\"); break;
         case '{' : buf.append("\\{"); break;
         case '}' : buf.append("\\}"); break;
         case (char)160 : buf.append("\\~"); break;  // non-breaking space
         default :
            // Characters below 128 are appended unchanged, including control characters such as
            // newline.
            if (ch < 128)
               buf.append(ch);
            else
            {
               buf.append("\\u").append(Integer.toString((short)ch)).append('?');
            }
      }
   }

  /**
   * Protects reserved characters.
   * A character following ESC is appended as is.
   */
   static String encodeRtfText(String s)
   {
      StringBuffer buf = new StringBuffer();
      int n = s.length();
      boolean appendAsIs = false;
      // Example: a, ESC, {, } gives a{\}. The ESC is dropped, the brace after it is kept raw, and
      // the last brace is escaped. A trailing ESC is dropped, and ESC ESC yields one raw ESC.
      for (int i = 0; i < n; i++)
      {
         char ch = s.charAt(i);
         if (appendAsIs)
         {
            buf.append(ch);
            appendAsIs = false;
            continue;
         }
         else if (ch == '\u001b')
         {
            appendAsIs = true;
            continue;
         }

         appendEscaped(buf, ch);
      }

      return buf.toString();
   }
}
