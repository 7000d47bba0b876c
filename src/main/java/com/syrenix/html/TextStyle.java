/*
 * Holds one resolved set of text and background CSS properties read from a TypedValueScope and
 * writes them as CSS declarations. Instances come from acquire, which reuses up to three pooled
 * objects kept on CssWriter and zeroes the counters. They are then filled by load, may be pruned
 * against another style with removeSame or removeSameIdentity, and go back with release. The hash
 * is built slot by slot in load and rebuilt in rehash with the same layout, so equals and hashCode
 * agree. changeCount counts every property that is set, while propertyCount counts only the
 * background color and the extra style.
 */
package com.syrenix.html;

import com.syrenix.util.Messages;
import com.syrenix.util.ArrayUtil;
import com.syrenix.model.ValueScope;
import com.syrenix.model.TypedValueScope;
import com.syrenix.model.ContextHolder;

import java.awt.Color;
import java.util.Vector;

final class TextStyle extends StyleBase {
   private static final String MONOSPACE = "monospace";
   private static final String SANS_SERIF = "sans-serif";
   private static final String SERIF = "serif";
   /**
    * Lowercased font names checked by Messages.contains to pick the generic family appended after
    * the quoted name.
    */
   private static final String[] MONOSPACE_FAMILIES = new String[]{"courier", "monospace"};
   private static final String[] SANS_FAMILIES = new String[]{"arial", "helvetica", "verdana", "sans-serif", "sansserif"};
   private static final String[] SERIF_FAMILIES = new String[]{"times", "serif"};
   private String fontFamily;
   private Number fontSize;
   private Boolean italic;
   private Boolean bold;
   private Boolean underline;
   private Boolean lineThrough;
   private Integer verticalAlign;
   private Color color;
   private Color backgroundColor;
   /**
    * Extra declarations filled by NodeState.load during load; they count as one property no matter
    * how many they hold.
    */
   private NodeState extraStyle = new NodeState();
   /**
    * Owners of each loaded value, kept so removeSameIdentity can tell whether two styles got a
    * property from the same scope object.
    */
   private ValueScope fontFamilyProperty;
   private ValueScope fontSizeProperty;
   private ValueScope italicProperty;
   private ValueScope boldProperty;
   private ValueScope underlineProperty;
   private ValueScope lineThroughProperty;
   private ValueScope verticalAlignProperty;
   private ValueScope colorProperty;
   private ValueScope backgroundProperty;
   /**
    * Counts how many of backgroundColor and extraStyle were set since acquire.
    */
   private int propertyCount;

   private TextStyle() {
   }

   // Reuses one of up to three pooled instances before creating a new one
   static TextStyle acquire(CssWriter writer) {
      TextStyle style;
      if ((style = CssWriter.pool[0]) != null) {
         CssWriter.pool[0] = null;
      } else if ((style = CssWriter.pool[1]) != null) {
         CssWriter.pool[1] = null;
      } else if ((style = CssWriter.pool[2]) != null) {
         CssWriter.pool[2] = null;
      } else {
         style = new TextStyle();
      }

      // Only writer and the three counters are reset here; load overwrites every property field,
      // so load must run before the style is read.
      style.writer = writer;
      style.hash = 0;
      style.changeCount = 0;
      style.propertyCount = 0;
      return style;
   }

   /**
    * Puts this instance into the first free pool slot; when all three are taken it is simply
    * dropped for the garbage collector. The writer is cleared either way, so writeTextCss must not
    * run on a released style that has a font size.
    */
   void release() {
      if (CssWriter.pool[0] == null) {
         CssWriter.pool[0] = this;
      } else if (CssWriter.pool[1] == null) {
         CssWriter.pool[1] = this;
      } else if (CssWriter.pool[2] == null) {
         CssWriter.pool[2] = this;
      }

      this.writer = null;
   }

   /**
    * Reads each property from the scope that owns it and skips it when that owner appears in
    * excluded. The hash and changeCount continue from their current values, which acquire zeroes,
    * and each property fills one slot as hash = hash * 31 + valueHash, with an absent value adding
    * 0.
    */
   void load(TypedValueScope attributes, Vector excluded, boolean includeExtra) {
      int hash = this.hash;
      int changeCount = this.changeCount;
      ValueScope attr;
      if ((attr = attributes.getEntryOwner(34603009)) != null && !ArrayUtil.contains(excluded, attr)) {
         this.fontFamily = (String)attr.getValueById(34603009);
         hash += this.fontFamily.hashCode();
         this.fontFamilyProperty = attr;
         ++changeCount;
      } else {
         this.fontFamily = null;
         this.fontFamilyProperty = null;
      }

      hash *= 31;
      if ((attr = attributes.getEntryOwner(34668545)) != null && !ArrayUtil.contains(excluded, attr)) {
         this.fontSizeProperty = attr;
         this.fontSize = (Number)attr.getValueById(34668545);
         // A size of zero or below counts as unset, yet fontSizeProperty still records its owner.
         if (this.fontSize.floatValue() > 0.0F) {
            hash += this.fontSize.hashCode();
            ++changeCount;
         } else {
            this.fontSize = null;
         }
      } else {
         this.fontSizeProperty = null;
         this.fontSize = null;
      }

      hash *= 31;
      if ((attr = attributes.getEntryOwner(34734082)) != null && !ArrayUtil.contains(excluded, attr)) {
         this.italic = (Boolean)attr.getValueById(34734082);
         hash += this.italic.hashCode();
         this.italicProperty = attr;
         ++changeCount;
      } else {
         this.italic = null;
         this.italicProperty = null;
      }

      hash *= 31;
      if ((attr = attributes.getEntryOwner(34734081)) != null && !ArrayUtil.contains(excluded, attr)) {
         this.bold = (Boolean)attr.getValueById(34734081);
         hash += this.bold.hashCode();
         this.boldProperty = attr;
         ++changeCount;
      } else {
         this.bold = null;
         this.boldProperty = null;
      }

      hash *= 31;
      if ((attr = attributes.getEntryOwner(35651585)) != null && !ArrayUtil.contains(excluded, attr)) {
         this.underline = (Boolean)attr.getValueById(35651585);
         hash += this.underline.hashCode();
         this.underlineProperty = attr;
         ++changeCount;
      } else {
         this.underline = null;
         this.underlineProperty = null;
      }

      hash *= 31;
      if ((attr = attributes.getEntryOwner(35651586)) != null && !ArrayUtil.contains(excluded, attr)) {
         this.lineThrough = (Boolean)attr.getValueById(35651586);
         hash += this.lineThrough.hashCode();
         this.lineThroughProperty = attr;
         ++changeCount;
      } else {
         this.lineThrough = null;
         this.lineThroughProperty = null;
      }

      hash *= 31;
      if ((attr = attributes.getEntryOwner(35651587)) != null && !ArrayUtil.contains(excluded, attr)) {
         this.verticalAlign = (Integer)attr.getValueById(35651587);
         hash += this.verticalAlign.hashCode();
         this.verticalAlignProperty = attr;
         ++changeCount;
      } else {
         this.verticalAlign = null;
         this.verticalAlignProperty = null;
      }

      hash *= 31;
      if ((attr = attributes.getEntryOwner(36700161)) != null && !ArrayUtil.contains(excluded, attr)) {
         this.color = ContextHolder.getColorFrom(attr, 36700161);
         hash += this.color.hashCode();
         this.colorProperty = attr;
         ++changeCount;
      } else {
         this.color = null;
         this.colorProperty = null;
      }

      // With includeExtra false the two background slots are still multiplied in (31 * 31), so the
      // hash layout matches rehash.
      if (includeExtra) {
         this.backgroundColor = null;
         // When the flag owner holds Boolean.TRUE, the color comes from a second lookup that is
         // checked against excluded; otherwise the flag owner itself is checked and the color
         // becomes CssWriter.TRANSPARENT.
         if ((attr = attributes.getEntryOwner(36700162)) != null) {
            if (attr.getValueById(36700162) == Boolean.TRUE) {
               if ((attr = attributes.getEntryOwner(36700163)) != null && !ArrayUtil.contains(excluded, attr)) {
                  this.backgroundColor = ContextHolder.getColorFrom(attr, 36700163);
               }
            } else if (!ArrayUtil.contains(excluded, attr)) {
               this.backgroundColor = CssWriter.TRANSPARENT;
            }
         }

         hash *= 31;
         if (this.backgroundColor != null) {
            hash += this.backgroundColor.hashCode();
            // backgroundProperty records the color owner when the flag was TRUE and the flag owner
            // when the color is transparent.
            this.backgroundProperty = attr;
            ++changeCount;
            ++this.propertyCount;
         } else {
            this.backgroundProperty = null;
         }

         this.extraStyle.load(attributes, 37748736, excluded);
         hash *= 31;
         if (!this.extraStyle.isEmpty()) {
            hash += this.extraStyle.hashCode();
            ++changeCount;
            ++this.propertyCount;
         }
      } else {
         this.backgroundColor = null;
         this.backgroundProperty = null;
         this.extraStyle.reset();
         hash *= 31 * 31;
      }

      this.hash = hash;
      this.changeCount = changeCount;
   }

   /**
    * Loads with no exclusions and with the background and extra style included.
    */
   void load(TypedValueScope attributes) {
      this.load(attributes, null, true);
   }

   /**
    * Clears each property whose value equals the one in other, then lowers changeCount by the
    * number cleared and rebuilds the hash. For example, a style with bold TRUE and a color, pruned
    * against one with bold TRUE, keeps only the color, and its changeCount drops from 2 to 1.
    */
   void removeSame(TextStyle other) {
      int count = 0;
      if (this.fontFamily != null && this.fontFamily.equals(other.fontFamily)) {
         this.fontFamily = null;
         ++count;
      }

      if (this.fontSize != null && this.fontSize.equals(other.fontSize)) {
         this.fontSize = null;
         ++count;
      }

      if (this.italic != null && this.italic.equals(other.italic)) {
         this.italic = null;
         ++count;
      }

      if (this.bold != null && this.bold.equals(other.bold)) {
         this.bold = null;
         ++count;
      }

      if (this.underline != null && this.underline.equals(other.underline)) {
         this.underline = null;
         ++count;
      }

      if (this.lineThrough != null && this.lineThrough.equals(other.lineThrough)) {
         this.lineThrough = null;
         ++count;
      }

      if (this.verticalAlign != null && this.verticalAlign.equals(other.verticalAlign)) {
         this.verticalAlign = null;
         ++count;
      }

      if (this.color != null && this.color.equals(other.color)) {
         this.color = null;
         ++count;
      }

      if (this.backgroundColor != null && this.backgroundColor.equals(other.backgroundColor)) {
         this.backgroundColor = null;
         ++count;
         // Background and extra style also lower propertyCount, keeping it in step with
         // changeCount.
         --this.propertyCount;
      }

      // The extra style counts as one removed property only when removeSame leaves it empty.
      if (!this.extraStyle.isEmpty()) {
         this.extraStyle.removeSame(other.extraStyle);
         if (this.extraStyle.isEmpty()) {
            ++count;
            --this.propertyCount;
         }
      }

      if (count > 0) {
         this.changeCount -= count;
         this.rehash();
      }
   }

   /**
    * Like removeSame, but a property is cleared when it came from the very same owner scope as in
    * other, compared by reference, whatever its value; the extra style is still compared by value.
    */
   void removeSameIdentity(TextStyle other) {
      int count = 0;
      if (this.fontFamily != null && this.fontFamilyProperty == other.fontFamilyProperty) {
         this.fontFamily = null;
         ++count;
      }

      if (this.fontSize != null && this.fontSizeProperty == other.fontSizeProperty) {
         this.fontSize = null;
         ++count;
      }

      if (this.italic != null && this.italicProperty == other.italicProperty) {
         this.italic = null;
         ++count;
      }

      if (this.bold != null && this.boldProperty == other.boldProperty) {
         this.bold = null;
         ++count;
      }

      if (this.underline != null && this.underlineProperty == other.underlineProperty) {
         this.underline = null;
         ++count;
      }

      if (this.lineThrough != null && this.lineThroughProperty == other.lineThroughProperty) {
         this.lineThrough = null;
         ++count;
      }

      if (this.verticalAlign != null && this.verticalAlignProperty == other.verticalAlignProperty) {
         this.verticalAlign = null;
         ++count;
      }

      if (this.color != null && this.colorProperty == other.colorProperty) {
         this.color = null;
         ++count;
      }

      if (this.backgroundColor != null && this.backgroundProperty == other.backgroundProperty) {
         this.backgroundColor = null;
         ++count;
         --this.propertyCount;
      }

      if (!this.extraStyle.isEmpty()) {
         this.extraStyle.removeSame(other.extraStyle);
         if (this.extraStyle.isEmpty()) {
            ++count;
            --this.propertyCount;
         }
      }

      if (count > 0) {
         this.changeCount -= count;
         this.rehash();
      }
   }

   /**
    * Rebuilds the hash from zero with the same ten slots in the same order as load, so a pruned
    * style hashes like a freshly acquired style loaded with the same values.
    */
   private void rehash() {
      int hash = this.fontFamily != null ? this.fontFamily.hashCode() : 0;
      hash *= 31;
      hash += this.fontSize != null ? this.fontSize.hashCode() : 0;
      hash *= 31;
      hash += this.italic != null ? this.italic.hashCode() : 0;
      hash *= 31;
      hash += this.bold != null ? this.bold.hashCode() : 0;
      hash *= 31;
      hash += this.underline != null ? this.underline.hashCode() : 0;
      hash *= 31;
      hash += this.lineThrough != null ? this.lineThrough.hashCode() : 0;
      hash *= 31;
      hash += this.verticalAlign != null ? this.verticalAlign.hashCode() : 0;
      hash *= 31;
      hash += this.color != null ? this.color.hashCode() : 0;
      hash *= 31;
      hash += this.backgroundColor != null ? this.backgroundColor.hashCode() : 0;
      hash *= 31;
      hash += !this.extraStyle.isEmpty() ? this.extraStyle.hashCode() : 0;
      this.hash = hash;
   }

   public int hashCode() {
      return this.hash;
   }

   /**
    * Compares the hash first as a quick reject, then every property field; the owner scopes are
    * ignored.
    */
   public boolean equals(Object object) {
      if (!(object instanceof TextStyle)) {
         return false;
      } else {
         TextStyle other = (TextStyle)object;
         return this.hash == other.hash && ArrayUtil.equal(this.fontFamily, other.fontFamily) && ArrayUtil.equal(this.fontSize, other.fontSize) && this.italic == other.italic && this.bold == other.bold && this.underline == other.underline && this.lineThrough == other.lineThrough && ArrayUtil.equal(this.verticalAlign, other.verticalAlign) && ArrayUtil.equal(this.color, other.color) && ArrayUtil.equal(this.backgroundColor, other.backgroundColor) && this.extraStyle.equals(other.extraStyle);
      }
   }

   /**
    * True when no property at all is set.
    */
   boolean isEmpty() {
      return this.changeCount == 0;
   }

   /**
    * Same field comparison as equals but without the hash check, and false for null.
    */
   boolean sameAs(TextStyle other) {
      return other != null && ArrayUtil.equal(this.fontFamily, other.fontFamily) && ArrayUtil.equal(this.fontSize, other.fontSize) && this.italic == other.italic && this.bold == other.bold && this.underline == other.underline && this.lineThrough == other.lineThrough && ArrayUtil.equal(this.verticalAlign, other.verticalAlign) && ArrayUtil.equal(this.color, other.color) && ArrayUtil.equal(this.backgroundColor, other.backgroundColor) && this.extraStyle.equals(other.extraStyle);
   }

   boolean hasFontSize() {
      return this.fontSize != null;
   }

   boolean hasSizeValue() {
      return this.fontSize != null;
   }

   Number getFontSize() {
      return this.fontSize;
   }

   /**
    * True when backgroundColor or the extra style is set.
    */
   boolean hasChanges() {
      return this.propertyCount != 0;
   }

   /**
    * True when at least one text property is set: a style with only a background color has
    * changeCount 1 and propertyCount 1, so it reports false.
    */
   boolean isChanged() {
      return this.changeCount != this.propertyCount;
   }

   void writeCss(StringBuffer buffer) {
      this.writeTextCss(buffer);
      this.writeBackgroundCss(buffer);
   }

   /**
    * Each declaration ends with "; " and is written only for a non-null property.
    */
   void writeTextCss(StringBuffer buffer) {
      if (this.fontFamily != null) {
         buffer.append("font-family: \"").append(this.fontFamily).append('"');
         String lower = this.fontFamily.toLowerCase();
         // Only the first matching list adds a fallback, so a name matching several lists gets
         // monospace first, then sans-serif, then serif.
         if (Messages.contains(lower, MONOSPACE_FAMILIES)) {
            buffer.append(", ").append("monospace");
         } else if (Messages.contains(lower, SANS_FAMILIES)) {
            buffer.append(", ").append("sans-serif");
         } else if (Messages.contains(lower, SERIF_FAMILIES)) {
            buffer.append(", ").append("serif");
         }

         buffer.append("; ");
      }

      if (this.fontSize != null) {
         buffer.append("font-size: ");
         // Uses the writer set by acquire to scale the size.
         this.writer.appendScaledLength(buffer, this.fontSize.floatValue());
         buffer.append("; ");
      }

      if (this.italic != null) {
         buffer.append("font-style: ");
         buffer.append(this.italic == Boolean.TRUE ? "italic" : "normal");
         buffer.append("; ");
      }

      if (this.bold != null) {
         buffer.append("font-weight: ");
         buffer.append(this.bold == Boolean.TRUE ? "bold" : "normal");
         buffer.append("; ");
      }

      // Setting either flag writes the declaration: underline TRUE with lineThrough FALSE gives
      // "text-decoration: underline; ", and both FALSE give "text-decoration: none; ".
      if (this.underline != null || this.lineThrough != null) {
         buffer.append("text-decoration:");
         boolean underline = this.underline == Boolean.TRUE;
         boolean lineThrough = this.lineThrough == Boolean.TRUE;
         if (underline || lineThrough) {
            if (underline) {
               buffer.append(' ').append("underline");
            }

            if (lineThrough) {
               buffer.append(' ').append("line-through");
            }
         } else {
            buffer.append(' ').append("none");
         }

         buffer.append("; ");
      }

      if (this.verticalAlign != null) {
         // Values other than 1 and 2 write nothing.
         switch(this.verticalAlign) {
         case 1:
            buffer.append("vertical-align: sub");
            buffer.append("; ");
            break;
         case 2:
            buffer.append("vertical-align: sup");
            buffer.append("; ");
         }
      }

      if (this.color != null) {
         buffer.append("color: ");
         buffer.append(CssWriter.colorToCss(this.color));
         buffer.append("; ");
      }

   }

   /**
    * Writes background-color, then whatever the extra style writes.
    */
   void writeBackgroundCss(StringBuffer buffer) {
      if (this.backgroundColor != null) {
         buffer.append("background-color: ");
         buffer.append(CssWriter.colorToCss(this.backgroundColor));
         buffer.append("; ");
      }

      this.extraStyle.writeCss(buffer);
   }

   /**
    * Returns the full declaration string, with text properties first.
    */
   public String toString() {
      StringBuffer buffer = new StringBuffer();
      this.writeCss(buffer);
      return buffer.toString();
   }
}
