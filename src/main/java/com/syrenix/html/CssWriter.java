package com.syrenix.html;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.FormulaControl;
import com.syrenix.element.TemplateImpl;
import com.syrenix.generator.element.GenContext;
import com.syrenix.model.TypedValueScope;
import com.syrenix.model.ContextHolder;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.FileUtils;
import com.syrenix.util.SwingUtils;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

/**
 * Generates HTML element styles. 
 */
class CssWriter {

    HtmlRenderer document;
    
    /**
     * Pseudo color to mark transparent background.
     */
    static final Color TRANSPARENT = new Color(0, 0, 0, 0);

    private static final String STYLE_OPEN = "<style type=\"text/css\">";
    private static final String STYLE_CLOSE = "</style>";
    
    /**
     * HTML Export options.
     */
    HtmlExporter options;
    
    /**
     * Global rules passed to the rule set writer; null when there are none.
     */
    HashMap globalRules;

    /**
     * The root writer whose resources are shared; this writer itself when it is the root.
     */
    private CssWriter root;
    
    /**
     * The body style declarations.
     */
    private RuleSet ruleSet;
    
    /**
     * Default style scope of the template.
     */
    protected ClassElement currentNode;

    /**
     * CSS units option value: 0 - relative units, 1 - pixels, 2 - points.
     */
    private int fontSizeMode;
    
    /**
     * <code>true</code> if CSS lengths are written in relative units.
     */
    boolean relativeUnits;

    /**
     * <code>true</code> if CSS lengths are written in pixels or points.
     */
    boolean isPixelBased;
    
    /**
     * Base font size of the template.
     */
    float baseSize;
    
    /**
     * Factor for converting lengths into the selected CSS units.
     */
    private float sizeBase;
    
    /**
     * Rules for anonymous styles.
     */
    private RuleTable anonymousRules = null;

    /**
     * Rules for named classes.
     */
    HashMap namedRules = new HashMap(); 

    /**
     * Rule holding the base font size.
     */
    private SelectorRule ownRules = null;

    /**
     * Cached rule for a zero length.
     */
    private SelectorRule emptyLengthCache = null;

    /**
     * Static caches for reusability.
     */

    static TextStyle[] pool = new TextStyle[3];
    static CellStyle[] cellStyleCache = new CellStyle[2];
    static RuleSet ruleSetPool = null;
    static StyleRule styleRulePool = null;
    static RuleTable ruleTablePool = null;
    static SelectorRule[] selectorRulePools = new SelectorRule[3];
    static RenderPair[] renderPairCache = new RenderPair[2];
    static RenderNode[] renderNodeCache = new RenderNode[2];
    static LinkRuleSet linkStyleCache = null;
    static StyleBlock[] blockPool = new StyleBlock[2];
    /**
     * Being static, this list is shared by every writer. Each builder clears and refills it before
     * loading styles, so its contents hold only until the next builder call.
     */
    static Vector scratchElements = new Vector();

    CssWriter(HtmlRenderer doc, CssWriter parent) {
        this.document = doc;
        this.options = doc.exporter;
        this.globalRules = options.scriptBlocks;
        // An empty map is stored as null, so the rule set writer receives null rather than an
        // empty map.
        if (globalRules.isEmpty())
            globalRules = null;

        fontSizeMode = options.cssUnits;
        // Mode 0 is the only relative-units mode. The length and font-size methods switch on
        // fontSizeMode with cases 0, 1 and 2.
        relativeUnits = fontSizeMode == 0;
        isPixelBased = !relativeUnits;
        ruleSet = RuleSet.acquire(this);
        
        // The anonymous rules and the stylesheet file are always read through root, so a child
        // never creates its own.
        root = (parent != null) ? parent : this;
    }

    /**
     * Releases per-document rules so the writer can be reused. Dropped references make fontSizeCss
     * and formatEmptyLength rebuild their rules on next use. The static caches are left alone;
     * resetStatics clears those.
     */
    final void reset() {
        if (anonymousRules != null) {
            anonymousRules.reset();
            anonymousRules = null;
        }
        namedRules.clear();
        if (ownRules != null) {
        	ownRules.recycle();
        	ownRules = null;
        }
        if (emptyLengthCache != null) {
        	emptyLengthCache.recycle();
        	emptyLengthCache = null;
        }
    }
    
    /**
     * Clears the static caches.
     */
    static void resetStatics() {
        Arrays.fill(pool, null);
        Arrays.fill(cellStyleCache, null);
        ruleSetPool = null;
        styleRulePool = null;
        ruleTablePool = null;
        Arrays.fill(selectorRulePools, null);
        Arrays.fill(renderPairCache, null);
        Arrays.fill(renderNodeCache, null);
        linkStyleCache = null;
        Arrays.fill(blockPool, null);
        scratchElements.clear();
    }
    
    final boolean isRoot() {
        return root == this; 
    }
    
    /**
     * Initializes this CSS writer with required resources.
     */
    final void init(HtmlDocument doc) {
        // A child copies currentNode, baseSize and sizeBase from root, so the root must be
        // initialized before any of its children, otherwise the copies are null and zero.
        if (isRoot()) {
            // Obtain element scope with default styles
            TemplateImpl sect = doc.getTemplateObject();
            currentNode = (ClassElement) sect.getLocalScope();
            
            // Get base font size -- used in calculations for scaling sizes
            baseSize = ContextHolder.getFloatFrom(sect, 34668545);
            // With relative units sizeBase is the template base size and lengths are divided by
            // it, so 15 / 10 gives 1.5em. Otherwise it is the export base size over the
            // template's: 12 / 10 gives 1.2, so a length of 5 becomes 6px.
            sizeBase = (relativeUnits)
            		? baseSize
                    : options.baseFontSize.floatValue() / baseSize;

            ruleSet.load(doc.getElementModel(), currentNode);
            
            // Anonymous rules exist only when namedRulesMode is non-zero; styleRuleFor and
            // nestedRuleFor dereference them.
            if (options.namedRulesMode != 0) {
                anonymousRules = RuleTable.obtain(this);
            }
            // Only the root resolves the stylesheet file; children link to root.stylesheetFile.
            if (options.cssFile) {
                resolveStylesheetFile();
            }
        } else {
            // Share some data from root
            currentNode = root.currentNode;
            baseSize = root.baseSize;
            sizeBase = root.sizeBase;
            
            // Load only settings of this section and merge the root ones
            ruleSet.load(doc.getElementModel(), null);
            ruleSet.mergeFrom(root.ruleSet);            
        }
    }

    /**
     * Returns the anonymous CSS rule of the root writer for the given class.
     */
    final StyleRule styleRuleFor(ClassElement block) {
        // Requires the root's anonymous rules, which init creates only when namedRulesMode is
        // non-zero.
        return root.anonymousRules.ruleFor(block);
    }

    /**
     * Returns the anonymous CSS rule of the root writer for the given class,
     * marked as nested.
     */
    private StyleRule nestedRuleFor(ClassElement block) {
        StyleRule rule = root.anonymousRules.ruleFor(block);
        rule.nested = true;
        return rule;
    }

    /**
     * Builds combined class rules for styles specified explicitly with given 
     * source and styles retrieved from the element classes.
     * Returns null when there is nothing to render.
     */
    RenderPair blockRule(BlockRenderer source) {
        StyleRule pairRule = null;
        
        ClassElement listStyle = null;
        
        // Get style contexts involved
        scratchElements.clear();
        scratchElements.add(currentNode);

        // Get named class style as the primary rule, if present
        ClassElement mainStyle = (ClassElement) source.getValueById(50331648);
        if (mainStyle != null && mainStyle.className != null) {
            // A class equal to the default scope is already the first context, so it is neither
            // the primary rule nor added twice.
            if (mainStyle != currentNode) {
            	listStyle = mainStyle;
            	pairRule = styleRuleFor(mainStyle);
            	scratchElements.add(mainStyle);
            }
        }
        
        // Get cell style attributes
        CellStyle cellStyle = CellStyle.obtain(this);
        
        cellStyle.readFrom(source, scratchElements);
        
        // Empty styles are released and nulled, so the null tests below treat them as absent.
        if (cellStyle.isEmpty()) {
            cellStyle.recycle();
            cellStyle = null;
        }

        // Get text class style as the secondary rule, if present
        ClassElement textStyle = (ClassElement) source.getValueById(16777216);
        if (textStyle != null && textStyle.className != null) {
            // A text class becomes the primary rule only with absolute units and no main class. It
            // always joins the contexts, so its attributes are still read.
            if (!relativeUnits && listStyle == null) { 
            	listStyle = textStyle;
            	pairRule = styleRuleFor(textStyle);
            }
            
        	scratchElements.add(textStyle);
        }

        TextStyle textInline = null;
        
        // With relative units, text styles are used only if no cell styles are
        // present and the class rule has no div rule
        boolean useTextStyle = !relativeUnits || 
        		(cellStyle == null && (pairRule == null || pairRule.baseStyle == null));
        
        // Get text style attributes
        if (useTextStyle) {
	        textInline = TextStyle.acquire(this);
	        
	        textInline.load(source, scratchElements, false);
	        
	        if (textInline.isEmpty()) {
	            textInline.recycle();
	            textInline = null;
	        }
        }
        
        // Render in-cursor style, if anything present
        SelectorRule cursorRule = null;
        
        if (textInline != null || cellStyle != null) {
            cursorRule = SelectorRule.obtain(this);
            cursorRule.setContent(textInline, cellStyle);
        }

        // Combine class and in-cursor rules into a pair
        RenderPair p = null;
        
        // Null when there is neither a class nor in-cursor declarations.
        if (listStyle != null || cursorRule != null) {
            p = RenderPair.obtain();
            p.init (listStyle, pairRule, cursorRule);
            p.layout();
        }
        
        return p;
    }
    
    /**
     * Builds the rule set of an inline element, taking into account the
     * styles of the enclosing block and of the previous inline element.
     * Returns null when there is nothing to render.
     */
    RenderNode inlineStyle(
            TypedValueScope source, 
            RenderPair parent, 
            RenderNode prev, 
            boolean quickScan)
    {
        boolean hasSource = false;
        scratchElements.clear();
        scratchElements.add(currentNode);
        
        // Get class style as the primary rule present
        ClassElement mainStyle = (ClassElement) source.getValueById(16777216);
        if (mainStyle != null) {
            if (mainStyle.className != null) {
            	scratchElements.add(mainStyle);
                hasSource = true;
            } else {
            	// An unnamed class contributes no rule and is dropped.
            	mainStyle = null;
            }
        }

        // Get previous styles, if any
        StyleRule prevStyle = null;
        
        if (prev != null && prev.painter != null) {
            // A class already supplied by the previous inline element is not emitted again, so
            // mainStyle is cleared; the parent check below does the same.
            if (prev.painter != mainStyle) {
            	scratchElements.add(prev.painter);
            } else {
            	mainStyle = null;
            }
            hasSource = true;
        }

        // Get parent styles, if any
        if (parent != null && parent.source != null) {
            ClassElement s = parent.source;

            if (s != mainStyle) {
            	scratchElements.add(s);
            } else {
            	mainStyle = null;
            }
            hasSource = true;
            // Only the first inline of a block inherits the block's pending text style. A quick
            // scan takes it when relative units have a div rule or the style has changes; a full
            // pass needs relative units, a div rule and a changed style.
            if (prev == null && parent.layout.textStyle != null) {
                TextStyle pending = parent.layout.textStyle; 
                
                if (quickScan) {
                    if ((relativeUnits && parent.layout.baseStyle != null) || pending.hasChanges()) {
                        prevStyle = parent.layout;
                    }
                } else {
                    if (relativeUnits && parent.layout.baseStyle != null && pending.isChanged()) {
                        prevStyle = parent.layout;
                    }
                }
            }
        }
        
        // Get text style elements present
        TextStyle inline = TextStyle.acquire(this);
        
        inline.load(source, scratchElements, quickScan);
        
        if (inline.isEmpty()) {
            inline.recycle();
            inline = null;
        } else {
            // Attributes already given by the previous inline element or the enclosing block are
            // dropped, which can leave the style empty.
            if (prev != null && prev.layout != null) {
                TextStyle pending = prev.layout.textStyle; 
            	if (pending != null)
            		if (hasSource)
            			inline.removeSameIdentity(pending);
            		else
            			inline.removeSame(pending);
            }
            if (parent != null && parent.painter != null) {
                TextStyle pending = parent.painter.textStyle; 
            	if (pending != null)
        			if (hasSource)
        				inline.removeSameIdentity(pending);
        			else
        				inline.removeSame(pending);
            }
            // Checked again because the removals above can empty a style that was not empty
            // before.
            if (inline.isEmpty()) {
                inline.recycle();
                inline = null;
            }
        }
        
        SelectorRule itemRule = null;
        
        // Render in-cursor style, if anything present
        if (inline != null) {
            itemRule = SelectorRule.obtain(this);
            itemRule.setContent(inline, null);
        }

        RenderNode node = null;
        
        // The result is null if no class or styles are supplied
        if (mainStyle != null || itemRule != null || prevStyle != null) {
            node = RenderNode.obtain(this);
            node.init(mainStyle, itemRule, prevStyle);
            
            // Only relative units need this flag, because em and percent values resolve against
            // the enclosing font size.
            if (relativeUnits && node.hasDeclarations() && 
            	((parent != null && parent.isShown()) || (prev != null && prev.isShown())))
            	node.dirty = true;
        }
        return node;
    }

    /**
     * Processes style properties into a style declaration and returns
     * the name of the interned rule.
     * 
     * @param textStyle  text style object to retrieve text attributes, may be null
     * @param cellStyle  cell style object to retrieve cell attributes, may be null
     * @param which  flags passed to the interned rule
     */
    final String formatValue(TextStyle textStyle, StyleBase cellStyle, int which) {
        SelectorRule sel = SelectorRule.obtain(this);
        
        sel.setContent(textStyle, cellStyle);

        // The name is taken from the interned rule, marked with which, before the temporary
        // selector is recycled.
        String result = sel.intern().markAndGetName(which);
        sel.recycle();
        
        return result;
    }

    /**
     * Formats a string into a declaration.
     */
    final String formatString(String s, int which) {
        SelectorRule sel = SelectorRule.obtain(this);
        
        sel.setText(s);
        
        String result = sel.intern().markAndGetName(which);
        sel.recycle();
        
        return result;
    }

    /**
     * Appends a generic font-size rule to the buffer using the currently
     * selected units.
     */
    final void appendFontSize(StringBuffer buffer) {
        buffer.append("font-size: ");
        switch (fontSizeMode) {
            case 0:
                buffer.append("medium");
                break;
            case 1:
                // intValue truncates, so a base size of 12.7 is written as 12px. In points,
                // floatToCss drops a trailing ".0", so 10.0 is written as 10pt.
                buffer.append(String.valueOf(options.baseFontSize.intValue()));
                buffer.append("px");
                break;
            case 2:
                buffer.append(floatToCss(
                        ArrayUtil.round(options.baseFontSize.floatValue(), 1)));
                buffer.append("pt");
                break;
        }
        buffer.append("; ");
    }
    
    /**
     * Returns the name of the base font-size rule, creating the rule when needed.
     */
    final String fontSizeCss(int ref) {
    	// Built once per writer and kept until reset; later calls only mark the existing rule with
    	// ref.
    	if (ownRules == null) {
    		ownRules = SelectorRule.obtain(this);
            StringBuffer sb = new StringBuffer();
            appendFontSize(sb);
            ownRules.setTextAndName(sb.toString(), "a0");
    	}
    	return ownRules.markAndGetName(ref);
    }
    
    /**
     * Builds the style for a link from its link class.
     */
    LinkRuleSet ruleSetFor(
        HtmlElementWriter contents, 
        ClassElement linkStyle, 
        RenderPair currentStyle, 
        RenderNode prevStyle) 
    {
        LinkRuleSet linkRule = LinkRuleSet.obtain(this);
    
        // A named link class is referenced as a nested anonymous rule. An unnamed one has its own
        // text attributes written under flag 4096, if there are any.
        if (linkStyle.className != null) {
        	linkRule.add(nestedRuleFor(linkStyle));
        } else {
        	TextStyle bare = TextStyle.acquire(this);
        	bare.load(linkStyle);
        	if (bare.isEmpty()) {
        		bare.recycle();
        	} else {
        		SelectorRule linkText = SelectorRule.obtain(this);
        		linkText.setContent(bare, null);
        		linkRule.setSelector(linkText, 4096);
        	}
        }
    
        // Null when the link class yields neither a rule nor declarations.
        if (linkRule.isEmpty()) {
        	linkRule.reset();
        	linkRule = null;
        } else if (relativeUnits && linkRule.hasDeclarations()) {
            if ((currentStyle != null && currentStyle.isShown()) || 
                (prevStyle != null && prevStyle.isShown()))
                linkRule.dirty = true;
        }
        
        return linkRule;
    }

    /**
     * Builds style rule for a link anchor's attributes.
     */
    LinkRuleSet ruleSetFor(
        HtmlElementWriter source, 
        ClassElement linkStyle, 
        ClassElement textStyle) 
    {
        LinkRuleSet linkRule = LinkRuleSet.obtain(this);
        int render = 0;
        TextStyle text = TextStyle.acquire(this);
        
        // Unlike the other builders, the default scope is not added, so only the enclosing,
        // element and link classes are searched.
        scratchElements.clear();
        
        // Get the class of the enclosing style, if any
        RenderPair parent = source.parentStyle;
        if (parent != null) {
            ClassElement s = parent.source; 
            if (s != null && s.className != null) {
                linkRule.add(styleRuleFor(s));
                scratchElements.add(s);
            }
        }

        // Get class style present
        ClassElement br_style = (ClassElement) source.getValueById(16777216);
        if (br_style != null && br_style.className != null) {
            linkRule.add(styleRuleFor(br_style));
            scratchElements.add(br_style);
        }
        
        if (linkStyle != null && linkStyle.className != null) {
            linkRule.add(nestedRuleFor(linkStyle));
            scratchElements.add(linkStyle);
        }

        // Get text style attributes        
        source.linkInfo = linkStyle; 
        // linkInfo holds the link class only for this load and is cleared right after, so later
        // loads from the same source do not see it.
        text.load(source, scratchElements, true);
        source.linkInfo = null;
        
        if (text.isEmpty()) {
            text.recycle();
            text = null;
        } else {
            render |= 0x1000;
        }

        TextStyle classText = null;
        
        if (textStyle != null) {
            if (textStyle.className != null) {
            	// A named text class is referenced as a rule instead of having its attributes
            	// loaded.
            	linkRule.setNamedRule(nestedRuleFor(textStyle));
            } else {
            	classText = TextStyle.acquire(this);
            	// Loaded from the class alone, with no extra contexts.
            	classText.load(textStyle, null, true);
    	        
    	        if (classText.isEmpty()) {
    	            classText.recycle();
    	            classText = null;
    	        } else {
    	            render |= 0x2000;
    	        }
            }
        }
        
        // 0x1000 marks the element's own text declarations and 0x2000 those of an unnamed text
        // class. The selector is built when at least one is present, so either argument may be
        // null.
        if (render != 0) {
        	SelectorRule textRule = SelectorRule.obtain(this);
        	textRule.setContent(text, classText);
        	linkRule.setSelector(textRule, render);
        }

        if (linkRule.isEmpty()) {
        	linkRule.reset();
        	linkRule = null;
        } else if (relativeUnits && linkRule.hasDeclarations()) {
            // Only the enclosing block is checked, since this builder has no previous inline
            // element.
            if (parent != null && parent.isShown())
                linkRule.dirty = true;
        }
        
        return linkRule;
    }

    /**
     * Builds the style block of a list from its cell and text attributes. 
     */
    StyleBlock buildStyle(ListElement source) {
        
        CellStyle cellStyle = CellStyle.obtain(this);
        
        cellStyle.readFrom(source);
        if (cellStyle.isEmpty()) {
            cellStyle.recycle();
            cellStyle = null;
        }

        // Get class style present
        ClassElement br_style = (ClassElement) source.getValueById(16777216);
        
        // Get conventional style attributes
        scratchElements.clear();
        scratchElements.add(currentNode);

        if (br_style != null && br_style.className != null) {
            scratchElements.add(br_style);
        } else {
        	// An unnamed class is dropped, so bind receives null and the block gets no class rule.
        	br_style = null;
        }
        
        TextStyle textStyle = TextStyle.acquire(this);
        
        textStyle.load(source, scratchElements, false);
        if (textStyle.isEmpty()) {
            textStyle.recycle();
            textStyle = null;
        }

        SelectorRule styleRule = null;
        
        if (textStyle != null || cellStyle != null) {
            styleRule = SelectorRule.obtain(this);
            styleRule.setContent(textStyle, cellStyle);
        }
        
        StyleBlock styleBlock = null;
        
        if (br_style != null || styleRule != null) {
            styleBlock = StyleBlock.acquire(this);
            styleBlock.bind(br_style, styleRule);
            styleBlock.flush();
        }
        
		return styleBlock;
    }

    /**
     * Formats a length value into the name of a CSS rule.
     */
    final String formatLength(LengthValue value, int render) {
    	// A throwaway cell style carrying only the margin, so the resulting rule holds just this
    	// length.
    	CellStyle mock = CellStyle.obtain(this);
    	mock.setMargin(value);
    	return formatValue(null, mock, render);
    }    
    
    /**
     * Formats a zero length value into the name of a cached CSS rule.
     */
    final String formatEmptyLength(int render) {
    	// LengthValue.ZERO is a shared instance that formatFloatLength and list elements
    	// overwrite, so it is set back to zero first. The rule is interned once per writer and
    	// kept until reset.
    	if (emptyLengthCache == null) {
        	LengthValue value = LengthValue.ZERO;
        	value.setValue(0.0f);
    		CellStyle mock = CellStyle.obtain(this);
        	mock.setMargin(value);
    		SelectorRule rule = SelectorRule.obtain(this);
    		rule.setContent(null, mock);
    		emptyLengthCache = rule.intern();
    		rule.recycle();
    	}
    	return emptyLengthCache.markAndGetName(render);
    }

    /**
     * Formats a raw floating-point number as a CSS length.
     */
    final String formatFloatLength(float value, int tag) {
    	LengthValue F = LengthValue.ZERO;
    	// Reset first, because ZERO still holds whatever its last user bound to it.
    	F.reset();
    	F.setRawValue(value);
    	return formatLength(F, tag);
    }
    
    /**
     * Creates an empty div with the class of the given length.
     */
    final String divForLength(float value) {
        StringBuffer sb = new StringBuffer();
        sb.append("<div class=\"");
        sb.append(formatFloatLength(value, 1));
        sb.append("\"></div>");
        return sb.toString();
    }
    
    /**
     * Appends a length value, scaled to the base unit, to the string buffer.
     * No em-length unit is used for the uvals.
     */
    final void appendScaledLength(StringBuffer b, float uval) {
        // Mode 0 writes a percentage, so 15 units with sizeBase 10 give 150%. Modes 1 and 2
        // multiply by the ratio, so 5 units times 1.2 give 6px.
        switch (fontSizeMode) {
            case 0:
                b.append(String.valueOf(ArrayUtil.round(uval / sizeBase * 100)));
                b.append('%');
                break;
            case 1:
                // for pixel-based CSS, the sizeBase is the conversion factor in px
                b.append(String.valueOf(ArrayUtil.round(uval * sizeBase)));
                b.append("px");
                break;
            case 2:
                b.append(floatToCss(ArrayUtil.round(uval * sizeBase, 1)));
                b.append("pt");
                break;
        }
    }

    /**
     * Appends a length value to the string buffer.
     * The name convention is that the 'u' letter refers to SyreNix units.
     */
    final void appendLength(StringBuffer b, float uval) {
        // Zero is written without a unit, and negative infinity stands for auto; neither is
        // scaled. In em mode 15 units with sizeBase 10 give 1.5em, and 3 units give .3em.
        if (uval == 0.0f) {
            b.append('0');
        } else if (uval == Float.NEGATIVE_INFINITY) {
            b.append("auto");
        } else switch (fontSizeMode) {
            case 0:
                b.append(floatToCss(ArrayUtil.round(uval / sizeBase, 2)));
                b.append("em");
                break;
            case 1:
                // for pixel-based CSS, the sizeBase is the conversion factor in px
                b.append(String.valueOf(ArrayUtil.round(uval * sizeBase)));
                b.append("px");
                break;
            case 2:
                b.append(floatToCss(ArrayUtil.round(uval * sizeBase, 1)));
                b.append("pt");
                break;
        }
    }
    
    /**
     * Converts the numeric length value into pixels.
     */
    final int toPixels(float uval) {
        // Mode 0 assumes 16 pixels per em, so 15 units with sizeBase 10 give 24. Mode 2 uses
        // 0.75pt per pixel, so 9pt gives 12. Any other mode returns 0.
        int result = 0;
        switch (fontSizeMode) {
            case 0:
            	// 16 pixels per em
            	result = ArrayUtil.round(uval / sizeBase * 16);
                break;
            case 1:
                // for pixel-based CSS, the sizeBase is the conversion factor in px
                result = ArrayUtil.round(uval * sizeBase);
                break;
            case 2:
                result = ArrayUtil.round(uval * sizeBase / 0.75f);
                break;
        }
        return result;
    }
    
    /**
     * 12.0 becomes "12" and 0.5 becomes ".5". A negative value such as -0.5 keeps its "-0" because
     * only a leading "0." is cut.
     */
    private static String floatToCss(float f) {
        // drop a trailing ".0" or else a leading "0"
        String s = String.valueOf(f); 
        s = s.endsWith(".0") ? s.substring(0, s.length() - 2) : s;
        s = s.startsWith("0.") ? s.substring(1) : s;
        return s;
    }
    
    /**
     * Formats a color into a CSS value.
     */
    static String colorToCss(Color color) {
    	// Null is written as black. TRANSPARENT is matched by identity, so any other fully
    	// transparent Color instance is written in hex.
    	return (color == null || color.equals(Color.black))
    			? "black"
    			: (color == TRANSPARENT)
    			    ? "transparent"
    			    : SwingUtils.colorToString(color);
    }
    
    /**
     * Anonymous rules are not counted here; callers write them separately.
     */
    private boolean hasRules() {
        return ownRules != null || !namedRules.isEmpty(); 
    }

    /**
     * Writes deferred styles.
     */
    private void writeRules(GenContext context, boolean style) {
    	// When style is true, pending output is flushed before the next rule is written; after the
    	// first rule it stays true.
    	if (!hasRules()) {
    		return;
    	}
        if (options.namedRuleDescriptions) {
            if (style) {
                context.flushOutput();
                style = false;
            }
            writeComment(context, "ANONYMOUS RULES");
        }
    	// Generate own rules, if any
    	if (ownRules != null) {
            if (style) {
                context.flushOutput();
            }
	        ownRules.write(context, style);
	        style = true;
    	}
        // Add all named styles, if any
        Vector V = new Vector(namedRules.values());
        // Sorted so rules come out in a fixed order regardless of hash map iteration; the rules
        // must be mutually comparable.
        Collections.sort(V);
        
        int size = V.size();
        for (int i = 0; i < size; i++) {
            SelectorRule rule = (SelectorRule) V.get(i);
            if (style) {
                context.flushOutput();
            }
            rule.write(context, style);
            style = true;
        }
    }

    /**
     * Writes the style section of the body content into HTML header.
     */
    final void writeHead(GenContext context, HtmlRenderer doc, FormulaControl head) {
        // With an external stylesheet, the page gets a link plus, when needed, a short inline
        // style block.
        if (options.cssFile) {
            // Write reference to the stylesheet
            context.flushOutput();
            String name = doc.toRelativePath(root.stylesheetFile);
            // URLs use '/' whatever the platform separator is.
            name = name.replace(File.separatorChar, '/');
            context.writeFormatted(
            		"<link rel=\"stylesheet\" type=\"text/css\" href=\"%1%\" title=\"Style\"%2%", 
            		name, options.emptyTagEnd);

            // The root's body rules live in the stylesheet file, so only the head settings merged
            // with them are written, and only when they are not the defaults.
            if (isRoot()) {
                RuleSet headRules = RuleSet.acquire(this);
                headRules.load(head, null);
                headRules.mergeFrom(ruleSet);
                if (!headRules.isDefault(null, false)) {
                    context.flushOutput();
                    context.writeString(STYLE_OPEN);
                    headRules.write(context, null, false, true);
                    context.flushOutput();
                    context.writeString(STYLE_CLOSE);
                }
            	headRules.recycle();
            } else if (!ruleSet.isDefault(null, false) || hasRules()) {
            	// Write local styles
                context.flushOutput();
                context.writeString(STYLE_OPEN);
                ruleSet.write(context, null, false, true);
                writeRules(context, true);
                context.flushOutput();
                context.writeString(STYLE_CLOSE);
            }
        } else {
            // Write everything into header
            context.flushOutput();
            context.writeString(STYLE_OPEN);
            // Without a stylesheet file everything, global rules included, is written inline in
            // the header.
            ruleSet.write(context, globalRules, true, true);
            if (anonymousRules != null) {
                anonymousRules.write(context, true);
            }
            writeRules(context, true);
            context.flushOutput();
            context.writeString(STYLE_CLOSE);
        }
    }
    
    /**
     * Writes a comment into CSS defined style section.
     */
    static void writeComment(GenContext context, String text) {
        StringBuffer sb = new StringBuffer();
        sb.append("/*===== ");
        sb.append(text);
        sb.append(" =====*/");
        context.writeBoolean(true);
        context.writeRaw(sb.toString());
        context.writeBoolean(true);
    }
    
    // Generates external stylesheet file.
    
    private static final String DEFAULT_STYLESHEET = "stylesheet.css";
    private File stylesheetFile = null;
    
    /**
     * Falls back to stylesheet.css when the pattern names no file; the name is resolved against
     * the output directory.
     */
    private void resolveStylesheetFile() {
        String name = options.cssPatternMatcher.getFileName();

        if (name == null) {
        	name = DEFAULT_STYLESHEET;
        }

        stylesheetFile = new File(FileUtils.resolvePath(document.getOutputDir(), name));
    }

    /**
     * Requires init on a root writer with cssFile set, which is where stylesheetFile gets
     * resolved.
     */
    final void writeStylesheet(GenContext context) throws GeneratorException {
        document.getContext().reportFileProgress("Generating ", stylesheetFile, false);

        document.ensureOutputDir();
        TemplateFile pattern = options.cssPatternMatcher;
        
        PrintWriter out = null;
        
        try {
            out = new PrintWriter(new OutputStreamWriter(
                    new FileOutputStream(stylesheetFile), options.getCharset()));

            context.setWriter(out);
            
            // Section type 3 marks where the rules go; every other section is copied verbatim.
            if (!pattern.isEmpty()) {
                Enumeration e = pattern.getSections();
                while (e.hasMoreElements()) {
                    TemplateFile.Section sect = (TemplateFile.Section) e.nextElement();

                    switch (sect.type) {
                        case TemplateFile.STYLES_SECTION:
                            ruleSet.write(context, globalRules, true, false);
                            if (anonymousRules != null) {
                                anonymousRules.write(context, false);
                            }
                            writeRules(context, false);
                            break;
                        default:
                            context.writeString(sect.text);
                    }
                }
            } else {
                // Write everything into the stylesheet file
                context.writeString(document.getEndTag());
                ruleSet.write(context, globalRules, true, true);
                if (anonymousRules != null) {
                    anonymousRules.write(context, true);
                }
                writeRules(context, true);
            }
            
            // out is nulled after a normal close so the finally block does not close it a second
            // time.
            out.close(); out = null;
        } catch (IOException e) {
            // PrintWriter does not throw IOException on writes, so this mainly reports failures
            // opening the file.
            throw new GeneratorException(e.toString());
        } finally { 
            if (out != null) {
            	out.close();
            }
        }
    }
}
