/*
 * Splits a template file into an ordered list of sections, each either plain text or a marker
 * comment, so a caller can walk them with getSections and fill in the recognized places. The
 * format given to the constructor fixes the comment delimiters and which comment names are
 * recognized: two names for HTML, one for CSS. Sections accumulate across loads until clear
 * empties them. Each Section can replace two known ${...} variables using an HtmlRenderer.
 */
package com.syrenix.html;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.util.FileUtils;
import com.syrenix.util.Messages;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

class TemplateFile {
   static final int HTML_FORMAT = 0;
   static final int CSS_FORMAT = 1;
   static final int TEXT_SECTION = 0;
   static final int HEAD_SECTION = 1;
   static final int BODY_SECTION = 2;
   static final int STYLES_SECTION = 3;
   private String openMarker;
   private String closeMarker;
   /**
    * Known marker names for the chosen format, each paired with the section type given to a
    * comment whose content matches it.
    */
   private Section[] sectionTypes;
   private Vector sections = new Vector();
   private File file;

   TemplateFile(int format) {
      switch(format) {
      case HTML_FORMAT:
         this.openMarker = "<!--";
         this.closeMarker = "-->";
         this.sectionTypes = new Section[]{new Section("syrenix-html-head", HEAD_SECTION), new Section("syrenix-html-body", BODY_SECTION)};
         break;
      case CSS_FORMAT:
         this.openMarker = "/*";
         this.closeMarker = "*/";
         this.sectionTypes = new Section[]{new Section("syrenix-styles", STYLES_SECTION)};
      }

   }

   void clear() {
      this.sections.clear();
      this.file = null;
   }

   boolean isEmpty() {
      return this.sections.isEmpty();
   }

   Enumeration getSections() {
      return this.sections.elements();
   }

   // Splits the file into plain text and marker comments; known markers get their section type
   void loadFile(String fileName) throws GeneratorException, IOException {
      // The file is recorded before reading, so getFileName reports it even when the read throws.
      this.file = new File(fileName);
      String text;
      InputStream in = null;

      try {
         in = new FileInputStream(this.file);
         text = FileUtils.readText(in);
      } finally {
         if (in != null) {
            try {
               in.close();
            } catch (IOException ignored) {
            }
         }

      }

      int j;
      int next;
      int i;
      // j marks the start of text not yet consumed; for "a<!--x-->b" the loop stores "a", then the
      // whole comment with its delimiters, and the tail "b" is added after the loop.
      for(j = 0; (i = text.indexOf(this.openMarker, j)) >= 0; j = next) {
         int tagEnd = i + this.openMarker.length();
         int sectionEnd;
         // An opener without a matching closer ends the scan, so everything from that opener on
         // falls into the trailing text section.
         if ((sectionEnd = text.indexOf(this.closeMarker, tagEnd)) < 0) {
            break;
         }

         // Skips an empty text section when two comments touch or the file starts with one.
         if (j < i) {
            this.sections.add(new Section(text.substring(j, i), TEXT_SECTION));
         }

         // The content is compared after Messages.normalize, ignoring case. A comment that matches
         // no known name stays a TEXT_SECTION.
         String tag = Messages.normalize(text.substring(tagEnd, sectionEnd));
         int type = TEXT_SECTION;
         int k = this.sectionTypes.length;

         while(--k >= 0) {
            if (tag.equalsIgnoreCase(this.sectionTypes[k].text)) {
               type = this.sectionTypes[k].type;
               break;
            }
         }

         next = sectionEnd + this.closeMarker.length();
         this.sections.add(new Section(text.substring(i, next), type));
      }

      if (j < text.length()) {
         this.sections.add(new Section(text.substring(j), TEXT_SECTION));
      }

   }

   String getFileName() {
      return this.file != null ? this.file.getName() : null;
   }

   static class Section {
      String text;
      int type;

      public Section(String text, int type) {
         this.text = text;
         this.type = type;
      }

      // Replaces ${syrenix-doc-root} and ${syrenix-encoding}; other variables are kept as written
      String expandVariables(HtmlRenderer renderer) {
         String text = this.text;
         int i = text.indexOf("${");
         if (i >= 0) {
            StringBuffer buffer = new StringBuffer();
            int start = 0;

            int end;
            // Each pass copies the text before "${", then the variable; an opener with no closing
            // character after it stops the loop, and the rest is copied unchanged.
            while((end = text.indexOf(125, i)) >= 0) {
               buffer.append(text.substring(start, i));
               // Names are trimmed, so "${ syrenix-encoding }" also matches.
               String varName = text.substring(i + 2, end).trim();
               if (varName.equals("syrenix-doc-root")) {
                  String docRoot = renderer.getBaseDir();
                  if (File.separatorChar != '/') {
                     // A root of C:\out turns "${syrenix-doc-root}/a.css" into "C:/out/a.css".
                     docRoot = docRoot.replace(File.separatorChar, '/');
                  }

                  buffer.append(docRoot);
               } else if (varName.equals("syrenix-encoding")) {
                  // The encoding variable is filled from the exporter's getMimeType result.
                  buffer.append(renderer.exporter.getMimeType());
               } else {
                  // An unknown name is copied through with its delimiters, so "${x}
                  // ${syrenix-doc-root}" becomes "${x} " followed by the base directory.
                  buffer.append(text.substring(i, end + 1));
               }

               start = end + 1;
               if ((i = text.indexOf("${", start)) < 0) {
                  break;
               }
            }

            buffer.append(text.substring(start));
            return buffer.toString();
         }

         return text;
      }
   }
}
