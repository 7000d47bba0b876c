/*
 * Defines, as interface constants, the integer key, dotted name and spec of every style property,
 * grouped by element kind: text, paragraph, text flow, table, row, cell, list, list item, image,
 * style, document, section, rule and spacer, and control. Each key packs a hierarchy into its
 * bits. The top byte picks the element kind, the following nibbles pick nested groups and the low
 * byte picks the property, so the masks at the top strip a property key back to the key of an
 * enclosing group. For each kind there is a TemplateProperty[] of specs, an Attribute[] naming its
 * group keys and, for sided properties such as margins and borders, int[] arrays of per-side keys.
 * Two-dimensional arrays then reuse these per-kind arrays by reference, and all of them except the
 * document pair are matched row for row with an Attribute[][] of groups.
 */
package com.syrenix.element;

import com.syrenix.util.LengthUnit;
import com.syrenix.model.Attribute;
import com.syrenix.model.AttributeDef;
import com.syrenix.model.Option;

/**
 * Contains definitions of style property keys, names and specs.
 */
public interface StyleConstants {

    /**
     * Masks that keep the key bits of each group level.
     */
    int maskLevelTop = 0x7f000000;
    /**
     * Each mask keeps four more bits than the one before it, so applying them in turn strips a key
     * back one group level at a time; for textFontSizeAbsolute, 0x02110001 & 0x7ff00000 is
     * 0x02100000, which is the key of textFontGroup.
     */
    int maskLevelSecond = 0x7ff00000;
    /**
     * One level finer: 0x02110001 & 0x7fff0000 is 0x02110000, which is textFontSizeGroup. So the
     * absolute and relative font size keys both reduce to the text.font.size group here, while
     * maskLevelSecond takes them one step further out to text.font.
     */
    int maskLevelThird = 0x7fff0000;
    /**
     * Needed for keys whose group sits in bits 12 to 15: tableCellAlignHorz 0x06101001 &
     * 0x7ffff000 gives 0x06101000, which is tableCellAlignGroup, whereas maskLevelThird only
     * reaches 0x06100000, which is tableCellBase.
     */
    int maskLevelFourth = 0x7ffff000;
    /**
     * The finest group level, used for per-side subgroups in bits 8 to 11:
     * paragraphBorderLeftStyle 0x04200101 & 0x7fffff00 gives 0x04200100, which is
     * paragraphBorderLeftGroup, while the same key under maskLevelSecond gives 0x04200000, which
     * is paragraphBorderGroup.
     */
    int maskLevelFifth = 0x7fffff00;
    /**
     * Keeps only the property number inside its group, and those numbers repeat across groups:
     * every border style key here ends in 0x01, every thickness key in 0x02 and every color key in
     * 0x03, on any element and any side. So 0x04200103 & 0xff is 0x03, exactly as 0x06300003 &
     * 0xff is.
     */
    int maskLowByte = 0xff;

    /**
     * Orders the level masks from coarsest to finest: index 0 keeps only the element byte, and
     * each later index keeps one more group level. The final -1 keeps all 32 bits and returns a
     * key unchanged, so for 0x04200101, index 0 gives 0x04000000, index 4 gives 0x04200100 and
     * index 5 gives the key itself. The five level masks clear bit 31, which loses nothing because
     * every key defined here is below 0x80000000.
     */
    int[] unitMaskValues = {
        maskLevelTop,
        maskLevelSecond,
        maskLevelThird,
        maskLevelFourth,
        maskLevelFifth,
        -1
    };

    /*------------------------------------------------------------------------*/

    /**
     * Mask of bits 8-11 of a key.
     */
    int maskHighByteNibble = 0x00000f00;

    /*------------------------------------------------------------------------*/

    int flagOn = 1;
    /**
     * flagOn, flagSecond and flagThird are the consecutive counts 1, 2 and 3 rather than separate
     * bits. So flagOn | flagSecond equals flagThird, and the three can't be combined as
     * independent bit flags.
     */
    int flagSecond = 2;
    int flagThird = 3;

    /*------------------------------------------------------------------------*/

    AttributeDef defaultBooleanSpec = new AttributeDef(
        5,
        StyleSets.defaultOutputStyle
    );

    /**
     * A single AttributeDef built from PropertyValues.delimiterDefault. This same object is passed
     * to both the txtfl.delimiter.type spec and the list.item.delimiter.type spec, which then
     * differ only in their other arguments.
     */
    AttributeDef defaultDelimiterSpec = new AttributeDef(
        5,
        PropertyValues.delimiterDefault
    );

    /*------------------------------------------------------------------------*/

    int compOutputStyle = 0x70000000;
    /**
     * contextOutputStyle, like compOutputStyle before it and the keys after it, uses a top byte
     * from 0x70 to 0x75. That is above every element-kind byte used for property keys here, which
     * run from 0x01 to 0x12. These keys are zero below the top byte, so maskLevelTop and every
     * finer mask return them unchanged.
     */
    int contextOutputStyle = 0x71000000;
    /**
     * contentOutputStyle, compOutputStyle and contextOutputStyle each have a spec in the first row
     * of sectionPropertySpecs, rulePropertySpecs and controlPropertySpecs. Those are three
     * separate TemplateProperty objects built with identical arguments, not one shared instance,
     * so a change to one spec has to be repeated in the other two.
     */
    int contentOutputStyle = 0x72000000;
    /**
     * secOutputStyle has a spec only in the first row of sectionPropertySpecs, where it sits
     * between the context and content output style specs.
     */
    int secOutputStyle = 0x73000000;
    /**
     * rowOutputStyle has a spec only in the first row of rulePropertySpecs, so among the composite
     * arrays shown, only the rule and spacer specs include it.
     */
    int rowOutputStyle = 0x74000000;
    /**
     * ctrlOutputStyle has a spec only in the first row of controlPropertySpecs, in the same slot
     * that secOutputStyle and rowOutputStyle fill in the section and rule arrays.
     */
    int ctrlOutputStyle = 0x75000000;

    /**
     * These name strings match, character for character, the literal names that the output style
     * specs pass alongside their keys. The specs don't reference these constants, so renaming a
     * property means changing both places to keep them equal.
     */
    String compOutputStyleKey = "comp.outputStyle";
    /**
     * Same text as the literal name given to the contextOutputStyle spec in the section, rule and
     * control arrays.
     */
    String contextOutputStyleKey = "context.outputStyle";
    String contentOutputStyleKey = "content.outputStyle";
    /**
     * Same text as the literal name given to the secOutputStyle spec, which exists only in
     * sectionPropertySpecs.
     */
    String secOutputStyleKey = "sec.outputStyle";
    String rowOutputStyleKey = "row.outputStyle";
    String ctrlOutputStyleKey = "ctrl.outputStyle";


    // **************************************************
    // **** TEXT RELATED  *******************************
    // **************************************************

    /**
     * Key of the text style element.
     */
    int textStyleBase = 0x01000000;

    /**
     * Prefixes the text property keys.
     */
    int sizeOptionBase = 0x02000000;

    // Text font

    int textFontGroup = 0x02100000;
    /**
     * textFontName 0x02100001 & maskLevelSecond gives 0x02100000, the text.font group. Its spec
     * uses TemplateProperty.fontNameOption, the same option the doc.default.font spec uses, but
     * only the document spec adds an AttributeDef holding the string "Arial".
     */
    int textFontName = 0x02100001;

    // Text font size

    int textFontSizeGroup = 0x02110000;
    /**
     * Its spec is the only one in textPropertySpecs given an AttributeDef[]. That array holds
     * TemplateProperty.sizeOption, an AttributeDef pairing 7 with textFontSizeKey, a fixed list of
     * fifteen sizes from 8 to 72, and an AttributeDef pairing 3 with 10, a value that appears in
     * that list. textFontSizeKey, "text.font.size", is the same text as the name of the
     * textFontSizeGroup Attribute.
     */
    int textFontSizeAbsolute = 0x02110001;
    /**
     * The relative size shares textFontSizeGroup with the absolute one, because 0x02110002 &
     * maskLevelThird is 0x02110000. Its spec instead carries SpecFlags.percentValue and
     * SpecFlags.relativeValue, the same pair used by the image zoom factor, the image fit-frame
     * sizes and spacer.height.relative.
     */
    int textFontSizeRelative = 0x02110002;

    // Text font style (bold, italic)

    int textFontStyleGroup = 0x02120000;
    /**
     * Bold and italic sit in the third-level group text.font.style, 0x02120000, which is nested
     * inside text.font: 0x02120001 & maskLevelSecond gives 0x02100000, which is textFontGroup.
     * Their specs pass only a name and the number 5, with no extra AttributeDef.
     */
    int textFontStyleBold = 0x02120001;
    /**
     * Differs from bold only in its low byte, 0x02 against 0x01, so the two can't be told apart by
     * any group mask.
     */
    int textFontStyleItalic = 0x02120002;

    // Text decorations

    int textDecorGroup = 0x02200000;
    /**
     * Underline, strikethrough and vshift share textDecorGroup: 0x02200001 & maskLevelSecond is
     * 0x02200000, a second-level group directly under the text property prefix sizeOptionBase,
     * 0x02000000.
     */
    int textDecorUnderline = 0x02200001;
    /**
     * Like underline, strikethrough is built from a name and the number 5 alone, so the two specs
     * differ only in key and name.
     */
    int textDecorStrikethrough = 0x02200002;
    /**
     * Unlike the other two decoration keys, vshift is a choice between values. Its spec takes
     * PropertyValues.vshiftValues and vshiftNames, and adds an AttributeDef holding
     * PropertyValues.vshiftDefault.
     */
    int textDecorVshift = 0x02200003;

    // Text colors

    int textColorGroup = 0x02300000;
    /**
     * The foreground spec passes Option.colorValue, and so does text.border.color, but the
     * background spec passes only 8. So the color specs in this one group are built with different
     * arguments.
     */
    int textColorForeground = 0x02300001;
    /**
     * The key 0x02300002 falls between foreground and background, yet textPropertySpecs lists the
     * opaque spec after the background spec, so array order and key order differ in this group.
     */
    int textColorOpaque = 0x02300002;
    /**
     * Background color ends in 0x03, but the whole text.color group reduces to 0x02300000 under
     * maskLevelSecond whatever the low byte.
     */
    int textColorBackground = 0x02300003;

    // Text borders

    int textBorderGroup = 0x02400000;
    /**
     * The style spec takes PropertyValues.borderStyleValues, borderStyleNames and 102. Every
     * border style spec in this interface repeats that pattern except rule.style, which passes the
     * literal values {1, 2, 3, 4} with the same names.
     */
    int textBorderStyle = 0x02400001;
    /**
     * Thickness takes its values and names from PropertyValues.borderThicknessValues and
     * borderThicknessNames, shared by every element border thickness here except rule.thickness.
     */
    int textBorderThickness = 0x02400002;
    /**
     * Color ends in 0x03 like every border color key, and here it also passes Option.colorValue.
     */
    int textBorderColor = 0x02400003;

    // Hyperlink formatting

    int textHlinkGroup = 0x02500000;
    /**
     * Format is a choice from hlinkFormatValues and hlinkFormatNames, with an AttributeDef holding
     * PropertyValues.hlinkFormatDefault. 0x02500001 & maskLevelSecond gives textHlinkGroup,
     * 0x02500000.
     */
    int textHlinkFormat = 0x02500001;
    /**
     * Built as a ConstantElement with 101, the same kind of entry as textStyleBase and the five
     * document hyperlink style keys. Its low byte is zero, so it also works as a fifth-level
     * parent: textHlinkStyleUse 0x02500101 & maskLevelFifth gives back 0x02500100. It has no
     * Attribute of its own in textGroups.
     */
    int textHlinkStyle = 0x02500100;
    /**
     * A choice from hlinkStyleUseValues and hlinkStyleUseNames with an AttributeDef holding
     * hlinkStyleUseDefault. Under maskLevelSecond it still reduces to the text.hlink group.
     */
    int textHlinkStyleUse = 0x02500101;

    // Text options

    int textOptionGroup = 0x02600000;
    /**
     * Both text options, 0x02600001 and 0x02600002, reduce to the text.option group, 0x02600000,
     * under maskLevelSecond. Their specs pass only a name and 5.
     */
    int textOptionNbsps = 0x02600001;
    /**
     * Its name, text.option.renderNLs, keeps mixed case, and because name strings are compared as
     * written, any lookup has to use the same capitalisation.
     */
    int textOptionRenderNLs = 0x02600002;

    /*------------------------------------------------------------------------*/

    String textFontSizeKey = "text.font.size";
    /**
     * Each ConstantElement entry sits in a TemplateProperty[] array, so ConstantElement has to be
     * assignable to TemplateProperty. stylePropertySpecs, sectionPropertySpecs, rulePropertySpecs,
     * controlPropertySpecs and paragraphLikeSpecs all hold this same array object. An element
     * changed here is therefore seen through every one of them. Those composite arrays refer to
     * this array by simple name, so they have to stay below it in the file.
     */
    TemplateProperty[] textPropertySpecs = {
        new ConstantElement(
            textStyleBase,
            "text.style",
            101
        ),

        new TemplateProperty(
            textFontName,
            "text.font.name",
            1,
            3,
            TemplateProperty.fontNameOption
        ),

        new TemplateProperty(
            textFontSizeAbsolute,
            "text.font.size.absolute",
            3,
            1,
            new AttributeDef[] {
                TemplateProperty.sizeOption,
                new AttributeDef(
                    7,
                    textFontSizeKey
                ),
                new AttributeDef(
                    4,
                    new int[] {8, 9, 10, 11, 12, 14, 16, 18, 20, 24, 26, 28, 36, 48, 72}
                ),
                new AttributeDef(
                    3,
                    10
                )
            }
        ),

        new TemplateProperty(
            textFontSizeRelative,
            "text.font.size.relative",
            3,
            1,
            SpecFlags.percentValue,
            SpecFlags.relativeValue
        ),

        new TemplateProperty(
            textFontStyleBold,
            "text.font.style.bold",
            5
        ),

        new TemplateProperty(
            textFontStyleItalic,
            "text.font.style.italic",
            5
        ),

        new TemplateProperty(
            textDecorUnderline,
            "text.decor.underline",
            5
        ),

        new TemplateProperty(
            textDecorStrikethrough,
            "text.decor.strikethrough",
            5
        ),

        new TemplateProperty(
            textDecorVshift,
            "text.decor.vshift",
            PropertyValues.vshiftValues,
            PropertyValues.vshiftNames,
            new AttributeDef(
                5,
                PropertyValues.vshiftDefault
            )
        ),


        new TemplateProperty(
            textColorForeground,
            "text.color.foreground",
            8,
            Option.colorValue
        ),

        new TemplateProperty(
            textColorBackground,
            "text.color.background",
            8
        ),

        new TemplateProperty(
            textColorOpaque,
            "text.color.opaque",
            5
        ),

        new TemplateProperty(
            textBorderStyle,
            "text.border.style",
            PropertyValues.borderStyleValues,
            PropertyValues.borderStyleNames,
            102
        ),

        new TemplateProperty(
            textBorderThickness,
            "text.border.thickness",
            PropertyValues.borderThicknessValues,
            PropertyValues.borderThicknessNames
        ),

        new TemplateProperty(
            textBorderColor,
            "text.border.color",
            8,
            Option.colorValue
        ),

        new TemplateProperty(
            textHlinkFormat,
            "text.hlink.fmt",
            PropertyValues.hlinkFormatValues,
            PropertyValues.hlinkFormatNames,
            new AttributeDef(
                5,
                PropertyValues.hlinkFormatDefault
            )
        ),

        new ConstantElement(
            textHlinkStyle,
            "text.hlink.style",
            101
        ),

        new TemplateProperty(
            textHlinkStyleUse,
            "text.hlink.style.use",
            PropertyValues.hlinkStyleUseValues,
            PropertyValues.hlinkStyleUseNames,
            new AttributeDef(
                5,
                PropertyValues.hlinkStyleUseDefault
            )
        ),

        new TemplateProperty(
            textOptionNbsps,
            "text.option.nbsps",
            5
        ),

        new TemplateProperty(
            textOptionRenderNLs,
            "text.option.renderNLs",
            5
        )
    };

    /*------------------------------------------------------------------------*/

    Attribute[] textGroups = {
        new Attribute(
            textFontGroup,
            "text.font"
        ),
        new Attribute(
            textFontSizeGroup,
            "text.font.size"
        ),
        new Attribute(
            textFontStyleGroup,
            "text.font.style"
        ),
        new Attribute(
            textDecorGroup,
            "text.decor"
        ),
        new Attribute(
            textColorGroup,
            "text.color"
        ),
        new Attribute(
            textBorderGroup,
            "text.border"
        ),
        new Attribute(
            textHlinkGroup,
            "text.hlink"
        ),
        new Attribute(
            textOptionGroup,
            "text.option"
        )
    };

    // **************************************************
    // **** PARAGRAPH RELATED  **************************
    // **************************************************

    /**
     * Key of the paragraph style element.
     */
    int paragraphStyleBase = 0x03000000;

    /**
     * Prefixes the paragraph property keys.
     */
    int paragraphBase = 0x04000000;

    /**
     * paragraphLevel has low byte 2, and no key in this block has low byte 1 directly under
     * paragraphBase. Its spec pairs the ten literal values 0 to 9 with ten names, where value 0 is
     * "Body text" and value n is "Level n", and it adds SpecFlags.levelValue, which no other spec
     * uses.
     */
    int paragraphLevel = 0x04000002;
    /**
     * Alignment uses the shared PropertyValues.alignValues and alignNames, the same arrays as
     * table.alignment and the horizontal cell alignment of tables, rows and cells.
     */
    int paragraphAlignment = 0x04000003;
    /**
     * Line height passes 3, 1 and TemplateProperty.sizeOption, the same option object that heads
     * the AttributeDef[] of text.font.size.absolute.
     */
    int paragraphLineHeight = 0x04000004;

    // Background

    int paragraphBkgrGroup = 0x04100000;
    /**
     * Opaque and color both reduce to paragraphBkgrGroup, 0x04100000, under maskLevelSecond.
     */
    int paragraphBkgrOpaque = 0x04100001;
    /**
     * The background color spec passes only 8 and no Option.colorValue, as do the table, row and
     * cell background colors.
     */
    int paragraphBkgrColor = 0x04100002;

    // Paragraph borders

    int paragraphBorderGroup = 0x04200000;
    /**
     * The whole-border keys 0x04200001 to 0x04200003 sit directly in paragraphBorderGroup with
     * zero in bits 8 to 11. So maskHighByteNibble gives 0 for them, while the side keys below give
     * 1 to 4.
     */
    int paragraphBorderStyle = 0x04200001;
    int paragraphBorderThickness = 0x04200002;
    int paragraphBorderColor = 0x04200003;

    /**
     * Each side subgroup puts its number in bits 8 to 11: paragraphBorderLeftGroup &
     * maskHighByteNibble is 0x100, and right, top and bottom give 0x200, 0x300 and 0x400.
     * paragraphBorderKeys lists the four groups in that order, so entry i has side number i + 1,
     * and the table, row, cell and image border key arrays keep the same numbering.
     */
    int paragraphBorderLeftGroup = 0x04200100;
    /**
     * Each side's style, thickness and color end in 01, 02 and 03, the same low bytes as the
     * whole-border keys. So a side property and its whole-border counterpart differ only in the
     * side nibble, for example 0x04200101 against 0x04200001.
     */
    int paragraphBorderLeftStyle = 0x04200101;
    int paragraphBorderLeftThickness = 0x04200102;
    int paragraphBorderLeftColor = 0x04200103;

    /**
     * Right uses side number 2. Its three specs take the same arguments as the left side's,
     * including Option.colorValue on the color.
     */
    int paragraphBorderRightGroup = 0x04200200;
    int paragraphBorderRightStyle = 0x04200201;
    int paragraphBorderRightThickness = 0x04200202;
    int paragraphBorderRightColor = 0x04200203;

    /**
     * Top uses side number 3, so 0x04200301 & maskLevelFifth gives 0x04200300.
     */
    int paragraphBorderTopGroup = 0x04200300;
    int paragraphBorderTopStyle = 0x04200301;
    int paragraphBorderTopThickness = 0x04200302;
    int paragraphBorderTopColor = 0x04200303;

    /**
     * Bottom uses side number 4, which is the last paragraph side; paragraphs have no horz or vert
     * subgroups.
     */
    int paragraphBorderBottomGroup = 0x04200400;
    int paragraphBorderBottomStyle = 0x04200401;
    int paragraphBorderBottomThickness = 0x04200402;
    int paragraphBorderBottomColor = 0x04200403;

    // Paragraph margins

    int paragraphMarginGroup = 0x04300000;
    /**
     * The four margin keys run 1 to 4 in the order left, right, top, bottom, and
     * paragraphMarginKeys lists them in that order. The padding, table, list, image and document
     * side arrays keep that same order, which is why listItemMarginKeys fills slots 0 and 1 with 0
     * and puts top and bottom at 2 and 3.
     */
    int paragraphMarginLeft = 0x04300001;
    int paragraphMarginRight = 0x04300002;
    int paragraphMarginTop = 0x04300003;
    int paragraphMarginBottom = 0x04300004;

    // Paragraph paddings

    int paragraphPaddingGroup = 0x04400000;
    /**
     * Padding keys follow the margin numbering, low bytes 1 to 4 for left, right, top and bottom,
     * and reduce to paragraphPaddingGroup, 0x04400000, under maskLevelSecond. Every paragraph
     * margin and padding spec passes only 3 and 2.
     */
    int paragraphPaddingLeft = 0x04400001;
    int paragraphPaddingRight = 0x04400002;
    int paragraphPaddingTop = 0x04400003;
    int paragraphPaddingBottom = 0x04400004;

    // Paragraph indentations

    int paragraphIndentGroup = 0x04500000;
    /**
     * First-line indentation is the only key in paragraphIndentGroup. Its spec passes 3 and 2,
     * like the margins.
     */
    int paragraphIndentFirstLine = 0x04500001;

    // Paragraph pagination settings

    int paragraphPageGroup = 0x04600000;
    /**
     * This is the only paragraph pagination spec built with Option.VALUE_TRUE. The other
     * three carry only their type argument.
     */
    int paragraphWidowOrphanControl = 0x04600001;
    /**
     * Keep-together, keep-with-next and break-before share paragraphPageGroup, 0x04600000, with
     * widow and orphan control, taking low bytes 2 to 4.
     */
    int paragraphKeepTogether = 0x04600002;
    /**
     * Keep-with-next has low byte 3; the section and row page groups also contain keep-together
     * and keep-with-next keys, but under their own top bytes.
     */
    int paragraphKeepWithNext = 0x04600003;
    /**
     * Break-before is the last of the four pagination keys; paragraphs have no break-after, while
     * sections do.
     */
    int paragraphBreakBefore = 0x04600004;

    // Other paragraph options 

    int paragraphOptionGroup = 0x04700000;
    /**
     * No-wrap is alone in paragraphOptionGroup, 0x04700000; tcell.option.nowrap is a separate key
     * under the cell top byte.
     */
    int paragraphOptionNowrap = 0x04700001;

    /*------------------------------------------------------------------------*/
    TemplateProperty[] paragraphPropertySpecs = {
        new ConstantElement(
            paragraphStyleBase,
            "par.style",
            100
        ),

        new TemplateProperty(
            paragraphLevel,
            "par.level",
            new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9},
            new String[] {"Body text", "Level 1", "Level 2", "Level 3", "Level 4",
                "Level 5", "Level 6", "Level 7", "Level 8", "Level 9"},
            SpecFlags.levelValue
        ),

        new TemplateProperty(
            paragraphAlignment,
            "par.alignment",
            PropertyValues.alignValues,
            PropertyValues.alignNames
        ),

        new TemplateProperty(
            paragraphLineHeight,
            "par.lineHeight",
            3,
            1,
            TemplateProperty.sizeOption
        ),

        // Background

        new TemplateProperty(
            paragraphBkgrOpaque,
            "par.bkgr.opaque",
            5
        ),

        new TemplateProperty(
            paragraphBkgrColor,
            "par.bkgr.color",
            8
        ),

        // Paragraph borders

        new TemplateProperty(
            paragraphBorderStyle,
            "par.border.style",
            PropertyValues.borderStyleValues,
            PropertyValues.borderStyleNames,
            102
        ),

        new TemplateProperty(
            paragraphBorderThickness,
            "par.border.thickness",
            PropertyValues.borderThicknessValues,
            PropertyValues.borderThicknessNames
        ),

        new TemplateProperty(
            paragraphBorderColor,
            "par.border.color",
            8,
            Option.colorValue
        ),

        // Sub borders by side ---------------------------------------------------------

        //Left ---------------------------
        new TemplateProperty(
            paragraphBorderLeftStyle,
            "par.border.left.style",
            PropertyValues.borderStyleValues,
            PropertyValues.borderStyleNames,
            102
        ),

        new TemplateProperty(
            paragraphBorderLeftThickness,
            "par.border.left.thickness",
            PropertyValues.borderThicknessValues,
            PropertyValues.borderThicknessNames
        ),

        new TemplateProperty(
            paragraphBorderLeftColor,
            "par.border.left.color",
            8,
            Option.colorValue
        ),

        //Right ---------------------------
        new TemplateProperty(
            paragraphBorderRightStyle,
            "par.border.right.style",
            PropertyValues.borderStyleValues,
            PropertyValues.borderStyleNames,
            102
        ),

        new TemplateProperty(
            paragraphBorderRightThickness,
            "par.border.right.thickness",
            PropertyValues.borderThicknessValues,
            PropertyValues.borderThicknessNames
        ),

        new TemplateProperty(
            paragraphBorderRightColor,
            "par.border.right.color",
            8,
            Option.colorValue
        ),

        //Top ---------------------------
        new TemplateProperty(
            paragraphBorderTopStyle,
            "par.border.top.style",
            PropertyValues.borderStyleValues,
            PropertyValues.borderStyleNames,
            102
        ),

        new TemplateProperty(
            paragraphBorderTopThickness,
            "par.border.top.thickness",
            PropertyValues.borderThicknessValues,
            PropertyValues.borderThicknessNames
        ),

        new TemplateProperty(
            paragraphBorderTopColor,
            "par.border.top.color",
            8,
            Option.colorValue
        ),

        //Bottom ---------------------------
        new TemplateProperty(
            paragraphBorderBottomStyle,
            "par.border.bottom.style",
            PropertyValues.borderStyleValues,
            PropertyValues.borderStyleNames,
            102
        ),

        new TemplateProperty(
            paragraphBorderBottomThickness,
            "par.border.bottom.thickness",
            PropertyValues.borderThicknessValues,
            PropertyValues.borderThicknessNames
        ),

        new TemplateProperty(
            paragraphBorderBottomColor,
            "par.border.bottom.color",
            8,
            Option.colorValue
        ),

        // Paragraph margins

        new TemplateProperty(
            paragraphMarginLeft,
            "par.margin.left",
            3,
            2
        ),

        new TemplateProperty(
            paragraphMarginRight,
            "par.margin.right",
            3,
            2
        ),

        new TemplateProperty(
            paragraphMarginTop,
            "par.margin.top",
            3,
            2
        ),

        new TemplateProperty(
            paragraphMarginBottom,
            "par.margin.bottom",
            3,
            2
        ),

        // Paragraph paddings

        new TemplateProperty(
            paragraphPaddingLeft,
            "par.padding.left",
            3,
            2
        ),

        new TemplateProperty(
            paragraphPaddingRight,
            "par.padding.right",
            3,
            2
        ),

        new TemplateProperty(
            paragraphPaddingTop,
            "par.padding.top",
            3,
            2
        ),

        new TemplateProperty(
            paragraphPaddingBottom,
            "par.padding.bottom",
            3,
            2
        ),

        // Paragraph indentations

        new TemplateProperty(
            paragraphIndentFirstLine,
            "par.indent.firstLine",
            3,
            2
        ),

        // Paragraph pagination options

        new TemplateProperty(
            paragraphWidowOrphanControl,
            "par.page.widowOrphanControl",
            5,
            Option.VALUE_TRUE
        ),

        new TemplateProperty(
            paragraphKeepTogether,
            "par.page.keepTogether",
            5
        ),

        new TemplateProperty(
            paragraphKeepWithNext,
            "par.page.keepWithNext",
            5
        ),

        new TemplateProperty(
            paragraphBreakBefore,
            "par.page.breakBefore",
            5
        ),

        // Other paragraph options

        new TemplateProperty(
            paragraphOptionNowrap,
            "par.option.nowrap",
            5
        )
    };

    /*------------------------------------------------------------------------*/

    Attribute[] paragraphGroups = {
        new Attribute(
            paragraphBkgrGroup,
            "par.bkgr"
        ),
        new Attribute(
            paragraphBorderGroup,
            "par.border"
        ),

        // Sub-borders by side

        new Attribute(
            paragraphBorderLeftGroup,
            "par.border.left"
        ),

        new Attribute(
            paragraphBorderRightGroup,
            "par.border.right"
        ),

        new Attribute(
            paragraphBorderTopGroup,
            "par.border.top"
        ),

        new Attribute(
            paragraphBorderBottomGroup,
            "par.border.bottom"
        ),

        // Other -----------------------------------------------------------

        new Attribute(
            paragraphMarginGroup,
            "par.margin"
        ),
        new Attribute(
            paragraphPaddingGroup,
            "par.padding"
        ),
        new Attribute(
            paragraphIndentGroup,
            "par.indent"
        ),
        new Attribute(
            paragraphPageGroup,
            "par.page"
        ),
        new Attribute(
            paragraphOptionGroup,
            "par.option"
        )
    };

    /*------------------------------------------------------------------------*/

    /**
     * Convenient array of the 4 keys to reference paragraph margins.
     */
    int[] paragraphMarginKeys = {
        paragraphMarginLeft,
        paragraphMarginRight,
        paragraphMarginTop,
        paragraphMarginBottom
    };

    /**
     * Convenient array of the 4 keys to reference paragraph paddings.
     */
    int[] paragraphPaddingKeys = {
        paragraphPaddingLeft,
        paragraphPaddingRight,
        paragraphPaddingTop,
        paragraphPaddingBottom
    };

    /**
     * Convenient array of the 4 keys to reference paragraph borders.
     */
    int[] paragraphBorderKeys = {
        paragraphBorderLeftGroup,
        paragraphBorderRightGroup,
        paragraphBorderTopGroup,
        paragraphBorderBottomGroup
    };

    // **************************************************
    // **** TEXT FLOW RELATED ***************************
    // **************************************************

    int textFlowBase = 0x05000000;
    /**
     * textFlowDelimiterGroup is the only group whose Attribute takes a third argument,
     * "txtfl.delimiter.default"; every other Attribute in this interface takes only a key and a
     * name. textFlowBase gets neither an Attribute nor a spec.
     */
    int textFlowDelimiterGroup = 0x05100000;
    /**
     * The type spec takes delimiterTypeValues and delimiterTypeNames, the shared
     * defaultDelimiterSpec and AttributeDef(3, 1). list.item.delimiter.type takes the same first
     * three, plus Option.notInherited and AttributeDef(3, 2), so those two extras are what tell
     * the specs apart.
     */
    int textFlowDelimiterType = 0x05100001;
    /**
     * The text spec passes only 1, while its list-item counterpart also passes notInherited and an
     * AttributeDef holding the string ", ".
     */
    int textFlowDelimiterText = 0x05100002;
    /**
     * Override and before-output both pass 5 and SpecFlags.overrideValue, as do table.width and
     * ctrl.option.noHLinkFmt.
     */
    int textFlowDelimiterOverride = 0x05100003;
    /**
     * Before-output takes low byte 4, the last key in the delimiter group, so every delimiter key
     * reduces to 0x05100000 under maskLevelSecond.
     */
    int textFlowDelimiterBeforeOutput = 0x05100004;
    /**
     * The embedded-HTML group is second-level, 0x05200000, and both of its keys reduce to it under
     * maskLevelSecond.
     */
    int textFlowEhtmlGroup = 0x05200000;
    /**
     * The render spec carries an extra AttributeDef pairing 8 with the string
     * "txtfl.option.renderEmbeddedHTML", a dotted name outside the txtfl.ehtml group. The table
     * cell spacing and padding specs and the row alignment and padding specs carry similar pairs
     * of 8 and a dotted name.
     */
    int textFlowEhtmlRender = 0x05200001;
    /**
     * Flatten passes only a name and 5, with no second dotted name.
     */
    int textFlowEhtmlFlatten = 0x05200002;

    /**
     * Holds no ConstantElement entry and no spec for textFlowBase. This same array object is a row
     * of sectionPropertySpecs, rulePropertySpecs, controlPropertySpecs and paragraphLikeSpecs, so
     * an element changed in it is seen through all four.
     */
    TemplateProperty[] textFlowPropertySpecs = {

        // Flow delimiter settings ---------------------------
        new TemplateProperty(
            textFlowDelimiterType,
            "txtfl.delimiter.type",
            PropertyValues.delimiterTypeValues,
            PropertyValues.delimiterTypeNames,
            defaultDelimiterSpec,
            new AttributeDef(
                3,
                1
            )
        ),

        new TemplateProperty(
            textFlowDelimiterText,
            "txtfl.delimiter.text",
            1
        ),

        new TemplateProperty(
            textFlowDelimiterOverride,
            "txtfl.delimiter.override",
            5,
            SpecFlags.overrideValue
        ),

        new TemplateProperty(
            textFlowDelimiterBeforeOutput,
            "txtfl.delimiter.beforeOutput",
            5,
            SpecFlags.overrideValue
        ),

        // EHTML rendering -----------------------------------

        new TemplateProperty(
            textFlowEhtmlRender,
            "txtfl.ehtml.render",
            5,
            new AttributeDef(
                8,
                "txtfl.option.renderEmbeddedHTML"
            )
        ),

        new TemplateProperty(
            textFlowEhtmlFlatten,
            "txtfl.ehtml.flatten",
            5
        )
    };

    /*------------------------------------------------------------------------*/

    Attribute[] textFlowGroups = {
        new Attribute(
            textFlowDelimiterGroup,
            "txtfl.delimiter",
            "txtfl.delimiter.default"
        ),
        new Attribute(
            textFlowEhtmlGroup,
            "txtfl.ehtml"
        )
    };

    // **************************************************
    // **** TABLE RELATED  ******************************
    // **************************************************

    int tableBase = 0x06000000;
    /**
     * Table-level keys 1 to 4 sit directly under tableBase. tablePropertySpecs lists autofit, key
     * 4, before alignment, key 3, so array order doesn't follow key order. Sizing uses
     * PropertyValues.sizingValues and sizingNames, shared with rule.sizing, and is notInherited.
     */
    int tableSizing = 0x06000001;
    /**
     * Width passes 3 and 1 with SpecFlags.percentValue and SpecFlags.overrideValue, so it combines
     * the percent flag of the relative sizes with the override flag of the delimiter options.
     */
    int tableWidth = 0x06000002;
    /**
     * Alignment shares PropertyValues.alignValues and alignNames with par.alignment.
     */
    int tableAlignment = 0x06000003;
    /**
     * Apart from paragraph widow and orphan control, autofit is the only spec here that passes
     * Option.VALUE_TRUE, and it also passes notInherited.
     */
    int tableAutofit = 0x06000004;
    /**
     * tableCellBase, 0x06100000, is the second-level parent of the table cell groups, which use
     * bits 12 to 15 to tell align (1), spacing (2) and padding (3) apart. maskLevelSecond turns
     * any of their keys into tableCellBase, and maskLevelFourth keeps the group; tableCellBase
     * itself has no Attribute in tableGroups.
     */
    int tableCellBase = 0x06100000;
    /**
     * Horizontal alignment uses alignValues. Vertical alignment uses vertAlignValues with
     * AttributeDef(3, 1), as the row and cell vertical alignment specs also do.
     */
    int tableCellAlignGroup = 0x06101000;
    int tableCellAlignHorz = 0x06101001;
    int tableCellAlignVert = 0x06101002;
    /**
     * Both, horizontal and vertical spacing take low bytes 1, 2 and 3. Each spec passes 3, 2 and a
     * pair of 8 and a name such as "table.cellspacing.both", which has no dot between cell and
     * spacing.
     */
    int tableCellSpacingGroup = 0x06102000;
    int tableCellSpacingBoth = 0x06102001;
    int tableCellSpacingHorz = 0x06102002;
    int tableCellSpacingVert = 0x06102003;
    /**
     * Padding mirrors spacing with group nibble 3 and the names "table.cellpadding.both",
     * "table.cellpadding.horz" and "table.cellpadding.vert".
     */
    int tableCellPaddingGroup = 0x06103000;
    int tableCellPaddingBoth = 0x06103001;
    int tableCellPaddingHorz = 0x06103002;
    int tableCellPaddingVert = 0x06103003;
    /**
     * A fifth-level group nested in tableCellPaddingGroup: its keys masked with maskLevelFifth
     * give 0x06103100, and with maskLevelFourth give 0x06103000. The low 16 bits 0x3101 to 0x3104
     * recur in the row and cell padding-extra keys, and only here do the four specs add
     * SpecFlags.optionalValue.
     */
    int tableCellPaddingExtraGroup = 0x06103100;
    int tableCellPaddingExtraLeft = 0x06103101;
    int tableCellPaddingExtraRight = 0x06103102;
    int tableCellPaddingExtraTop = 0x06103103;
    int tableCellPaddingExtraBottom = 0x06103104;
    /**
     * The background group holds only the color key; its spec passes only 8.
     */
    int tableBkgrGroup = 0x06200000;
    int tableBkgrColor = 0x06200001;
    /**
     * Table borders use group nibble 3, 0x06300000, and nest six side subgroups under it instead
     * of the paragraph's four.
     */
    int tableBorderGroup = 0x06300000;
    /**
     * The table.border.style spec is the only border style spec with an extra AttributeDef(3, 1);
     * the table side style specs don't carry it.
     */
    int tableBorderStyle = 0x06300001;
    int tableBorderThickness = 0x06300002;
    int tableBorderColor = 0x06300003;

    /**
     * The table side subgroups keep the paragraph numbering for left to bottom, nibbles 1 to 4,
     * and add horz as 5 and vert as 6. Unlike the paragraph side color specs, the table side color
     * specs pass only 8.
     */
    int tableBorderLeftGroup = 0x06300100;
    int tableBorderLeftStyle = 0x06300101;
    int tableBorderLeftThickness = 0x06300102;
    int tableBorderLeftColor = 0x06300103;

    int tableBorderRightGroup = 0x06300200;
    int tableBorderRightStyle = 0x06300201;
    int tableBorderRightThickness = 0x06300202;
    int tableBorderRightColor = 0x06300203;

    int tableBorderTopGroup = 0x06300300;
    int tableBorderTopStyle = 0x06300301;
    int tableBorderTopThickness = 0x06300302;
    int tableBorderTopColor = 0x06300303;

    int tableBorderBottomGroup = 0x06300400;
    int tableBorderBottomStyle = 0x06300401;
    int tableBorderBottomThickness = 0x06300402;
    int tableBorderBottomColor = 0x06300403;

    /**
     * Horz uses side nibble 5: 0x06300500 & maskHighByteNibble is 0x500. tableBorderKeys puts horz
     * at index 4 and vert at index 5, so entry i still holds side number i + 1.
     */
    int tableBorderHorzGroup = 0x06300500;
    int tableBorderHorzStyle = 0x06300501;
    int tableBorderHorzThickness = 0x06300502;
    int tableBorderHorzColor = 0x06300503;

    /**
     * Vert uses side nibble 6, the highest side number used by any border group here.
     */
    int tableBorderVertGroup = 0x06300600;
    int tableBorderVertStyle = 0x06300601;
    int tableBorderVertThickness = 0x06300602;
    int tableBorderVertColor = 0x06300603;

    /**
     * Table margins run left, right, top, bottom at 1 to 4, like the paragraph margins, but every
     * table margin spec adds Option.notInherited. tableMarginKeys lists them in that same order.
     */
    int tableMarginGroup = 0x06400000;
    int tableMarginLeft = 0x06400001;
    int tableMarginRight = 0x06400002;
    int tableMarginTop = 0x06400003;
    int tableMarginBottom = 0x06400004;

    /**
     * Both page keys, repeat-header and keep-together, pass Option.notInherited.
     */
    int tablePageGroup = 0x06500000;
    int tablePageRepeatHeader = 0x06500001;
    int tablePageKeepTogether = 0x06500002;

    /**
     * The option group holds a single key, and its spec also passes Option.notInherited.
     */
    int tableOptionGroup = 0x06600000;
    int tableOptionBorderStylesInHTML = 0x06600001;

    /*------------------------------------------------------------------------*/

    TemplateProperty[] tablePropertySpecs = {

        // Table sizing
        new TemplateProperty(
            tableSizing,
            "table.sizing",
            PropertyValues.sizingValues,
            PropertyValues.sizingNames,
            Option.notInherited
        ),

        new TemplateProperty(
            tableWidth,
            "table.width",
            3,
            1,
            SpecFlags.percentValue,
            SpecFlags.overrideValue
        ),

        new TemplateProperty(
            tableAutofit,
            "table.autofit",
            5,
            Option.VALUE_TRUE,
            Option.notInherited
        ),

        new TemplateProperty(
            tableAlignment,
            "table.alignment",
            PropertyValues.alignValues,
            PropertyValues.alignNames
        ),

        // Group: table.cell.align ---------------------------------------------------

        new TemplateProperty(
            tableCellAlignHorz,
            "table.cell.align.horz",
            PropertyValues.alignValues,
            PropertyValues.alignNames
        ),

        new TemplateProperty(
            tableCellAlignVert,
            "table.cell.align.vert",
            PropertyValues.vertAlignValues,
            PropertyValues.vertAlignNames,
            new AttributeDef(
                3, 1
            )
        ),

        // Group: table.cell.spacing -------------------------------------------

        new TemplateProperty(
            tableCellSpacingBoth,
            "table.cell.spacing.both",
            3,
            2,
            new AttributeDef(
                8,
                "table.cellspacing.both"
            )
        ),

        new TemplateProperty(
            tableCellSpacingHorz,
            "table.cell.spacing.horz",
            3,
            2,
            new AttributeDef(
                8,
                "table.cellspacing.horz"
            )
        ),

        new TemplateProperty(
            tableCellSpacingVert,
            "table.cell.spacing.vert",
            3,
            2,
            new AttributeDef(
                8,
                "table.cellspacing.vert"
            )
        ),

        // Group: table.cell.padding -------------------------------------------

        new TemplateProperty(
            tableCellPaddingBoth,
            "table.cell.padding.both",
            3,
            2,
            new AttributeDef(
                8,
                "table.cellpadding.both"
            )
        ),

        new TemplateProperty(
            tableCellPaddingHorz,
            "table.cell.padding.horz",
            3,
            2,
            new AttributeDef(
                8,
                "table.cellpadding.horz"
            )
        ),

        new TemplateProperty(
            tableCellPaddingVert,
            "table.cell.padding.vert",
            3,
            2,
            new AttributeDef(
                8,
                "table.cellpadding.vert"
            )
        ),

        // Group: table.cell.padding.extra -------------------------------------------

        new TemplateProperty(
            tableCellPaddingExtraLeft,
            "table.cell.padding.extra.left",
            3,
            2,
            SpecFlags.optionalValue,
            new AttributeDef(
                8,
                "table.cellpadding.extra.left"
            )
        ),

        new TemplateProperty(
            tableCellPaddingExtraRight,
            "table.cell.padding.extra.right",
            3,
            2,
            SpecFlags.optionalValue,
            new AttributeDef(
                8,
                "table.cellpadding.extra.right"
            )
        ),

        new TemplateProperty(
            tableCellPaddingExtraTop,
            "table.cell.padding.extra.top",
            3,
            2,
            SpecFlags.optionalValue,
            new AttributeDef(
                8,
                "table.cellpadding.extra.top"
            )
        ),

        new TemplateProperty(
            tableCellPaddingExtraBottom,
            "table.cell.padding.extra.bottom",
            3,
            2,
            SpecFlags.optionalValue,
            new AttributeDef(
                8,
                "table.cellpadding.extra.bottom"
            )
        ),

        // Group: table.bkgr-------------------------------------------

        new TemplateProperty(
            tableBkgrColor,
            "table.bkgr.color",
            8
        ),

        // Group: table.border -------------------------------------------

        new TemplateProperty(
            tableBorderStyle,
            "table.border.style",
            PropertyValues.borderStyleValues,
            PropertyValues.borderStyleNames,
            102,
            new AttributeDef(
                3, 1
            )
        ),

        new TemplateProperty(
            tableBorderThickness,
            "table.border.thickness",
            PropertyValues.borderThicknessValues,
            PropertyValues.borderThicknessNames
        ),

        new TemplateProperty(
            tableBorderColor,
            "table.border.color",
            8,
            Option.colorValue
        ),

        // Group: table.border.left -------------------------------------------

        new TemplateProperty(
            tableBorderLeftStyle,
            "table.border.left.style",
            PropertyValues.borderStyleValues,
            PropertyValues.borderStyleNames,
            102
        ),

        new TemplateProperty(
            tableBorderLeftThickness,
            "table.border.left.thickness",
            PropertyValues.borderThicknessValues,
            PropertyValues.borderThicknessNames
        ),

        new TemplateProperty(
            tableBorderLeftColor,
            "table.border.left.color",
            8
        ),

        // Group: table.border.right -------------------------------------------

        new TemplateProperty(
            tableBorderRightStyle,
            "table.border.right.style",
            PropertyValues.borderStyleValues,
            PropertyValues.borderStyleNames,
            102
        ),

        new TemplateProperty(
            tableBorderRightThickness,
            "table.border.right.thickness",
            PropertyValues.borderThicknessValues,
            PropertyValues.borderThicknessNames
        ),

        new TemplateProperty(
            tableBorderRightColor,
            "table.border.right.color",
            8
        ),

        // Group: table.border.top -------------------------------------------

        new TemplateProperty(
            tableBorderTopStyle,
            "table.border.top.style",
            PropertyValues.borderStyleValues,
            PropertyValues.borderStyleNames,
            102
        ),

        new TemplateProperty(
            tableBorderTopThickness,
            "table.border.top.thickness",
            PropertyValues.borderThicknessValues,
            PropertyValues.borderThicknessNames
        ),

        new TemplateProperty(
            tableBorderTopColor,
            "table.border.top.color",
            8
        ),

        // Group: table.border.bottom -------------------------------------------

        new TemplateProperty(
            tableBorderBottomStyle,
            "table.border.bottom.style",
            PropertyValues.borderStyleValues,
            PropertyValues.borderStyleNames,
            102
        ),

        new TemplateProperty(
            tableBorderBottomThickness,
            "table.border.bottom.thickness",
            PropertyValues.borderThicknessValues,
            PropertyValues.borderThicknessNames
        ),

        new TemplateProperty(
            tableBorderBottomColor,
            "table.border.bottom.color",
            8
        ),

        // Group: table.border.horz -------------------------------------------

        new TemplateProperty(
            tableBorderHorzStyle,
            "table.border.horz.style",
            PropertyValues.borderStyleValues,
            PropertyValues.borderStyleNames,
            102
        ),

        new TemplateProperty(
            tableBorderHorzThickness,
            "table.border.horz.thickness",
            PropertyValues.borderThicknessValues,
            PropertyValues.borderThicknessNames
        ),

        new TemplateProperty(
            tableBorderHorzColor,
            "table.border.horz.color",
            8
        ),

        // Group: table.border.vert -------------------------------------------

        new TemplateProperty(
            tableBorderVertStyle,
            "table.border.vert.style",
            PropertyValues.borderStyleValues,
            PropertyValues.borderStyleNames,
            102
        ),

        new TemplateProperty(
            tableBorderVertThickness,
            "table.border.vert.thickness",
            PropertyValues.borderThicknessValues,
            PropertyValues.borderThicknessNames
        ),

        new TemplateProperty(
            tableBorderVertColor,
            "table.border.vert.color",
            8
        ),

        // Group: table.margin -------------------------------------------

        new TemplateProperty(
            tableMarginLeft,
            "table.margin.left",
            3,
            2,
            Option.notInherited
        ),

        new TemplateProperty(
            tableMarginRight,
            "table.margin.right",
            3,
            2,
            Option.notInherited
        ),

        new TemplateProperty(
            tableMarginTop,
            "table.margin.top",
            3,
            2,
            Option.notInherited
        ),

        new TemplateProperty(
            tableMarginBottom,
            "table.margin.bottom",
            3,
            2,
            Option.notInherited
        ),

        // Group: table.page -------------------------------------------

        new TemplateProperty(
            tablePageRepeatHeader,
            "table.page.repeatHeader",
            5,
            Option.notInherited
        ),

        new TemplateProperty(
            tablePageKeepTogether,
            "table.page.keepTogether",
            5,
            Option.notInherited
        ),

        // Group: table.option -------------------------------------------

        new TemplateProperty(
            tableOptionBorderStylesInHTML,
            "table.option.borderStylesInHTML",
            5,
            Option.notInherited
        )

    };


    /*------------------------------------------------------------------------*/

    Attribute[] tableGroups = {
        new Attribute(
            tableCellAlignGroup,
            "table.cell.align"
        ),
        new Attribute(
            tableCellSpacingGroup,
            "table.cell.spacing"
        ),
        new Attribute(
            tableCellPaddingGroup,
            "table.cell.padding"
        ),
        new Attribute(
            tableCellPaddingExtraGroup,
            "table.cell.padding.extra"
        ),

        new Attribute(
            tableBkgrGroup,
            "table.bkgr"
        ),

        new Attribute(
            tableBorderGroup,
            "table.border"
        ),

        new Attribute(
            tableBorderLeftGroup,
            "table.border.left"
        ),

        new Attribute(
            tableBorderRightGroup,
            "table.border.right"
        ),

        new Attribute(
            tableBorderTopGroup,
            "table.border.top"
        ),

        new Attribute(
            tableBorderBottomGroup,
            "table.border.bottom"
        ),

        new Attribute(
            tableBorderHorzGroup,
            "table.border.horz"
        ),

        new Attribute(
            tableBorderVertGroup,
            "table.border.vert"
        ),

        new Attribute(
            tableMarginGroup,
            "table.margin"
        ),

        new Attribute(
            tablePageGroup,
            "table.page"
        ),

        new Attribute(
            tableOptionGroup,
            "table.option"
        )
    };

    /*------------------------------------------------------------------------*/

    int[] tableMarginKeys = {
        tableMarginLeft,
        tableMarginRight,
        tableMarginTop,
        tableMarginBottom
    };

    /*------------------------------------------------------------------------*/

    int[] tableBorderKeys = {
        tableBorderLeftGroup,
        tableBorderRightGroup,
        tableBorderTopGroup,
        tableBorderBottomGroup,
        tableBorderHorzGroup,
        tableBorderVertGroup
    };

    // **************************************************
    // **** ROW RELATED  ********************************
    // **************************************************

    int rowBase = 0x07000000;
    /**
     * Row keys take top byte 0x07 with their own group numbering: height is 1, cell 2, background
     * 3, border 4 and page 5. So row and table groups with the same meaning differ in more than
     * the top byte, for example table borders at 0x06300000 against row borders at 0x07400000.
     */
    int rowHeightGroup = 0x07100000;
    /**
     * The height value spec passes 3, 2, notInherited and SpecFlags.internalValue, a flag that
     * only style.type also carries. setMin passes only 5 and notInherited.
     */
    int rowHeightValue = 0x07100001;
    int rowHeightSetMin = 0x07100002;
    /**
     * rowCellBase, 0x07200000, is a second-level parent. Inside it, align keeps 0x1000 and
     * padding-extra keeps 0x3100 in the low 16 bits, as in table cells, so rowCellAlignHorz
     * 0x07201001 & maskLevelFourth gives rowCellAlignGroup. No row constant exists for 0x07203000,
     * so the padding-extra keys have no named fourth-level parent.
     */
    int rowCellBase = 0x07200000;
    int rowCellAlignGroup = 0x07201000;
    /**
     * The horizontal alignment spec adds a pair of 8 and "trow.align.horz", and the vertical one
     * adds AttributeDef(3, 1) before a pair of 8 and "trow.align.vert".
     */
    int rowCellAlignHorz = 0x07201001;
    int rowCellAlignVert = 0x07201002;
    /**
     * The row padding-extra specs pass 3, 2 and a pair of 8 and a name such as
     * "trow.cellpadding.extra.left", without the SpecFlags.optionalValue that the table versions
     * carry.
     */
    int rowCellPaddingExtraGroup = 0x07203100;
    int rowCellPaddingExtraLeft = 0x07203101;
    int rowCellPaddingExtraRight = 0x07203102;
    int rowCellPaddingExtraTop = 0x07203103;
    int rowCellPaddingExtraBottom = 0x07203104;
    /**
     * Row background has only a color key, and its spec passes only 8.
     */
    int rowBkgrGroup = 0x07300000;
    int rowBkgrColor = 0x07300001;

    /**
     * The row border group repeats the table border layout: whole-border keys 01 to 03, then six
     * side subgroups with side nibbles 1 to 6.
     */
    int rowBorderGroup = 0x07400000;
    int rowBorderStyle = 0x07400001;
    int rowBorderThickness = 0x07400002;
    int rowBorderColor = 0x07400003;

    /**
     * Side numbering matches the table's, and rowBorderKeys lists the six groups left, right, top,
     * bottom, horz, vert, so entry i again holds side number i + 1. Every row border color spec
     * passes only 8.
     */
    int rowBorderLeftGroup = 0x07400100;
    int rowBorderLeftStyle = 0x07400101;
    int rowBorderLeftThickness = 0x07400102;
    int rowBorderLeftColor = 0x07400103;

    int rowBorderRightGroup = 0x07400200;
    int rowBorderRightStyle = 0x07400201;
    int rowBorderRightThickness = 0x07400202;
    int rowBorderRightColor = 0x07400203;

    int rowBorderTopGroup = 0x07400300;
    int rowBorderTopStyle = 0x07400301;
    int rowBorderTopThickness = 0x07400302;
    int rowBorderTopColor = 0x07400303;

    int rowBorderBottomGroup = 0x07400400;
    int rowBorderBottomStyle = 0x07400401;
    int rowBorderBottomThickness = 0x07400402;
    int rowBorderBottomColor = 0x07400403;

    int rowBorderHorzGroup = 0x07400500;
    int rowBorderHorzStyle = 0x07400501;
    int rowBorderHorzThickness = 0x07400502;
    int rowBorderHorzColor = 0x07400503;

    int rowBorderVertGroup = 0x07400600;
    int rowBorderVertStyle = 0x07400601;
    int rowBorderVertThickness = 0x07400602;
    int rowBorderVertColor = 0x07400603;

    /**
     * ExtraA, 0x07401300, and ExtraB, 0x07401400, set bit 12 as well as a side nibble: masking
     * with maskHighByteNibble gives 0x300 and 0x400, the same as the top and bottom groups, so
     * only bit 0x1000 separates them. Their low 16 bits equal those of cellInsideBorderTop and
     * cellInsideBorderBottom, and neither key appears in rowPropertySpecs, rowGroups or
     * rowBorderKeys.
     */
    int rowBorderExtraA = 0x07401300;
    int rowBorderExtraB = 0x07401400;

    //------------------------------------------------------

    int rowPageGroup = 0x07500000;
    /**
     * Row keep-together and keep-with-next reduce to rowPageGroup, 0x07500000, and, unlike the
     * table page keys, their specs pass no notInherited.
     */
    int rowPageKeepTogether = 0x07500001;
    int rowPageKeepWithNext = 0x07500002;

    /*------------------------------------------------------------------------*/

    TemplateProperty[] rowPropertySpecs = {

        new TemplateProperty(
            rowHeightValue,
            "trow.height.value",
            3,
            2,
            Option.notInherited,
            SpecFlags.internalValue
        ),

        new TemplateProperty(
            rowHeightSetMin,
            "trow.height.setMin",
            5,
            Option.notInherited
        ),

        // Group: trow.cell.align ---------------------------------------------------

        new TemplateProperty(
            rowCellAlignHorz,
            "trow.cell.align.horz",
            PropertyValues.alignValues,
            PropertyValues.alignNames,
            new AttributeDef(
                8,
                "trow.align.horz"
            )
        ),

        new TemplateProperty(
            rowCellAlignVert,
            "trow.cell.align.vert",
            PropertyValues.vertAlignValues,
            PropertyValues.vertAlignNames,
            new AttributeDef(
                3, 1
            ),
            new AttributeDef(
                8,
                "trow.align.vert"
            )
        ),

        // Group: trow.cell.padding.extra -------------------------------------------

        new TemplateProperty(
            rowCellPaddingExtraLeft,
            "trow.cell.padding.extra.left",
            3,
            2,
            new AttributeDef(
                8,
                "trow.cellpadding.extra.left"
            )
        ),

        new TemplateProperty(
            rowCellPaddingExtraRight,
            "trow.cell.padding.extra.right",
            3,
            2,
            new AttributeDef(
                8,
                "trow.cellpadding.extra.right"
            )
        ),

        new TemplateProperty(
            rowCellPaddingExtraTop,
            "trow.cell.padding.extra.top",
            3,
            2,
            new AttributeDef(
                8,
                "trow.cellpadding.extra.top"
            )
        ),

        new TemplateProperty(
            rowCellPaddingExtraBottom,
            "trow.cell.padding.extra.bottom",
            3,
            2,
            new AttributeDef(
                8,
                "trow.cellpadding.extra.bottom"
            )
        ),

        // Group: trow.bkgr -------------------------------------------

        new TemplateProperty(
            rowBkgrColor,
            "trow.bkgr.color",
            8
        ),

        // Group: trow.border -------------------------------------------

        new TemplateProperty(
            rowBorderStyle,
            "trow.border.style",
            PropertyValues.borderStyleValues,
            PropertyValues.borderStyleNames,
            102
        ),

        new TemplateProperty(
            rowBorderThickness,
            "trow.border.thickness",
            PropertyValues.borderThicknessValues,
            PropertyValues.borderThicknessNames
        ),

        new TemplateProperty(
            rowBorderColor,
            "trow.border.color",
            8
        ),

        // Group: trow.border.left -------------------------------------------

        new TemplateProperty(
            rowBorderLeftStyle,
            "trow.border.left.style",
            PropertyValues.borderStyleValues,
            PropertyValues.borderStyleNames,
            102
        ),

        new TemplateProperty(
            rowBorderLeftThickness,
            "trow.border.left.thickness",
            PropertyValues.borderThicknessValues,
            PropertyValues.borderThicknessNames
        ),

        new TemplateProperty(
            rowBorderLeftColor,
            "trow.border.left.color",
            8
        ),

        // Group: trow.border.right -------------------------------------------

        new TemplateProperty(
            rowBorderRightStyle,
            "trow.border.right.style",
            PropertyValues.borderStyleValues,
            PropertyValues.borderStyleNames,
            102
        ),

        new TemplateProperty(
            rowBorderRightThickness,
            "trow.border.right.thickness",
            PropertyValues.borderThicknessValues,
            PropertyValues.borderThicknessNames
        ),

        new TemplateProperty(
            rowBorderRightColor,
            "trow.border.right.color",
            8
        ),

        // Group: trow.border.top -------------------------------------------

        new TemplateProperty(
            rowBorderTopStyle,
            "trow.border.top.style",
            PropertyValues.borderStyleValues,
            PropertyValues.borderStyleNames,
            102
        ),

        new TemplateProperty(
            rowBorderTopThickness,
            "trow.border.top.thickness",
            PropertyValues.borderThicknessValues,
            PropertyValues.borderThicknessNames
        ),

        new TemplateProperty(
            rowBorderTopColor,
            "trow.border.top.color",
            8
        ),

        // Group: trow.border.bottom -------------------------------------------

        new TemplateProperty(
            rowBorderBottomStyle,
            "trow.border.bottom.style",
            PropertyValues.borderStyleValues,
            PropertyValues.borderStyleNames,
            102
        ),

        new TemplateProperty(
            rowBorderBottomThickness,
            "trow.border.bottom.thickness",
            PropertyValues.borderThicknessValues,
            PropertyValues.borderThicknessNames
        ),

        new TemplateProperty(
            rowBorderBottomColor,
            "trow.border.bottom.color",
            8
        ),

        // Group: trow.border.horz -------------------------------------------

        new TemplateProperty(
            rowBorderHorzStyle,
            "trow.border.horz.style",
            PropertyValues.borderStyleValues,
            PropertyValues.borderStyleNames,
            102
        ),

        new TemplateProperty(
            rowBorderHorzThickness,
            "trow.border.horz.thickness",
            PropertyValues.borderThicknessValues,
            PropertyValues.borderThicknessNames
        ),

        new TemplateProperty(
            rowBorderHorzColor,
            "trow.border.horz.color",
            8
        ),

        // Group: trow.border.vert -------------------------------------------

        new TemplateProperty(
            rowBorderVertStyle,
            "trow.border.vert.style",
            PropertyValues.borderStyleValues,
            PropertyValues.borderStyleNames,
            102
        ),

        new TemplateProperty(
            rowBorderVertThickness,
            "trow.border.vert.thickness",
            PropertyValues.borderThicknessValues,
            PropertyValues.borderThicknessNames
        ),

        new TemplateProperty(
            rowBorderVertColor,
            "trow.border.vert.color",
            8
        ),

        // Group: trow.page -------------------------------------------

        new TemplateProperty(
            rowPageKeepTogether,
            "trow.page.keepTogether",
            5
        ),

        new TemplateProperty(
            rowPageKeepWithNext,
            "trow.page.keepWithNext",
            5
        )
    };

    /*------------------------------------------------------------------------*/

    Attribute[] rowGroups = {
        new Attribute(
            rowHeightGroup,
            "trow.height"
        ),
        new Attribute(
            rowCellAlignGroup,
            "trow.cell.align"
        ),
        new Attribute(
            rowCellPaddingExtraGroup,
            "trow.cell.padding.extra"
        ),

        new Attribute(
            rowBkgrGroup,
            "trow.bkgr"
        ),

        new Attribute(
            rowBorderGroup,
            "trow.border"
        ),

        new Attribute(
            rowBorderLeftGroup,
            "trow.border.left"
        ),

        new Attribute(
            rowBorderRightGroup,
            "trow.border.right"
        ),

        new Attribute(
            rowBorderTopGroup,
            "trow.border.top"
        ),

        new Attribute(
            rowBorderBottomGroup,
            "trow.border.bottom"
        ),

        new Attribute(
            rowBorderHorzGroup,
            "trow.border.horz"
        ),

        new Attribute(
            rowBorderVertGroup,
            "trow.border.vert"
        ),

        new Attribute(
            rowPageGroup,
            "trow.page"
        )
    };

    /*------------------------------------------------------------------------*/

    int[] rowBorderKeys = {
        rowBorderLeftGroup,
        rowBorderRightGroup,
        rowBorderTopGroup,
        rowBorderBottomGroup,
        rowBorderHorzGroup,
        rowBorderVertGroup
    };

    // **************************************************
    // **** CELL RELATED  *******************************
    // **************************************************

    int cellBase = 0x08000000;
    /**
     * Cell sizing pairs PropertyValues.cellSizingValues with the shared sizingNames rather than
     * cellSizingNames, and passes notInherited.
     */
    int cellSizing = 0x08000001;
    /**
     * cellAlignGroup, 0x08100000, is second-level, while the two align keys carry 0x1000 in bits
     * 12 to 15 as in table cells. cellAlignHorz 0x08101001 & maskLevelSecond gives 0x08100000,
     * which is cellAlignGroup, but & maskLevelFourth gives 0x08101000, which has no constant here.
     */
    int cellAlignGroup = 0x08100000;
    int cellAlignHorz = 0x08101001;
    int cellAlignVert = 0x08101002;
    /**
     * cellPaddingBase, 0x08200000, is the second-level parent of the padding-extra keys and has no
     * Attribute in cellGroups.
     */
    int cellPaddingBase = 0x08200000;
    /**
     * Reached from the padding-extra keys by maskLevelFifth, 0x08203101 & 0x7fffff00 = 0x08203100.
     * The four cell padding specs pass only 3 and 2, and cellPaddingKeys lists them left, right,
     * top, bottom.
     */
    int cellPaddingExtraGroup = 0x08203100;
    int cellPaddingExtraLeft = 0x08203101;
    int cellPaddingExtraRight = 0x08203102;
    int cellPaddingExtraTop = 0x08203103;
    int cellPaddingExtraBottom = 0x08203104;
    /**
     * Cell background has only a color key, built with 8 alone.
     */
    int cellBkgrGroup = 0x08300000;
    int cellBkgrColor = 0x08300001;

    /**
     * The cell border group has the same layout as the row and table groups, whole-border keys 01
     * to 03 followed by six side subgroups, and also holds the inside-border group at 0x08401000.
     */
    int cellBorderGroup = 0x08400000;
    int cellBorderStyle = 0x08400001;
    int cellBorderThickness = 0x08400002;
    int cellBorderColor = 0x08400003;

    /**
     * Side numbers 1 to 6 as for tables and rows; every cell border color spec, whole or per side,
     * passes only 8.
     */
    int cellBorderLeftGroup = 0x08400100;
    int cellBorderLeftStyle = 0x08400101;
    int cellBorderLeftThickness = 0x08400102;
    int cellBorderLeftColor = 0x08400103;

    int cellBorderRightGroup = 0x08400200;
    int cellBorderRightStyle = 0x08400201;
    int cellBorderRightThickness = 0x08400202;
    int cellBorderRightColor = 0x08400203;

    int cellBorderTopGroup = 0x08400300;
    int cellBorderTopStyle = 0x08400301;
    int cellBorderTopThickness = 0x08400302;
    int cellBorderTopColor = 0x08400303;

    int cellBorderBottomGroup = 0x08400400;
    int cellBorderBottomStyle = 0x08400401;
    int cellBorderBottomThickness = 0x08400402;
    int cellBorderBottomColor = 0x08400403;

    int cellBorderHorzGroup = 0x08400500;
    int cellBorderHorzStyle = 0x08400501;
    int cellBorderHorzThickness = 0x08400502;
    int cellBorderHorzColor = 0x08400503;

    int cellBorderVertGroup = 0x08400600;
    int cellBorderVertStyle = 0x08400601;
    int cellBorderVertThickness = 0x08400602;
    int cellBorderVertColor = 0x08400603;

    /**
     * Cell options use group nibble 5, the group after borders, matching the position of the table
     * option group in its own block.
     */
    int cellOptionGroup = 0x08500000;
    /**
     * No-wrap passes notInherited, while paragraph no-wrap does not.
     */
    int cellOptionNowrap = 0x08500001;
    /**
     * The maximum number width passes 3, 1, SpecFlags.percentValue and SpecFlags.optionalValue,
     * and is the only cell spec carrying both flags.
     */
    int cellOptionMaxNbrWidth = 0x08500002;

    /*------------------------------------------------------------------------*/

    TemplateProperty[] cellPropertySpecs = {
        // Cell sizing
        new TemplateProperty(
            cellSizing,
            "tcell.sizing",
            PropertyValues.cellSizingValues,
            PropertyValues.sizingNames,
            Option.notInherited
        ),

        // Group: tcell.align -------------------------------------------

        new TemplateProperty(
            cellAlignHorz,
            "tcell.align.horz",
            PropertyValues.alignValues,
            PropertyValues.alignNames
        ),

        new TemplateProperty(
            cellAlignVert,
            "tcell.align.vert",
            PropertyValues.vertAlignValues,
            PropertyValues.vertAlignNames,
            new AttributeDef(
                3, 1
            )
        ),

        // Group: tcell.padding.extra -------------------------------------------

        new TemplateProperty(
            cellPaddingExtraLeft,
            "tcell.padding.extra.left",
            3,
            2
        ),

        new TemplateProperty(
            cellPaddingExtraRight,
            "tcell.padding.extra.right",
            3,
            2
        ),

        new TemplateProperty(
            cellPaddingExtraTop,
            "tcell.padding.extra.top",
            3,
            2
        ),

        new TemplateProperty(
            cellPaddingExtraBottom,
            "tcell.padding.extra.bottom",
            3,
            2
        ),

        // Group: tcell.bkgr -------------------------------------------

        new TemplateProperty(
            cellBkgrColor,
            "tcell.bkgr.color",
            8
        ),

        // Group: tcell.border -------------------------------------------

        new TemplateProperty(
            cellBorderStyle,
            "tcell.border.style",
            PropertyValues.borderStyleValues,
            PropertyValues.borderStyleNames,
            102
        ),

        new TemplateProperty(
            cellBorderThickness,
            "tcell.border.thickness",
            PropertyValues.borderThicknessValues,
            PropertyValues.borderThicknessNames
        ),

        new TemplateProperty(
            cellBorderColor,
            "tcell.border.color",
            8
        ),

        new TemplateProperty(
            cellBorderLeftStyle,
            "tcell.border.left.style",
            PropertyValues.borderStyleValues,
            PropertyValues.borderStyleNames,
            102
        ),

        new TemplateProperty(
            cellBorderLeftThickness,
            "tcell.border.left.thickness",
            PropertyValues.borderThicknessValues,
            PropertyValues.borderThicknessNames
        ),

        new TemplateProperty(
            cellBorderLeftColor,
            "tcell.border.left.color",
            8
        ),

        new TemplateProperty(
            cellBorderRightStyle,
            "tcell.border.right.style",
            PropertyValues.borderStyleValues,
            PropertyValues.borderStyleNames,
            102
        ),

        new TemplateProperty(
            cellBorderRightThickness,
            "tcell.border.right.thickness",
            PropertyValues.borderThicknessValues,
            PropertyValues.borderThicknessNames
        ),

        new TemplateProperty(
            cellBorderRightColor,
            "tcell.border.right.color",
            8
        ),

        new TemplateProperty(
            cellBorderTopStyle,
            "tcell.border.top.style",
            PropertyValues.borderStyleValues,
            PropertyValues.borderStyleNames,
            102
        ),

        new TemplateProperty(
            cellBorderTopThickness,
            "tcell.border.top.thickness",
            PropertyValues.borderThicknessValues,
            PropertyValues.borderThicknessNames
        ),

        new TemplateProperty(
            cellBorderTopColor,
            "tcell.border.top.color",
            8
        ),

        new TemplateProperty(
            cellBorderBottomStyle,
            "tcell.border.bottom.style",
            PropertyValues.borderStyleValues,
            PropertyValues.borderStyleNames,
            102
        ),

        new TemplateProperty(
            cellBorderBottomThickness,
            "tcell.border.bottom.thickness",
            PropertyValues.borderThicknessValues,
            PropertyValues.borderThicknessNames
        ),

        new TemplateProperty(
            cellBorderBottomColor,
            "tcell.border.bottom.color",
            8
        ),

        new TemplateProperty(
            cellBorderHorzStyle,
            "tcell.border.horz.style",
            PropertyValues.borderStyleValues,
            PropertyValues.borderStyleNames,
            102
        ),

        new TemplateProperty(
            cellBorderHorzThickness,
            "tcell.border.horz.thickness",
            PropertyValues.borderThicknessValues,
            PropertyValues.borderThicknessNames
        ),

        new TemplateProperty(
            cellBorderHorzColor,
            "tcell.border.horz.color",
            8
        ),

        new TemplateProperty(
            cellBorderVertStyle,
            "tcell.border.vert.style",
            PropertyValues.borderStyleValues,
            PropertyValues.borderStyleNames,
            102
        ),

        new TemplateProperty(
            cellBorderVertThickness,
            "tcell.border.vert.thickness",
            PropertyValues.borderThicknessValues,
            PropertyValues.borderThicknessNames
        ),

        new TemplateProperty(
            cellBorderVertColor,
            "tcell.border.vert.color",
            8
        ),

        // Group: tcell.option -------------------------------------------

        new TemplateProperty(
            cellOptionNowrap,
            "tcell.option.nowrap",
            5,
            Option.notInherited
        ),

        new TemplateProperty(
            cellOptionMaxNbrWidth,
            "tcell.option.maxNbrWidth",
            3,
            1,
            SpecFlags.percentValue,
            SpecFlags.optionalValue
        )
    };

    /*------------------------------------------------------------------------*/

    Attribute[] cellGroups = {
        new Attribute(
            cellAlignGroup,
            "tcell.align"
        ),
        new Attribute(
            cellPaddingExtraGroup,
            "tcell.padding.extra"
        ),

        new Attribute(
            cellBkgrGroup,
            "tcell.bkgr"
        ),

        new Attribute(
            cellBorderGroup,
            "tcell.border"
        ),

        new Attribute(
            cellBorderLeftGroup,
            "tcell.border.left"
        ),

        new Attribute(
            cellBorderRightGroup,
            "tcell.border.right"
        ),

        new Attribute(
            cellBorderTopGroup,
            "tcell.border.top"
        ),

        new Attribute(
            cellBorderBottomGroup,
            "tcell.border.bottom"
        ),

        new Attribute(
            cellBorderHorzGroup,
            "tcell.border.horz"
        ),

        new Attribute(
            cellBorderVertGroup,
            "tcell.border.vert"
        ),

        new Attribute(
            cellOptionGroup,
            "tcell.option"
        )
    };

    // **************************************************
    // **** CELL INSIDE BORDER RELATED  *****************
    // **************************************************

    int cellInsideBorderGroup = 0x08401000;
    /**
     * cellInsideBorderLeft 0x08401100 & maskLevelFourth gives 0x08401000, which is
     * cellInsideBorderGroup, and & maskLevelSecond gives 0x08400000, which is cellBorderGroup.
     * maskHighByteNibble gives 0x100, as for the outer left group, so bit 0x1000 alone tells
     * inside from outer. insideBorderNames holds each key's name at the same index as
     * insideBorderKeys, and no spec in cellPropertySpecs uses these keys.
     */
    int cellInsideBorderLeft = 0x08401100;
    /**
     * cellBorderKeys puts the four outer groups at indexes 0 to 3 and the four inside keys at 4 to
     * 7 in the same side order, so index i + 4 is the inside counterpart of index i. The cell horz
     * and vert groups are not in that array.
     */
    int cellInsideBorderRight = 0x08401200;
    /**
     * Top inside, 0x08401300, has the same low 16 bits as rowBorderExtraA.
     */
    int cellInsideBorderTop = 0x08401300;
    /**
     * Bottom inside, 0x08401400, has the same low 16 bits as rowBorderExtraB.
     */
    int cellInsideBorderBottom = 0x08401400;

    /*------------------------------------------------------------------------*/

    int[] insideBorderKeys = {
        cellInsideBorderLeft,
        cellInsideBorderRight,
        cellInsideBorderTop,
        cellInsideBorderBottom
    };

    /*------------------------------------------------------------------------*/

    String[] insideBorderNames = {
        "tcell.border.inside.left",
        "tcell.border.inside.right",
        "tcell.border.inside.top",
        "tcell.border.inside.bottom"
    };

    /*------------------------------------------------------------------------*/

    int[] cellBorderKeys = {
        cellBorderLeftGroup,
        cellBorderRightGroup,
        cellBorderTopGroup,
        cellBorderBottomGroup,

        // Inside borders
        cellInsideBorderLeft,
        cellInsideBorderRight,
        cellInsideBorderTop,
        cellInsideBorderBottom
    };

    /*------------------------------------------------------------------------*/

    int[] cellPaddingKeys = {
        cellPaddingExtraLeft,
        cellPaddingExtraRight,
        cellPaddingExtraTop,
        cellPaddingExtraBottom
    };

    // ***************************************************
    // ****  LIST RELATED (OL, UL) ***********************
    // ***************************************************

    int listBase = 0x09000000;
    /**
     * The list type sits directly under listBase. Its spec passes notInherited and an AttributeDef
     * holding PropertyValues.listTypeDefault.
     */
    int listType = 0x09000001;
    /**
     * listStyleType 0x09100001 masks to 0x09100000, which has no constant and no Attribute in
     * listGroups. Its spec is the only one passing 105, followed by an AttributeDef[] of
     * SpecFlags.optionalValue and a default from PropertyValues.listStyleDefault.
     */
    int listStyleType = 0x09100001;
    /**
     * List margins use group nibble 2, so 0x09200003 & maskLevelSecond is 0x09200000.
     */
    int listMarginGroup = 0x09200000;
    /**
     * All four list margin specs pass 3, 2 and SpecFlags.optionalValue. listMarginKeys lists left,
     * right, top, bottom.
     */
    int listMarginLeft = 0x09200001;
    int listMarginRight = 0x09200002;
    int listMarginTop = 0x09200003;
    int listMarginBottom = 0x09200004;
    /**
     * Block takes low byte 5 in the margin group but is not in listMarginKeys. Its spec passes 5
     * and notInherited.
     */
    int listMarginBlock = 0x09200005;

    /**
     * listItemBase, 0x09300000, is the second-level parent of listItemMarginGroup, 0x09310000, and
     * listItemDelimiterGroup, 0x09320000, which are both third-level groups; listItemBase has no
     * Attribute of its own.
     */
    int listItemBase = 0x09300000;
    /**
     * list.item.margin top and bottom, with low bytes 1 and 2, are separate keys from the
     * li.margin keys in the 0x0A block, and only these carry SpecFlags.optionalValue.
     */
    int listItemMarginGroup = 0x09310000;
    int listItemMarginTop = 0x09310001;
    int listItemMarginBottom = 0x09310002;
    /**
     * The delimiter group's two keys reduce to 0x09320000 under maskLevelThird, but under
     * maskLevelSecond they reduce only as far as listItemBase.
     */
    int listItemDelimiterGroup = 0x09320000;
    /**
     * The type spec receives the shared defaultDelimiterSpec, plus notInherited and
     * AttributeDef(3, 2).
     */
    int listItemDelimiterType = 0x09320001;
    /**
     * The text spec passes 1, notInherited and an AttributeDef pairing 3 with the string ", ", a
     * comma followed by a space.
     */
    int listItemDelimiterText = 0x09320002;

    /*------------------------------------------------------------------------*/

    TemplateProperty[] listPropertySpecs = {

        new TemplateProperty(
            listType,
            "list.type",
            PropertyValues.listTypeValues,
            PropertyValues.listTypeNames,
            Option.notInherited,
            new AttributeDef(
                5,
                PropertyValues.listTypeDefault
            )
        ),

        new TemplateProperty(
            listStyleType,
            "list.style.type",
            PropertyValues.listStyleValues,
            PropertyValues.listStyleNames,
            105,
            new AttributeDef[] {
                SpecFlags.optionalValue,
                new AttributeDef(
                    5,
                    PropertyValues.listStyleDefault
                )
            }
        ),

        new TemplateProperty(
            listMarginBlock,
            "list.margin.block",
            5,
            Option.notInherited
        ),

        // List margins

        new TemplateProperty(
            listMarginLeft,
            "list.margin.left",
            3,
            2,
            SpecFlags.optionalValue
        ),

        new TemplateProperty(
            listMarginRight,
            "list.margin.right",
            3,
            2,
            SpecFlags.optionalValue
        ),

        new TemplateProperty(
            listMarginTop,
            "list.margin.top",
            3,
            2,
            SpecFlags.optionalValue
        ),

        new TemplateProperty(
            listMarginBottom,
            "list.margin.bottom",
            3,
            2,
            SpecFlags.optionalValue
        ),

        // List item margins

        new TemplateProperty(
            listItemMarginTop,
            "list.item.margin.top",
            3,
            2,
            SpecFlags.optionalValue
        ),

        new TemplateProperty(
            listItemMarginBottom,
            "list.item.margin.bottom",
            3,
            2,
            SpecFlags.optionalValue
        ),

        // List item delimiter

        new TemplateProperty(
            listItemDelimiterType,
            "list.item.delimiter.type",
            PropertyValues.delimiterTypeValues,
            PropertyValues.delimiterTypeNames,
            defaultDelimiterSpec,
            Option.notInherited,
            new AttributeDef(
                3, 2
            )
        ),

        new TemplateProperty(
            listItemDelimiterText,
            "list.item.delimiter.text",
            1,
            Option.notInherited,
            new AttributeDef(
                3,
                ", "
            )
        )
    };

    /*------------------------------------------------------------------------*/

    Attribute[] listGroups = {
        new Attribute(
            listMarginGroup,
            "list.margin"
        ),
        new Attribute(
            listItemMarginGroup,
            "list.item.margin"
        ),
        new Attribute(
            listItemDelimiterGroup,
            "list.item.delimiter"
        )
    };

    /*------------------------------------------------------------------------*/

    int[] listMarginKeys = {
        listMarginLeft,
        listMarginRight,
        listMarginTop,
        listMarginBottom
    };

    // ***************************************************
    // ****  INDIVIDUAL LIST ITEM RELATED ****************
    // ***************************************************

    int listItemBaseAlt = 0x0A000000;
    /**
     * The top and bottom keys are computed as listItemMarginBase + 1 and + 2, giving 0x0A100001
     * and 0x0A100002; they are the only keys here written as arithmetic. Both reduce back to the
     * base under maskLevelSecond, and to listItemBaseAlt, 0x0A000000, under maskLevelTop.
     */
    int listItemMarginBase = 0x0A100000;
    /**
     * listItemMarginKeys places this key at index 2, with 0 at indexes 0 and 1, to fit the left,
     * right, top, bottom order of the other side arrays.
     */
    int listItemMarginTopKey = listItemMarginBase + 1;
    /**
     * Bottom ends up at index 3 of listItemMarginKeys, and its spec, like top's, passes only 3 and
     * 2.
     */
    int listItemMarginBottomKey = listItemMarginBase + 2;

    /*------------------------------------------------------------------------*/

    TemplateProperty[] listItemPropertySpecs = {
        new TemplateProperty(
            listItemMarginTopKey,
            "li.margin.top",
            3,
            2
        ),

        new TemplateProperty(
            listItemMarginBottomKey,
            "li.margin.bottom",
            3,
            2
        )
    };

    /*------------------------------------------------------------------------*/

    Attribute[] listItemGroups = {
        new Attribute(
            listItemMarginBase,
            "li.margin"
        )
    };

    /*------------------------------------------------------------------------*/

    // Only the top and bottom margins are defined for list items
    int[] listItemMarginKeys = {
        0,
        0,
        listItemMarginTopKey,
        listItemMarginBottomKey
    };

    // **************************************************
    // **** IMAGE RELATED  ******************************
    // **************************************************

    int imageBase = 0x0B000000;
    /**
     * Alignment takes imageAlignValues and imageAlignNames, then an AttributeDef[] of
     * SpecFlags.optionalValue and a default from PropertyValues.imageAlignDefault, the same array
     * shape as the list.style.type spec but without its 105.
     */
    int imageAlignment = 0x0B000001;
    /**
     * imageScaleGroup, 0x0B100000, is second-level. The zoom key sits directly in it, while
     * fitSize, 0x0B110000, and fitFrame, 0x0B120000, are third-level groups nested inside it, as
     * text.font.size is nested inside text.font.
     */
    int imageScaleGroup = 0x0B100000;
    /**
     * Zoom passes 3, 1, SpecFlags.percentValue and SpecFlags.relativeValue.
     */
    int imageScaleZoomFactor = 0x0B100001;
    /**
     * fitSize width and height pass 3 and 2 with no flags, while the fitFrame pair passes 3, 1 and
     * the percent and relative flags.
     */
    int imageFitSizeGroup = 0x0B110000;
    int imageFitSizeWidth = 0x0B110001;
    int imageFitSizeHeight = 0x0B110002;
    /**
     * 0x0B120001 & maskLevelThird gives 0x0B120000, and & maskLevelSecond gives imageScaleGroup.
     */
    int imageFitFrameGroup = 0x0B120000;
    int imageFitFrameWidth = 0x0B120001;
    int imageFitFrameHeight = 0x0B120002;

    /**
     * The image border group has only left, right, top and bottom subgroups, side nibbles 1 to 4,
     * with no horz or vert, and imageBorderKeys has four entries to match.
     */
    int imageBorderGroup = 0x0B200000;
    int imageBorderStyle = 0x0B200001;
    int imageBorderThickness = 0x0B200002;
    int imageBorderColor = 0x0B200003;

    /**
     * Each image side's color spec passes only 8, while its style and thickness use the shared
     * PropertyValues border arrays.
     */
    int imageBorderLeftGroup = 0x0B200100;
    int imageBorderLeftStyle = 0x0B200101;
    int imageBorderLeftThickness = 0x0B200102;
    int imageBorderLeftColor = 0x0B200103;

    int imageBorderRightGroup = 0x0B200200;
    int imageBorderRightStyle = 0x0B200201;
    int imageBorderRightThickness = 0x0B200202;
    int imageBorderRightColor = 0x0B200203;

    int imageBorderTopGroup = 0x0B200300;
    int imageBorderTopStyle = 0x0B200301;
    int imageBorderTopThickness = 0x0B200302;
    int imageBorderTopColor = 0x0B200303;

    int imageBorderBottomGroup = 0x0B200400;
    int imageBorderBottomStyle = 0x0B200401;
    int imageBorderBottomThickness = 0x0B200402;
    int imageBorderBottomColor = 0x0B200403;

    /**
     * Image paddings are 1 to 4 in left, right, top, bottom order, the same order as
     * imagePaddingKeys.
     */
    int imagePaddingGroup = 0x0B300000;
    int imagePaddingLeft = 0x0B300001;
    int imagePaddingRight = 0x0B300002;
    int imagePaddingTop = 0x0B300003;
    int imagePaddingBottom = 0x0B300004;

    /**
     * All three image options pass 5 and notInherited, and reduce to 0x0B400000 under
     * maskLevelSecond.
     */
    int imageOptionGroup = 0x0B400000;
    int imageOptionAllowRotation = 0x0B400001;
    int imageOptionAllowScalingInHTML = 0x0B400002;
    int imageOptionEnableHLinkBorder = 0x0B400003;

    /*------------------------------------------------------------------------*/

    TemplateProperty[] imagePropertySpecs = {
        new TemplateProperty(
            imageAlignment,
            "image.alignment",
            PropertyValues.imageAlignValues,
            PropertyValues.imageAlignNames,
            new AttributeDef[] {
                SpecFlags.optionalValue,
                new AttributeDef(
                    5,
                    PropertyValues.imageAlignDefault
                )
            }
        ),

        new TemplateProperty(
            imageScaleZoomFactor,
            "image.scale.zoomFactor",
            3,
            1,
            SpecFlags.percentValue,
            SpecFlags.relativeValue
        ),

        new TemplateProperty(
            imageFitSizeWidth,
            "image.scale.fitSize.width",
            3,
            2
        ),

        new TemplateProperty(
            imageFitSizeHeight,
            "image.scale.fitSize.height",
            3,
            2
        ),

        new TemplateProperty(
            imageFitFrameWidth,
            "image.scale.fitFrame.width",
            3,
            1,
            SpecFlags.percentValue,
            SpecFlags.relativeValue
        ),

        new TemplateProperty(
            imageFitFrameHeight,
            "image.scale.fitFrame.height",
            3,
            1,
            SpecFlags.percentValue,
            SpecFlags.relativeValue
        ),

        // Image border

        new TemplateProperty(
            imageBorderStyle,
            "image.border.style",
            PropertyValues.borderStyleValues,
            PropertyValues.borderStyleNames,
            102
        ),

        new TemplateProperty(
            imageBorderThickness,
            "image.border.thickness",
            PropertyValues.borderThicknessValues,
            PropertyValues.borderThicknessNames
        ),

        new TemplateProperty(
            imageBorderColor,
            "image.border.color",
            8
        ),

        // Image border per side ---------------------------------------------------------

        //Left ---------------------------
        new TemplateProperty(
            imageBorderLeftStyle,
            "image.border.left.style",
            PropertyValues.borderStyleValues,
            PropertyValues.borderStyleNames,
            102
        ),

        new TemplateProperty(
            imageBorderLeftThickness,
            "image.border.left.thickness",
            PropertyValues.borderThicknessValues,
            PropertyValues.borderThicknessNames
        ),

        new TemplateProperty(
            imageBorderLeftColor,
            "image.border.left.color",
            8
        ),

        //Right ---------------------------
        new TemplateProperty(
            imageBorderRightStyle,
            "image.border.right.style",
            PropertyValues.borderStyleValues,
            PropertyValues.borderStyleNames,
            102
        ),

        new TemplateProperty(
            imageBorderRightThickness,
            "image.border.right.thickness",
            PropertyValues.borderThicknessValues,
            PropertyValues.borderThicknessNames
        ),

        new TemplateProperty(
            imageBorderRightColor,
            "image.border.right.color",
            8
        ),

        //Top ---------------------------
        new TemplateProperty(
            imageBorderTopStyle,
            "image.border.top.style",
            PropertyValues.borderStyleValues,
            PropertyValues.borderStyleNames,
            102
        ),

        new TemplateProperty(
            imageBorderTopThickness,
            "image.border.top.thickness",
            PropertyValues.borderThicknessValues,
            PropertyValues.borderThicknessNames
        ),

        new TemplateProperty(
            imageBorderTopColor,
            "image.border.top.color",
            8
        ),

        //Bottom ---------------------------
        new TemplateProperty(
            imageBorderBottomStyle,
            "image.border.bottom.style",
            PropertyValues.borderStyleValues,
            PropertyValues.borderStyleNames,
            102
        ),

        new TemplateProperty(
            imageBorderBottomThickness,
            "image.border.bottom.thickness",
            PropertyValues.borderThicknessValues,
            PropertyValues.borderThicknessNames
        ),

        new TemplateProperty(
            imageBorderBottomColor,
            "image.border.bottom.color",
            8
        ),

        // Image paddings

        new TemplateProperty(
            imagePaddingLeft,
            "image.padding.left",
            3,
            2
        ),

        new TemplateProperty(
            imagePaddingRight,
            "image.padding.right",
            3,
            2
        ),

        new TemplateProperty(
            imagePaddingTop,
            "image.padding.top",
            3,
            2
        ),

        new TemplateProperty(
            imagePaddingBottom,
            "image.padding.bottom",
            3,
            2
        ),

        new TemplateProperty(
            imageOptionAllowRotation,
            "image.option.allowRotation",
            5,
            Option.notInherited
        ),

        new TemplateProperty(
            imageOptionAllowScalingInHTML,
            "image.option.allowScalingInHTML",
            5,
            Option.notInherited
        ),

        new TemplateProperty(
            imageOptionEnableHLinkBorder,
            "image.option.enableHLinkBorder",
            5,
            Option.notInherited
        )
    };

    /*------------------------------------------------------------------------*/

    Attribute[] imageGroups = {
        new Attribute(
            imageScaleGroup,
            "image.scale"
        ),
        new Attribute(
            imageFitSizeGroup,
            "image.scale.fitSize"
        ),
        new Attribute(
            imageFitFrameGroup,
            "image.scale.fitFrame"
        ),

        new Attribute(
            imageBorderGroup,
            "image.border"
        ),

        new Attribute(
            imageBorderLeftGroup,
            "image.border.left"
        ),

        new Attribute(
            imageBorderRightGroup,
            "image.border.right"
        ),

        new Attribute(
            imageBorderTopGroup,
            "image.border.top"
        ),

        new Attribute(
            imageBorderBottomGroup,
            "image.border.bottom"
        ),

        new Attribute(
            imagePaddingGroup,
            "image.padding"
        ),

        new Attribute(
            imageOptionGroup,
            "image.option"
        )
    };

    /*------------------------------------------------------------------------*/

    int[] imageBorderKeys = {
        imageBorderLeftGroup,
        imageBorderRightGroup,
        imageBorderTopGroup,
        imageBorderBottomGroup
    };

    /*------------------------------------------------------------------------*/

    int[] imagePaddingKeys = {
        imagePaddingLeft,
        imagePaddingRight,
        imagePaddingTop,
        imagePaddingBottom
    };

    // **************************************************
    // **** STYLE RELATED  ******************************
    // **************************************************

    int styleName = 0x0C000001;
    /**
     * The style keys 0x0C000001 to 0x0C000005 sit directly under 0x0C000000, for which no constant
     * exists. The name spec passes 1, 106 and an AttributeDef built from one number; the CSS class
     * name spec repeats 1 and 106 with a different number.
     */
    int styleType = 0x0C000002;
    /**
     * Type takes styleTypeValues and styleTypeNames with SpecFlags.internalValue.
     */
    int styleId = 0x0C000003;
    /**
     * The id spec is the only one passing 13, and it adds notInherited.
     */
    int styleDefault = 0x0C000004;
    /**
     * The default spec passes 5 and notInherited.
     */
    int styleDescription = 0x0C000005;
    /**
     * styleCssBase, 0x0C100000, is second-level, and both CSS keys reduce to it under
     * maskLevelSecond. Its Attribute, style.css, is the sole entry in the first row of
     * styleGroups.
     */
    int styleCssBase = 0x0C100000;
    int styleCssClassName = 0x0C100001;
    /**
     * stylePropertySpecs has three rows, these style specs followed by textPropertySpecs and
     * paragraphPropertySpecs, and styleGroups has the matching three rows in the same order, so
     * row i of one pairs with row i of the other.
     */
    int styleCssAllowNamedRule = 0x0C100002;

    /*------------------------------------------------------------------------*/

    TemplateProperty[][] stylePropertySpecs = {

        new TemplateProperty[] {

            new TemplateProperty(
                styleName,
                "style.name",
                1,
                106,
                new AttributeDef(
                    32800
                )
            ),

            new TemplateProperty(
                styleType,
                "style.type",
                PropertyValues.styleTypeValues,
                PropertyValues.styleTypeNames,
                SpecFlags.internalValue
            ),

            new TemplateProperty(
                styleId,
                "style.id",
                13,
                Option.notInherited
            ),

            new TemplateProperty(
                styleDefault,
                "style.default",
                5,
                Option.notInherited
            ),

            new TemplateProperty(
                styleDescription,
                "style.description",
                2,
                new AttributeDef(
                    16810016
                )
            ),

            new TemplateProperty(
                styleCssClassName,
                "style.css.className",
                1,
                106,
                new AttributeDef(
                    131104
                )
            ),

            new TemplateProperty(
                styleCssAllowNamedRule,
                "style.css.allowNamedRule",
                5
            )
        }
        ,
        textPropertySpecs,
        paragraphPropertySpecs
    };

    /*------------------------------------------------------------------------*/

    Attribute[][] styleGroups = {

        new Attribute[] {
            new Attribute(
                styleCssBase,
                "style.css"
            )
        },
        textGroups,
        paragraphGroups
    };

    // **************************************************
    // **** DOCUMENT RELATED  ***************************
    // **************************************************

    int docBase = 0x0D000000;
    /**
     * The length-units spec takes LengthUnit.unitValues and unitNames, then an AttributeDef[] of
     * notInherited, SpecFlags.lengthUnitsValue and a default from LengthUnit.defaultUnit. It is
     * the only spec in the document's first row that passes notInherited.
     */
    int docLengthUnits = 0x0D000001;
    /**
     * Dots per inch passes only 4, the same number the comp.outputStyle specs pass.
     */
    int docDotsPerInch = 0x0D000002;
    /**
     * docDefaultBase, 0x0D100000, is the key of the doc.default Attribute, and the default font
     * and background keys reduce to it under maskLevelSecond.
     */
    int docDefaultBase = 0x0D100000;
    /**
     * The default font spec passes 1, 3, TemplateProperty.fontNameOption and an AttributeDef
     * pairing 3 with "Arial", making it the text.font.name spec with one extra argument.
     */
    int docDefaultFont = 0x0D100001;
    /**
     * docDefaultSizeBase takes low byte 2, between font at 1 and background at 3, yet no spec in
     * the first row of docPropertySpecs uses this key.
     */
    int docDefaultSizeBase = 0x0D100002;
    /**
     * The default background spec passes only 8.
     */
    int docDefaultBackground = 0x0D100003;
    /**
     * docHlinkBase, 0x0D210000, is third-level: the five hyperlink keys & maskLevelThird give it,
     * while maskLevelSecond gives 0x0D200000, which has no constant. Its Attribute is named
     * doc.hlink.style.
     */
    int docHlinkBase = 0x0D210000;
    /**
     * The five hyperlink keys are ConstantElements with 101, like text.style and text.hlink.style.
     * docHlinkKeys lists them link, visited, hover, active, focus, matching their low bytes 1 to
     * 5.
     */
    int docHlinkLink = 0x0D210001;
    int docHlinkVisited = 0x0D210002;
    int docHlinkHover = 0x0D210003;
    int docHlinkActive = 0x0D210004;
    int docHlinkFocus = 0x0D210005;
    /**
     * docPaperBase is the key of the doc.paper Attribute. paperSizeKeys holds width then height,
     * leaving out size and orientation.
     */
    int docPaperBase = 0x0D300000;
    /**
     * Paper size is a choice from paperSizeValues and paperSizeNames, with no default
     * AttributeDef.
     */
    int docPaperSize = 0x0D300001;
    /**
     * Width and height pass only 3 and 2, like the page margins.
     */
    int docPaperWidth = 0x0D300002;
    int docPaperHeight = 0x0D300003;
    /**
     * Orientation is a choice from orientationValues and orientationNames.
     */
    int docPaperOrientation = 0x0D300004;
    /**
     * docPageBase, 0x0D400000, has no Attribute. The page margin group below is third-level,
     * 0x0D410000, so its keys reduce to docPageBase only under maskLevelSecond.
     */
    int docPageBase = 0x0D400000;
    int docPageMarginGroup = 0x0D410000;
    /**
     * Left, right, top and bottom take 1 to 4, header 6, footer 7 and mirror 8; no key in this
     * group has low byte 5. docMarginKeys holds only the first four, while docPropertySpecs lists
     * top, bottom, left, right.
     */
    int docPageMarginLeft = 0x0D410001;
    int docPageMarginRight = 0x0D410002;
    int docPageMarginTop = 0x0D410003;
    int docPageMarginBottom = 0x0D410004;
    int docPageMarginHeader = 0x0D410006;
    int docPageMarginFooter = 0x0D410007;
    /**
     * Mirror passes 5 alone. docPropertySpecs ends with a second row, PageSpecs.propertySpecs, but
     * docGroups has only one row, so the two arrays don't pair row for row past index 0.
     */
    int docPageMarginMirror = 0x0D410008;

    /*------------------------------------------------------------------------*/

    TemplateProperty[][] docPropertySpecs = {
        new TemplateProperty[] {
            new TemplateProperty(
                docLengthUnits,
                "doc.lengthUnits",
                LengthUnit.unitValues,
                LengthUnit.unitNames,
                new AttributeDef[] {
                    Option.notInherited,
                    SpecFlags.lengthUnitsValue,
                    new AttributeDef(
                        5,
                        LengthUnit.defaultUnit
                    )
                }
            ),

            new TemplateProperty(
                docDotsPerInch,
                "doc.dotsPerInch",
                4
            ),

            new TemplateProperty(
                docDefaultFont,
                "doc.default.font",
                1,
                3,
                TemplateProperty.fontNameOption,
                new AttributeDef(
                    3,
                    "Arial"
                )
            ),

            new TemplateProperty(
                docDefaultBackground,
                "doc.default.background",
                8
            ),

            new ConstantElement(
                docHlinkLink,
                "doc.hlink.style.link",
                101
            ),

            new ConstantElement(
                docHlinkVisited,
                "doc.hlink.style.visited",
                101
            ),

            new ConstantElement(
                docHlinkHover,
                "doc.hlink.style.hover",
                101
            ),

            new ConstantElement(
                docHlinkActive,
                "doc.hlink.style.active",
                101
            ),

            new ConstantElement(
                docHlinkFocus,
                "doc.hlink.style.focus",
                101
            ),

            new TemplateProperty(
                docPaperSize,
                "doc.paper.size",
                PropertyValues.paperSizeValues,
                PropertyValues.paperSizeNames
            ),

            new TemplateProperty(
                docPaperWidth,
                "doc.paper.width",
                3,
                2
            ),

            new TemplateProperty(
                docPaperHeight,
                "doc.paper.height",
                3,
                2
            ),

            new TemplateProperty(
                docPaperOrientation,
                "doc.paper.orientation",
                PropertyValues.orientationValues,
                PropertyValues.orientationNames
            ),

            new TemplateProperty(
                docPageMarginTop,
                "doc.page.margin.top",
                3,
                2
            ),

            new TemplateProperty(
                docPageMarginBottom,
                "doc.page.margin.bottom",
                3,
                2
            ),

            new TemplateProperty(
                docPageMarginLeft,
                "doc.page.margin.left",
                3,
                2
            ),

            new TemplateProperty(
                docPageMarginRight,
                "doc.page.margin.right",
                3,
                2
            ),

            new TemplateProperty(
                docPageMarginHeader,
                "doc.page.margin.header",
                3,
                2
            ),

            new TemplateProperty(
                docPageMarginFooter,
                "doc.page.margin.footer",
                3,
                2
            ),

            new TemplateProperty(
                docPageMarginMirror,
                "doc.page.margin.mirror",
                5
            )

        },
        PageSpecs.propertySpecs
    };

    /*------------------------------------------------------------------------*/

    Attribute[][] docGroups = {
        new Attribute[] {

            new Attribute(
                docDefaultBase,
                "doc.default"
            ),
            new Attribute(
                docHlinkBase,
                "doc.hlink.style"
            ),
            new Attribute(
                docPaperBase,
                "doc.paper"
            ),
            new Attribute(
                docPageMarginGroup,
                "doc.page.margin"
            )
        }
    };

    /*------------------------------------------------------------------------*/

    int[] paperSizeKeys = {
        docPaperWidth,
        docPaperHeight
    };

    /*------------------------------------------------------------------------*/

    int[] docMarginKeys = {
        docPageMarginLeft,
        docPageMarginRight,
        docPageMarginTop,
        docPageMarginBottom
    };

    /*------------------------------------------------------------------------*/

    int[] docHlinkKeys = {
        docHlinkLink,
        docHlinkVisited,
        docHlinkHover,
        docHlinkActive,
        docHlinkFocus
    };

    // ***********************************************************
    // **** SECTION RELATED **************************************
    // ***********************************************************

    int sectionSpacingGroup = 0x0E100000;
    /**
     * Section keys use top byte 0x0E with no base constant. Spacing 0x0E100000, indent 0x0E200000
     * and page 0x0E300000 are second-level groups, all named in the first row of sectionGroups.
     */
    int sectionSpacingBefore = 0x0E100001;
    /**
     * Both spacing specs pass 3, 2 and notInherited, so they differ only in key and name.
     */
    int sectionSpacingAfter = 0x0E100002;
    /**
     * The indent group holds left, right and block, and its keys reduce to 0x0E200000 under
     * maskLevelSecond.
     */
    int sectionIndentGroup = 0x0E200000;
    int sectionIndentLeft = 0x0E200001;
    int sectionIndentRight = 0x0E200002;
    /**
     * Block takes low byte 3 after left at 1 and right at 2. Its low 24 bits, 0x200003, are the
     * same as those of rowIndentBlock, 0x0F200003, and both specs pass 5 and notInherited.
     */
    int sectionIndentBlock = 0x0E200003;
    /**
     * Every section page option passes 5 and notInherited; there are four of them, one more than
     * paragraphs because of break-after.
     */
    int sectionPageGroup = 0x0E300000;
    int sectionPageKeepTogether = 0x0E300001;
    int sectionPageKeepWithNext = 0x0E300002;
    int sectionPageBreakBefore = 0x0E300003;
    /**
     * sectionPropertySpecs has eight rows: these section specs, then text, text flow, paragraph,
     * table, row, list and list item. sectionGroups lists its rows in that same order, so index i
     * pairs the specs of one kind with its groups.
     */
    int sectionPageBreakAfter = 0x0E300004;

    /*------------------------------------------------------------------------*/

    TemplateProperty[][] sectionPropertySpecs = {

        new TemplateProperty[] {

            new TemplateProperty(
                compOutputStyle,
                "comp.outputStyle",
                4,
                SpecFlags.styleRefValue
            ),

            new TemplateProperty(
                contextOutputStyle,
                "context.outputStyle",
                StyleSets.outputStyleValues,
                StyleSets.outputStyleNames,
                103,
                SpecFlags.outputStyleValue
            ),

            new TemplateProperty(
                secOutputStyle,
                "sec.outputStyle",
                StyleSets.outputStyleValues,
                StyleSets.outputStyleNames,
                103
            ),

            new TemplateProperty(
                contentOutputStyle,
                "content.outputStyle",
                StyleSets.outputStyleValues,
                StyleSets.outputStyleNames,
                103,
                SpecFlags.outputStyleValue
            ),

            new TemplateProperty(
                sectionSpacingBefore,
                "sec.spacing.before",
                3,
                2,
                Option.notInherited
            ),

            new TemplateProperty(
                sectionSpacingAfter,
                "sec.spacing.after",
                3,
                2,
                Option.notInherited
            ),

            new TemplateProperty(
                sectionIndentBlock,
                "sec.indent.block",
                5,
                Option.notInherited
            ),

            new TemplateProperty(
                sectionIndentLeft,
                "sec.indent.left",
                3,
                2,
                Option.notInherited
            ),

            new TemplateProperty(
                sectionIndentRight,
                "sec.indent.right",
                3,
                2,
                Option.notInherited
            ),

            new TemplateProperty(
                sectionPageKeepTogether,
                "sec.page.keepTogether",
                5,
                Option.notInherited
            ),

            new TemplateProperty(
                sectionPageKeepWithNext,
                "sec.page.keepWithNext",
                5,
                Option.notInherited
            ),

            new TemplateProperty(
                sectionPageBreakBefore,
                "sec.page.breakBefore",
                5,
                Option.notInherited
            ),

            new TemplateProperty(
                sectionPageBreakAfter,
                "sec.page.breakAfter",
                5,
                Option.notInherited
            )
        },
        textPropertySpecs,
        textFlowPropertySpecs,
        paragraphPropertySpecs,
        tablePropertySpecs,
        rowPropertySpecs,
        listPropertySpecs,
        listItemPropertySpecs
    };

    /*------------------------------------------------------------------------*/

    Attribute[][] sectionGroups = {
        new Attribute[] {
            new Attribute(
                sectionSpacingGroup,
                "sec.spacing"
            ),
            new Attribute(
                sectionIndentGroup,
                "sec.indent"
            ),
            new Attribute(
                sectionPageGroup,
                "sec.page"
            )
        },
        textGroups,
        textFlowGroups,
        paragraphGroups,
        tableGroups,
        rowGroups,
        listGroups,
        listItemGroups
    };

    /*------------------------------------------------------------------------*/

    TemplateProperty[][] paragraphLikeSpecs = {
        textPropertySpecs,
        textFlowPropertySpecs,
        paragraphPropertySpecs,
        rowPropertySpecs
    };

    /**
     * Lists text, text flow, paragraph and row groups in the same order as paragraphLikeSpecs, so
     * row i here belongs to row i there. These are the same array objects that sectionGroups and
     * spacerGroups reference.
     */
    Attribute[][] groupsForSpecs = {
        textGroups,
        textFlowGroups,
        paragraphGroups,
        rowGroups
    };

    // ***********************************************************
    // **** ROW INDENT RELATED ***********************************
    // ***********************************************************

    int rowIndentGroup = 0x0F200000;
    /**
     * rowIndentBlock reduces to rowIndentGroup, 0x0F200000, under maskLevelSecond; that group's
     * Attribute, row.indent, sits in the first row of spacerGroups. Its spec lives in the first
     * row of rulePropertySpecs.
     */
    int rowIndentBlock = 0x0F200003;

    // *************************************************************
    // **** RULE AND SPACER RELATED ********************************
    // *************************************************************

    int ruleBase = 0x10000000;
    /**
     * The four rule keys sit directly under ruleBase with no group. The style spec takes literal
     * values {1, 2, 3, 4} but names from PropertyValues.borderStyleNames, so a change to that
     * shared names array also changes the names given to rule.style.
     */
    int ruleStyle = 0x10000001;
    /**
     * Rule thickness passes 3 and 2 like a length, while every element border thickness uses
     * borderThicknessValues and borderThicknessNames.
     */
    int ruleThickness = 0x10000002;
    /**
     * The color spec passes 8, Option.colorValue and SpecFlags.ruleColorValue, and it is the only
     * spec carrying ruleColorValue.
     */
    int ruleColor = 0x10000003;
    /**
     * Sizing shares sizingValues, sizingNames and notInherited with table.sizing.
     */
    int ruleSizing = 0x10000004;

    /**
     * spacerBase, 0x11000000, has no spec. The spacer height group is second-level under it, and
     * the spacer specs share the first row of rulePropertySpecs with the rule specs.
     */
    int spacerBase = 0x11000000;
    /**
     * spacerHeightGroup's Attribute is named "spacer.height", the same text as spacerHeightKey.
     */
    int spacerHeightGroup = 0x11100000;
    /**
     * The absolute height passes 3, 2 and a pair of 7 and spacerHeightKey, the same shape as the
     * text.font.size.absolute pair, but with 2 where the font size passes 1 and with no size list.
     */
    int spacerHeightAbsolute = 0x11100001;
    /**
     * The relative height passes 3, 1, percentValue and relativeValue, like
     * text.font.size.relative.
     */
    int spacerHeightRelative = 0x11100002;
    /**
     * The spacer option group holds one key and reduces from 0x11200001 to 0x11200000 under
     * maskLevelSecond.
     */
    int spacerOptionGroup = 0x11200000;
    /**
     * No-suppress passes only 5 and has no notInherited.
     */
    int spacerOptionNoSuppress = 0x11200001;

    /**
     * rulePropertySpecs has six rows: rule and spacer specs, then row, list item, text, text flow
     * and paragraph. spacerGroups lists its rows in the same order, so the two arrays pair by
     * index.
     */
    String spacerHeightKey = "spacer.height";

    /*------------------------------------------------------------------------*/

    TemplateProperty[][] rulePropertySpecs = {

        new TemplateProperty[] {

            new TemplateProperty(
                compOutputStyle,
                "comp.outputStyle",
                4,
                SpecFlags.styleRefValue
            ),

            new TemplateProperty(
                contextOutputStyle,
                "context.outputStyle",
                StyleSets.outputStyleValues,
                StyleSets.outputStyleNames,
                103,
                SpecFlags.outputStyleValue
            ),

            new TemplateProperty(
                rowOutputStyle,
                "row.outputStyle",
                StyleSets.outputStyleValues,
                StyleSets.outputStyleNames,
                103,
                SpecFlags.outputStyleValue
            ),

            new TemplateProperty(
                contentOutputStyle,
                "content.outputStyle",
                StyleSets.outputStyleValues,
                StyleSets.outputStyleNames,
                103,
                SpecFlags.outputStyleValue
            ),

            new TemplateProperty(
                ruleStyle,
                "rule.style",
                new int[] {1, 2, 3, 4},
                PropertyValues.borderStyleNames,
                102
            ),

            new TemplateProperty(
                rowIndentBlock,
                "row.indent.block",
                5,
                Option.notInherited
            ),

            new TemplateProperty(
                ruleThickness,
                "rule.thickness",
                3,
                2
            ),

            new TemplateProperty(
                ruleColor,
                "rule.color",
                8,
                Option.colorValue,
                SpecFlags.ruleColorValue
            ),

            new TemplateProperty(
                ruleSizing,
                "rule.sizing",
                PropertyValues.sizingValues,
                PropertyValues.sizingNames,
                Option.notInherited
            ),

            new TemplateProperty(
                spacerHeightAbsolute,
                "spacer.height.absolute",
                3,
                2,
                new AttributeDef(
                    7,
                    spacerHeightKey
                )
            ),

            new TemplateProperty(
                spacerHeightRelative,
                "spacer.height.relative",
                3,
                1,
                SpecFlags.percentValue,
                SpecFlags.relativeValue
            ),

            new TemplateProperty(
                spacerOptionNoSuppress,
                "spacer.option.noSuppress",
                5
            )
        },
        rowPropertySpecs,
        listItemPropertySpecs,
        textPropertySpecs,
        textFlowPropertySpecs,
        paragraphPropertySpecs
    };

    /*------------------------------------------------------------------------*/

    Attribute[][] spacerGroups = {
        new Attribute[] {
            new Attribute(
                rowIndentGroup,
                "row.indent"
            ),
            new Attribute(
                spacerHeightGroup,
                "spacer.height"
            ),
            new Attribute(
                spacerOptionGroup,
                "spacer.option"
            )
        },
        rowGroups,
        listItemGroups,
        textGroups,
        textFlowGroups,
        paragraphGroups
    };

    // **************************************************
    // **** CONTROL RELATED  ****************************
    // **************************************************

    int controlBase = 0x12100000;
    /**
     * controlSizeWidth 0x12100001 & maskLevelSecond gives controlBase, 0x12100000, which is a
     * second-level key rather than a top-byte base and has no Attribute in controlGroups. The
     * width and height specs pass 3, 2 and optionalValue.
     */
    int controlSizeWidth = 0x12100001;
    /**
     * Height pairs with width at low bytes 2 and 1, and both reduce to controlBase.
     */
    int controlSizeHeight = 0x12100002;

    /**
     * controlOptionGroup, 0x12200000, is named ctrl.option. It holds noHLinkFormat, 0x12200001,
     * directly, and holds controlTextGroup, 0x12210000, nested one level down.
     */
    int controlOptionGroup = 0x12200000;
    /**
     * The four text option keys reduce to this group under maskLevelThird, and to
     * controlOptionGroup under maskLevelSecond.
     */
    int controlTextGroup = 0x12210000;
    /**
     * Collapse, trim and no-blank each pass 5 and notInherited.
     */
    int controlOptionTextCollapseSpaces = 0x12210001;
    int controlOptionTextTrimSpaces = 0x12210002;
    int controlOptionTextNoBlankOutput = 0x12210003;
    /**
     * No-empty adds SpecFlags.emptyOutputValue, which no other spec uses.
     */
    int controlOptionTextNoEmptyOutput = 0x12210004;
    /**
     * Declared last but numerically below the text option keys. It passes notInherited and
     * overrideValue. controlPropertySpecs rows are control, cell, image, text, text flow,
     * paragraph, matched in order by controlGroups; the cell and image arrays appear in no other
     * composite here.
     */
    int controlOptionNoHLinkFormat = 0x12200001;

    /*------------------------------------------------------------------------*/

    TemplateProperty[][] controlPropertySpecs = {

        new TemplateProperty[] {
            new TemplateProperty(
                compOutputStyle,
                "comp.outputStyle",
                4,
                SpecFlags.styleRefValue
            ),

            new TemplateProperty(
                contextOutputStyle,
                "context.outputStyle",
                StyleSets.outputStyleValues,
                StyleSets.outputStyleNames,
                103,
                SpecFlags.outputStyleValue
            ),

            new TemplateProperty(
                ctrlOutputStyle,
                "ctrl.outputStyle",
                StyleSets.outputStyleValues,
                StyleSets.outputStyleNames,
                103,
                SpecFlags.outputStyleValue
            ),

            new TemplateProperty(
                contentOutputStyle,
                "content.outputStyle",
                StyleSets.outputStyleValues,
                StyleSets.outputStyleNames,
                103,
                SpecFlags.outputStyleValue
            ),

            new TemplateProperty(
                controlSizeWidth,
                "ctrl.size.width",
                3,
                2,
                SpecFlags.optionalValue
            ),

            new TemplateProperty(
                controlSizeHeight,
                "ctrl.size.height",
                3,
                2,
                SpecFlags.optionalValue
            ),

            // Group ctrl.option.text -------------------------------------------------------

            new TemplateProperty(
                controlOptionTextCollapseSpaces,
                "ctrl.option.text.collapseSpaces",
                5,
                Option.notInherited
            ),

            new TemplateProperty(
                controlOptionTextTrimSpaces,
                "ctrl.option.text.trimSpaces",
                5,
                Option.notInherited
            ),

            new TemplateProperty(
                controlOptionTextNoBlankOutput,
                "ctrl.option.text.noBlankOutput",
                5,
                Option.notInherited
            ),

            new TemplateProperty(
                controlOptionTextNoEmptyOutput,
                "ctrl.option.text.noEmptyOutput",
                5,
                Option.notInherited,
                SpecFlags.emptyOutputValue
            ),

            new TemplateProperty(
                controlOptionNoHLinkFormat,
                "ctrl.option.noHLinkFmt",
                5,
                Option.notInherited,
                SpecFlags.overrideValue
            )
        },
        cellPropertySpecs,
        imagePropertySpecs,
        textPropertySpecs,
        textFlowPropertySpecs,
        paragraphPropertySpecs
    };

    /*------------------------------------------------------------------------*/

    Attribute[][] controlGroups = {
        new Attribute[] {
            new Attribute(
                controlOptionGroup,
                "ctrl.option"
            ),
            new Attribute(
                controlTextGroup,
                "ctrl.option.text"
            )
        },
        cellGroups,
        imageGroups,
        textGroups,
        textFlowGroups,
        paragraphGroups
    };

}
