package com.syrenix.rtf;

import com.syrenix.element.Bounds;
import com.syrenix.generator.element.Hyperlink;
import com.syrenix.generator.element.GenContext;
import com.syrenix.model.TypedValueScope;
import com.syrenix.model.ContextHolder;
import com.syrenix.util.ObjectStack;

import java.awt.Color;
import java.awt.FontMetrics;

/**
 * Represents an \par-delimited section of the output.
 */
class ParagraphWriter extends LayoutElement
{
    /**
     * The collection in which to store this paragraph once it's rendered to a string.
     */
    protected ObjectStack sink;

    /**
     * The string buffer holding the text written before the paragraph's <code>\pard</code>.
     */
    private StringBuffer prefix;

    /**
     * The helper object used to format the paragraph's text.
     */
    private CharFormat fontMeasurer   = null;

    /**
     * The string buffer to which the paragraph's properties are written.
     */
    protected StringBuffer tailText;

    /**
     * The string buffer to which the paragraph's text is written.
     */
    protected StringBuffer bodyText;

    /**
     * The paragraph's indents and spacing.
     */
    protected Bounds indent     = new Bounds();

    /**
     * This paragraph's border sides. The objects in this array are
     * reinitialised every time a paragraph is rendered.
     */
    private NodeState[] tabStops      = null;

    /**
     * Indicates that this paragraph is in a list, whose style is maintained
     * by the specified character style. This field is reset to null every
     * time a paragraph begins.
     */
    private ListLevel charStyle;

    /**
     * Fill color, cleared at every paragraph start and set from the paragraph attributes or the
     * cell shading.
     */
    Color color;

    /**
     * Indicates that this paragraph is being defined for use within a table.
     */
    private boolean inTable;

    /**
     * Indicates that no <code>\par</code> is to be written at the end of
     * this paragraph.
     */
    boolean suppressParEnd;

    /**
     * Indicates that this paragraph must be wrapped automatically when it's too
     * long for its table cell.
     */
    private boolean wrapLines;

    /**
     * The line length limit in twips used when wrapping lines.
     */
    private int maxLineWidth;

    /**
     * The width of the current line being written to this paragraph, in twips.
     * This value is checked and updated if necessary every time a text item is
     * written to the text buffer.
     */
    private int currentLineWidth;

    /**
     * The definition of this paragraph's table cell.
     */
    protected CellDefinition cellDef;

    /**
     * Indicates that the paragraph starts a new page.
     */
    private boolean pageBreakBefore;

    /**
     * A nesting level indicator used to define this element's allowable attibute
     * scope.
     */
    private int nestDepth;

    /**
     * The current layout context for this paragraph, used to answer attribute
     * lookups while text is appended.
     */
    private SortableBlock rowContext;

    /**
     * Finished paragraphs are pushed back onto this shared cache by releaseBuffers, so one object
     * serves many paragraphs.
     */
    ParagraphWriter(RtfGenerator config)
    {
        super(config);
        this.sink = config.paraCache;
    }

    /**
     * Resets this paragraph's fields for a fresh start.
     */
    private void resetState()
    {
        // Fresh buffers each time, because a pooled paragraph arrives with them nulled. tabStops
        // and indent keep their objects; indent values are overwritten in startParagraph.
        this.prefix = new StringBuffer();
        this.tailText = new StringBuffer();
        this.bodyText = new StringBuffer();
        this.charStyle = null;
        this.color = null;
        this.inTable = false;
        this.suppressParEnd = false;
        this.wrapLines = false;
        this.pageBreakBefore = false;
        this.nestDepth = 0;
        this.rowContext = null;
    }

    /**
     * Acquires the font measurer object from the pool.
     */
    private void acquireMeasurer()
    {
        // A pool of one: the shared formatter is taken and its slot cleared, so no other paragraph
        // uses it at the same time. finishParagraph puts it back, otherwise a new one is built.
        if( ( this.fontMeasurer = this.generator.styleWriter) != null )
            this.generator.styleWriter = null;
        else
            this.fontMeasurer = new CharFormat( this.generator );
    }

    /**
     * Performs tasks that are common to all paragraphs.
     */
    protected void startParagraph(RtfState context)
    {
        // Must come first, since the prefix buffer appended to below is created here.
        resetState();
        super.attach(context);

        // Determine if we're in a table cell.

        if( (this.cellDef = context.parent) != null )
        {
            BlockElement pro = context.root;
            this.inTable = true;
            // Wrapping needs the global setting, a visible border on the root block and a cell
            // that is not marked no-wrap.
            this.wrapLines = format.breakLongStrings && pro.borderVisible && ! this.cellDef.noWrap;

            // The line width limit is either a percentage of the cell width, or
            // the larger of half the cell width and the space left after indents.

            if( this.wrapLines )
            {
                // A positive limit is a percentage of the measured width. With width 5000 and 40,
                // maxLineWidth is 2000. A non-positive setting falls back to the cell's minHeight
                // value.
                float minmax = format.maxNbrWidth;

                if( minmax <= 0 )
                    minmax = this.cellDef.minHeight;

                float width = this.cellDef.measureWidth();

                if( minmax > 0 )
                    this.maxLineWidth = (int) (width * minmax / 100);
                else
                {
                    // Without a percentage the limit is the larger of half the width and the cell
                    // width less indents. Width 4000 and cell 3000 with indents 200 and 200 give
                    // max(2000, 2600) = 2600.
                    float halfWidth = width * 0.5f;
                    float anchorWidth = this.cellDef.width - this.state.totalWidth - this.state.totalHeight;

                    if( halfWidth < anchorWidth )
                        halfWidth = anchorWidth;

                    this.maxLineWidth = (int) halfWidth;
                }
            }
            // Only tracked inside a cell; outside one wrapping is off and the width is never read.
            this.currentLineWidth = 0;
        }
        else
        {
            this.inTable = false;
            this.wrapLines = false;
        }

        // Text pending in the state is written ahead of \pard.
        this.prefix.append( context.takeText() );

        // Indents start from the current state's values.

        this.indent.left = this.state.totalWidth;
        this.indent.right = this.state.totalHeight;
        this.indent.top = 0;
        this.indent.bottom = 0;
        // Ascent is measured anew for each paragraph.
        this.state.maxAscent = 0;

        // In paged mode every paragraph is marked to start a new page.
        if( this.generator.isPaged() )
        {
            this.pageBreakBefore = true;
            this.generator.onReset();
        }
    }

    /**
     * Initialises this paragraph's semantic properties.
     */
    void startStyledParagraph(RtfState context, TypedValueScope atts, ListLevel level)
    {
        // The formatter must be acquired before any text is appended, since appendText and
        // beginTable call it directly.
        startParagraph( context );
        acquireMeasurer();

        if( level != null )
            this.charStyle = level;

        if( atts != null )
        {
            // The border-side array is reused across paragraphs, not reallocated.
            this.tabStops = this.generator.initBorderSides( this.tabStops, atts );
            this.generator.writeParagraphProps( this.tailText, atts, this.tabStops );

            this.indent.left += atts.getFloat(70254593);
            this.indent.right += atts.getFloat(70254594);

            // The color attribute is read only when the flag attribute is set.
            if( atts.getBoolean( 68157441 ) )
                this.color = atts.getColor( 68157442 );

            if( atts.getBoolean( 73400324 ) )
                this.pageBreakBefore = true;
        }

        else
            NodeState.resetAll( this.tabStops );

        // Push down the space before field by the accumulated offset.

        this.indent.top = this.state.lineHeight;
        this.state.lineHeight = 0;
    }

    /**
     * Initialises this table cell's fill color.
     */
    void startCellParagraph(RtfState context, CellDefinition def)
    {
        startParagraph( context );
        acquireMeasurer();

        // shadingIndex must be a valid index into shadingKeywords.
        this.tailText.append( RtfConstants.shadingKeywords[def.shadingIndex] );
        this.color = def.shading;
        NodeState.resetAll( this.tabStops );
    }

    /**
     * Ends the current paragraph.
     */
    protected int close(GenContext config)
    {
        // Check if the formatter is still attached. If it is, close the currently open
        // attributes and return the formatter to the pool.

        if( this.fontMeasurer != null )
        {
            // Open character attributes are closed into the body before the formatter goes back to
            // the pool. The null check makes a repeated call skip this step.
            this.fontMeasurer.closeAndReset( this.bodyText );
            this.generator.styleWriter = this.fontMeasurer;
            this.fontMeasurer = null;
        }

        this.indent.bottom = this.state.computeGap( (int) this.indent.bottom );

        if( this.cellDef != null )
        {
            // Breaks pending in the state are folded into the space before and cleared.
            this.indent.top += this.state.pendingBreaks;
            this.state.pendingBreaks = 0;

            if( this.suppressParEnd )
                this.indent.bottom += this.state.level;

            // Cell paragraphs stay buffered until the cell is rendered; their buffers are released
            // with the cell. Other paragraphs are written at once and released.
            this.cellDef.addParagraph(this);
        }
        else
        {
            config.writeString( toString() );
            releaseBuffers();
        }
        // Always returns 0.
        return 0;
    }

    /**
     * Releases the buffers associated with this paragraph.
     */
    protected void releaseBuffers()
    {
        this.prefix = null;
        this.tailText = null;
        this.bodyText = null;
        // After this push the object may be handed out again, so it must not be touched until
        // startParagraph resets it.
        this.sink.push( this );
    }

    /**
     * Appends the specified text to this paragraph's body text.
     *
     * @param atts The current set of character formatting attributes.
     * @param text The text to append.
     * @param options Bit 2 preserves blanks, bit 4 keeps line breaks.
     */
    void appendText(TypedValueScope atts, String text, int options) {

        // Formatting changes are written before the text they apply to.
        appendWithState( atts, true );

        // Bit 2 turns spaces into \~, and bit 4 turns line feeds into \line instead of spaces.
        int preserveblanks = ( options & 2) != 0 ? 1 : 0;
        int allowbreaks = ( options & 4) != 0 ? 1 : 0;

        StringBuffer to = this.bodyText;
        int textLength = text.length();

        if( this.wrapLines )
        {
            // Widths are in twips. The only break point is where this call began appending
            // (lastWhite), and the width accumulated before it (efficientBound) is removed when a
            // break goes there. At most one such break per call, and none if the line was empty at
            // entry.
            int maxWordChars = format.maxNbrLength;
            int maxBound = this.maxLineWidth;
            int currentBound = this.currentLineWidth;
            int efficientBound = currentBound;
            int lastWhite = to.length();
            int wordChars = 0;

            FontMetrics fm = this.fontMeasurer.getMetrics();
            float scaleFactor;
            int defaultWidth;

            if( fm != null )
            {
                // The factor 20 converts points to twips. Without metrics each character counts as
                // 0.6 of the font size: size 10 gives 120 twips.
                scaleFactor = this.fontMeasurer.fontSize / fm.getHeight() * 20.0F * 1.35F;
                defaultWidth = 0;
            }
            else
            {
                defaultWidth = (int) (this.fontMeasurer.fontSize * 20.0F * 0.6F);
                scaleFactor = 0;
            }

            for( int i = 0; i < textLength; i++ )
            {
                char c = text.charAt(i);
                boolean nbsp = false;

                switch( c )
                {
                    // \r\n counts as one break; \r falls through into the \n handling.
                    case '\r':
                        if( i + 1 < textLength && text.charAt(i + 1) == '\n')
                            i++;

                    case '\n':
                        if( allowbreaks != 0 )
                        {
                            to.append("\\line ");
                            wordChars = 0;
                            currentBound = 0;
                            continue;
                        }
                        c = ' ';
                        nbsp = preserveblanks != 0;
                        break;

                    // Text between ESC characters is copied unescaped and unmeasured and restarts
                    // the line width. A missing closing ESC copies the rest and ends the call,
                    // keeping the width so far.
                    case '\u001b':
                        i++;
                        int end = text.indexOf(27, i);

                        if( end < 0 )
                        {
                            to.append( text.substring(i) );
                            this.currentLineWidth = currentBound;
                            return;
                        }
                        to.append( text.substring( i, end ) );
                        i = end;
                        wordChars = 0;
                        currentBound = 0;
                        continue;

                    // A no-break space is written as \~ and measured like a space.
                    case '\240':
                        c = ' ';
                        nbsp = true;
                        break;

                    default:
                        if( Character.isWhitespace(c) )
                        {
                            // Other whitespace, and spaces when blanks are not preserved, are
                            // escaped and restart the measured width. The limit therefore applies
                            // to the run since the last such character.
                            if( c != ' ' || preserveblanks == 0 )
                            {
                                RtfText.appendEscaped( to, c );
                                wordChars = 0;
                                currentBound = 0;
                                continue;
                            }
                            nbsp = true;
                        }
                        break;
                }

                int charWidth = fm != null ? (int) (scaleFactor * fm.charWidth(c)) : defaultWidth;
                currentBound += charWidth;
                wordChars++;

                // A run longer than maxWordChars is broken right before this character, and the
                // count restarts with it. A shorter run is moved by the one break at the start of
                // this call.
                if( currentBound > maxBound )
                {
                    if( wordChars > maxWordChars )   // Break a word that is too long to move
                    {
                        to.append( this.format.lineBreakCode );
                        currentBound = charWidth;
                        wordChars = 1;
                    }
                    else
                    {
                        if( efficientBound > 0 )
                        {
                            to.insert( lastWhite, this.format.lineBreakCode );
                            currentBound -= efficientBound;
                            efficientBound = 0;
                        }
                    }
                }

                if( nbsp )
                    to.append("\\~");
                else
                    RtfText.appendEscaped( to, c );
            }

            this.currentLineWidth = currentBound;
        }
        else
        {
            // Same character handling without measuring; no-break spaces and other whitespace go
            // through appendEscaped.
            for( int i = 0; i < textLength; i++ )
            {
                char c = text.charAt(i);

                switch( c )
                {
                    case '\n':
                        if( allowbreaks != 0 )
                        {
                            to.append("\\line ");
                            continue;
                        }
                        c = ' ';
                        break;

                    case '\r':
                        if( i + 1 < textLength && text.charAt(i + 1) == '\n')
                            i++;

                        if( allowbreaks != 0 )
                        {
                            to.append("\\line ");
                            continue;
                        }
                        c = ' ';
                        break;

                    case '\u001b':
                        i++;
                        int end = text.indexOf(27, i);

                        if( end < 0 )
                        {
                            to.append( text.substring(i) );
                            return;
                        }
                        to.append( text.substring(i, end) );
                        i = end;
                        continue;
                }

                if( c == ' ' && preserveblanks != 0 )
                    to.append("\\~");
                else
                    RtfText.appendEscaped( to, c );
            }
        }
    }

    /**
     * Appends text directly to this paragraph's text buffer, without string
     * quoting.
     */
    void appendRaw(String format)
    {
        this.bodyText.append(format);
    }

    /**
     * Appends a table cell table to this paragraph's text buffer.
     */
    void appendCellText(String table, int textWidth)
    {
        if( this.wrapLines )
        {
            // The break goes before the piece only when the line is non-empty. A piece wider than
            // the limit on an empty line is written unbroken.
            if( this.currentLineWidth > 0 && this.currentLineWidth + textWidth > this.maxLineWidth)
            {
                this.bodyText.append(this.format.lineBreakCode);
                this.currentLineWidth = 0;
            }
            this.currentLineWidth += textWidth;
        }
        this.bodyText.append(table);
    }

    /**
     * Appends a line break to this paragraph's body text.
     *
     * @param atts The current set of character formatting attributes.
     */
    void appendLineBreak(TypedValueScope atts)
    {
        appendWithState(atts, false);
        this.bodyText.append("\\line ");
        // An explicit line break starts a new measured line.
        this.currentLineWidth = 0;
    }

    /**
     * Generates a string representation of this element's semantic settings
     * and content. The returned string represents an RTF paragraph.
     */
    public String toString()
    {
        // \pard and \plain reset inherited paragraph and character formatting. Inside a table
        // \intbl is written, plus \itap only for nested depth above 1. Outside, \itap0 is written.
        StringBuffer buffer = new StringBuffer();
        boolean inList = false;

        buffer.append(this.prefix.toString());
        buffer.append("\\pard");

        if( this.inTable )
        {
            buffer.append("\\intbl");

            if( this.state.depth > 1 )
                buffer.append("\\itap").append(String.valueOf(this.state.depth));
        }
        else
            buffer.append("\\itap0");
        buffer.append("\\plain");

        if( this.charStyle != null )
        {
            this.charStyle.appendTo(buffer);
            inList = true;
        }

        this.generator.writeSpacing(buffer, this.indent, this.tabStops, this.inTable);

        // Page break and keep flags are added unless the paragraph's own
        // properties already contain them.

        String tail = this.tailText.toString();

        // Flags are added only when the paragraph's own properties do not already contain them,
        // avoiding duplicates.
        if( this.pageBreakBefore && tail.indexOf("\\pagebb") < 0)
            buffer.append("\\pagebb");

        if( wasRoot && tail.replace("\\keepn", "").indexOf("\\keep") < 0)
            buffer.append("\\keep");

        if( active && tail.indexOf("\\keepn") < 0)
            buffer.append("\\keepn");
        buffer.append(tail);

        if( this.bodyText.length() > 0)
        {
            // List paragraphs enclose the body in a group, so its formatting stays inside the list
            // item.
            if( inList )
                buffer.append('{');

            // A space ends the preceding control word unless the body itself starts with a group
            // or a control word.
            switch( this.bodyText.charAt(0))
            {
                case '{':
                case '\\':
                    break;

                default:
                    buffer.append(' ');
                    break;
            }
            buffer.append( this.bodyText.toString() );

            if( inList )
                buffer.append('}');
        }

        if( ! this.suppressParEnd )
            buffer.append("\\par");

        return buffer.toString();
    }

    /**
     * Opens a hyperlink range. Only the outermost call writes the hyperlink
     * start and selects the row context.
     *
     * @param atts The range's set of attributes.
     * @param links The range's set of hyperlinks.
     */
    void beginTable(TypedValueScope atts, Hyperlink[] links)
    {
        // nestDepth counts nested ranges. Only the outermost call writes the link start and picks
        // the row context, and each call must be paired with endTable.
        if( this.nestDepth++ == 0 )
        {
            this.fontMeasurer.appendChanges(this.bodyText, atts, false);
            this.generator.writeHyperlinkStart(this.bodyText, links);

            switch( atts.getInt(38797313) )
            {
                case 0:
                    this.rowContext = this.generator.rootStyle;
                    break;

                case 2:

                    // Sub-value 3 leaves rowContext unchanged.
                    switch( atts.getInt(38797569) )
                    {
                        case 3:
                            break;

                        default:
                            this.rowContext = (SortableBlock) atts.getValueById(38797568);
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * Closes a hyperlink range; the outermost call writes the hyperlink end.
     */
    void endTable(Hyperlink[] links)
    {
        if( --this.nestDepth == 0)
        {
            this.generator.writeHyperlinkEnd( this.bodyText );
            this.rowContext = null;
        }
    }

    /**
     * Checks whether the specified attribute is available in this
     * paragraph's context.
     */
    public boolean isVisibleWithParent(int id)
    {
        // The bits under 0x7f000000 select the lookup kind. 0x01000000 is always available, and
        // 0x02000000 is tried on the row context first. Both require a non-null rowContext, which
        // holds whenever this object is installed as the context.
        switch( id & 0x7f000000 )
        {
            case 16777216:
                return true;

            case 33554432:
                if( this.rowContext.isVisibleWithParent(id) )
                    return true;
                break;
        }
        return this.context.isVisibleWithParent(id);
    }

    /**
     * Retrieves a specific attribute of the specified type from this paragraph's
     * context.
     */
    public Object getValueById(int at)
    {
        switch( at & 0x7f000000 )
        {
            case 16777216:
                return this.rowContext;

            case 33554432:

                if( this.rowContext.isVisibleWithParent(at) )
                    return this.rowContext.getValueById( at );
                break;
        }
        return this.context.getValueById( at );
    }

    /**
     * Appends the text properties described by the specified attribute set to
     * this paragraph's body text.
     */
    void appendWithState(TypedValueScope atts, boolean rawSpaces)
    {
        // This paragraph is installed as the attribute context only while the changes are written,
        // then the previous context is restored. Lookups therefore see the row context and fall
        // back to the saved one.
        if( this.rowContext != null )
        {
            this.context = ((ContextHolder) atts).getContext();
            ((ContextHolder) atts).setContext( this );
            this.fontMeasurer.appendChanges( this.bodyText, atts, rawSpaces );
            ((ContextHolder) atts).setContext( this.context );
        }
        else
            this.fontMeasurer.appendChanges( this.bodyText, atts, rawSpaces );
    }
}
