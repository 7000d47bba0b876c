package com.syrenix.html.table;

import com.syrenix.util.Messages;
import com.syrenix.expression.Action;
import com.syrenix.expression.ChoiceRenderer;
import com.syrenix.expression.LayoutNode;
import com.syrenix.expression.PageStyle;
import com.syrenix.expression.ValueBase;

import java.io.IOException;
import java.io.PipedReader;
import java.io.PipedWriter;
import java.util.HashMap;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

/**
 * HtmlStreamer is designed to parse Html text streamed through its public methods.
 * It is also responsible for streaming Syrenix commands interleaved with the Html.
 */
public abstract class HtmlStreamer extends HTMLEditorKit.ParserCallback
{
    /**
     * One delegator serves every session, since start() can be called again after finish().
     */
    private ParserDelegator parser;                 // The Html parser.
    private PipedWriter writer = null;              // Html source is streamed to this writer.
    private PipedReader reader = null;              // The parser reads the Html text source through this reader.
    private Thread parserThread = null;             // Parsing is performed on a separate thread.

    ChoiceRenderer host;                            // The renderer on whose behalf we are parsing.
    PageStyle styleSheet;                           // The host's assigned style-sheet.

    boolean compact;                                // If true, newlines are not replaced when wrapping.
    int count;                                      // Count returned by finish().

    /**
     * Set by every write that puts text in the pipe, and cleared once a flush has been confirmed
     * as consumed.
     */
    private boolean needsFlush;                     // Indicates if we need to wait for the reader to consume the data so far.

    /**
     * Keyed by TagRecord.key(); the parser side looks records up again by HTML.Tag name through
     * takeTag().
     */
    private HashMap openTags = new HashMap();       // The streamed command records, by key.
    private TagRecord currentTag = null;            // If non-null, this is the TagRecord that replaces newlines.

    private boolean inTagName;                      // Internal tag status.
    private boolean inQuote;                        // Internal tag status.
    /**
     * Carried across write() calls, so a '<' at the end of one chunk and a letter at the start of
     * the next still open a tag.
     */
    private char lastChar;                          // Internal tag status.


    /**
     * Default constructor.
     */
    public HtmlStreamer()
    {
        this.parser = new ParserDelegator();
    }


    /**
     * Prepares the parser for a session of streaming.
     *
     * @param emitter the control which is hosting this parser as well as receiving commands.
     * @param compact if true, newlines are left as they are.
     */
    public void start(final ChoiceRenderer emitter, final boolean compact)
    {
        // The emitter must be non-null, because its style is read straight away.
        host = emitter;
        styleSheet = emitter.getStyle();
        this.compact = compact;
        count = 0;
        needsFlush = false;
        reset();

        // Perform any preparation in the derived class.
        onStart();

        try {
            // Create the pipes.
            writer = new PipedWriter();

            // Once read() finds the pipe empty, everything written so far has been consumed, so
            // the thread waiting in flushAndWait() or endRange() is woken.
            reader = new PipedReader(writer) {

                // Override read(char[]) to see if we have to wake-up the sleeping
                // writer thread.
                public int read(char[] data) throws IOException {
                    // Is there more data to be read?
                    if (!ready()) {
                        // notify() needs the monitor that the waiting writer gave up in wait().
                        // Because the writer writes and flushes while holding it, the wake-up
                        // cannot be delivered before the writer is waiting.
                        synchronized (HtmlStreamer.this) {
                            if (!ready()) HtmlStreamer.this.notify();
                        }
                    }

                    // Perform the actual read.
                    return super.read(data);
                }
            };
        }
        catch (IOException e) {}

        // Start the parser running on a separate thread.
        parserThread = new Thread(new Runnable() {
            public void run() {
                try {
                    // Let the parser parse upto EOF.
                    parser.parse(reader, HtmlStreamer.this, true);
                    reader.close();
                    reader = null;
                }
                catch (IOException e) {}
            }
        });
        // From here on, the callbacks may run at the same time as the caller's write methods.
        parserThread.start();
    }


    /**
     * Indicates that we are done streaming.
     *
     * @return the value of count.
     */
    public int finish()
    {
        // Close the writer.
        try {
            // Closing the writer is what gives the parser its EOF; without it the join below would
            // never return.
            writer.flush();
            writer.close();
            writer = null;
        }
        catch (IOException e) {}

        // Wait for the parser thread to die.
        while (parserThread.isAlive()) {
            try {
                parserThread.join();
            }
            catch (InterruptedException e) {}
        }
        parserThread = null;

        // Perform cleanup in the derived class.
        onEnd();

        // Clean-up locally.
        host = null;
        styleSheet = null;
        // Records left unclaimed are dropped, so none carry over into the next session.
        openTags.clear();
        currentTag = null;

        return count;
    }


    /**
     * Flushes any text streamed so far and waits for them to be consumed.
     */
    public void flushAndWait()
    {
        // inTagName stays true while a quoted attribute value is open. Flush markers are therefore
        // never written inside a tag, a quote, or directly after a bare '<'.
        if (needsFlush && !inTagName && lastChar != '<')
        {
            synchronized (this)
            {
                // Write <f><f> and wait until the parser tells us
                // that all data has been read.
                try
                {
                    // The calling thread then sleeps until the reader reports an empty pipe.
                    writeRaw("<f><f>");
                    writer.flush();
                    wait();
                }
                catch (IOException e) {}
                catch (InterruptedException e) {}

                needsFlush = false;
                // The markers are complete tags, so the tag status starts afresh after them.
                reset();
            }
        }
    }


    /**
     * Streams a section of Html text.
     *
     * @param html the html text.
     * @param set indicates if the html text is to be enclosed between section start
     *        and section end commands.  Otherwise the text is streamed as-is and its
     *        Html tags are tracked.
     * @param wrap indicates whether newlines should be replaced by the current tag record.
     * @return 0 for empty text, otherwise 3 or 1
     *    depending on whether nonblank characters were streamed.
     */
    public int write(String html, boolean set, boolean wrap)
    {
        // Empty text leaves needsFlush and the tag status untouched.
        if (html.length() == 0) return 0;

        // Handle newlines if needed.
        if (wrap && !compact)
        {
            // Get the parameter to be used for this piece of text.
            if (currentTag == null)
            {
                // Created on the first wrapped write and reused for every later newline until
                // finish() clears it.
                currentTag = new TagRecord(0, null);
                synchronized (openTags) {
                    openTags.put(currentTag.key(), currentTag);
                }
            }

            // Each '\n' becomes the record's text form. For example, "a\nb" becomes "a" + record +
            // "b".
            html = Messages.replaceChars(html, '\n', currentTag.toString());
        }

        // Inside a quoted attribute value, section commands would end up inside the attribute, so
        // the text is streamed plain instead.
        if (set && !inQuote)
        {
            sendCommand(1, null);   // section start
            writeText(html);
            sendCommand(2, null);   // section end
        }
        else
        {
            writeText(html);
            // Tag tracking is only needed on this path. The section path ends with a command,
            // which resets the status anyway.
            trackTags(html);
        }

        needsFlush = true;

        // 3 when the text holds non-blank characters; 1 for whitespace only.
        return Messages.hasText(html) ? 3 : 1;
    }


    /**
     * Writes an Html line-break.
     *
     * @return 3, or 0 when inside a quoted attribute value.
     */
    public int writeBreak()
    {
        // A break inside a quoted attribute would become part of the attribute value.
        if (inQuote) return 0;

        writeText("<br>");
        needsFlush = true;

        // Reset the tag status after the break.
        reset();

        return 3;
    }


    /**
     * Sends a range start command.
     *
     * @param ranges the ranges passed with the command.
     * @param alt the flag passed with the command.
     */
    public void startRange(ValueBase[] ranges, boolean alt)
    {
        if (inQuote) return;

        sendCommand(3, new Object[]{ranges, alt ? Boolean.TRUE : Boolean.FALSE});
    }


    /**
     * Sends a range end command and waits for the streamed data to be consumed.
     *
     * @param ranges the ranges passed with the command.
     */
    public void endRange(ValueBase[] ranges)
    {
        if (inQuote) return;

        // sendCommand() has already reset the tag status, so the marker below is never written
        // inside a tag.
        sendCommand(4, new Object[]{ranges});
        if (needsFlush)
        {
            synchronized (this)
            {
                try
                {
                    // A single marker here; flushAndWait() writes two.
                    writeRaw("<f>");
                    writer.flush();
                    wait();
                }
                catch (IOException e) {}
                catch (InterruptedException e) {}

                needsFlush = false;
            }
        }
    }


    /**
     * Opens a Syrenix element.
     *
     * @param element the Syrenix element to be opened.
     * @param ranges the ranges passed with the command.
     */
    public void openElement(LayoutNode element, Action[] ranges)
    {
        if (inQuote) return;

        sendCommand(5, new Object[]{element, ranges});
    }


    /**
     * Closes a Syrenix element.
     *
     * @param element the Syrenix element to be closed.
     * @param ranges the ranges passed with the command.
     */
    public void closeElement(LayoutNode element, Action[] ranges)
    {
        if (inQuote) return;

        sendCommand(6, new Object[]{element, ranges});
    }


    //------------------------------------------------------------------------------------
    //
    //  Methods that may be overridden by derived classes.
    //
    //------------------------------------------------------------------------------------


    /**
     * Prepares the Html parser for parsing a new section of Html text.
     */
    protected void onStart() {}


    /**
     * Allows the derived parser to clean up.
     */
    protected void onEnd() {}


    //------------------------------------------------------------------------------------
    //
    //  Parser callbacks.
    //
    //------------------------------------------------------------------------------------


    /**
     * Invoked when a section of text is parsed.
     *
     * @param data the text.
     * @param pos the location in the text stream at which the data was
     *      encountered.
     */
    public void handleText(char[] data, int pos) {}


    /**
     * Receives notification of a non-matched start element tag.
     *
     * @param tag the non-matched tag.
     * @param attributes the attributes.
     * @param pos the position of the tag.
     */
    public void handleStartTag(HTML.Tag tag, MutableAttributeSet attributes, int pos) {}


    /**
     * Receives notification of non-matched end element tag.
     *
     * @param tag the non-matched tag.
     * @param pos the position of the tag value encountered
     *      in the stream.
     */
    public void handleEndTag(HTML.Tag tag, int pos) {}


    /**
     * Notification of an tag that has no type (such as an
     * ISINDEX tag) and thus has no matching end tag.
     *
     * @param tag the tag.
     * @param attributes the attributes.
     * @param pos the position of the tag.
     */
    public void handleSimpleTag(HTML.Tag tag, MutableAttributeSet attributes, int pos) {}


    //------------------------------------------------------------------------------------
    //
    //  Private implementations.
    //
    //------------------------------------------------------------------------------------


    // Resets the internal tag status.
    private void reset()
    {
        // Called whenever streamed text is known to end outside any tag.
        inTagName = false;
        inQuote = false;
        lastChar = 0;
    }


    // Tracks whether the streamed text ends inside an Html tag or a quoted attribute value.
    private void trackTags(String html)
    {
        int l = html.length();
        // For example, in 'a<b c="x>y">' the '>' inside the quotes does not close the tag; only
        // the final '>' does.
        for (int i = 0; i < l; ++i)
        {
            char ch = html.charAt(i);

            if (inQuote)
            {
                if (ch == '"') inQuote = false;
            }
            else if (lastChar == '<')
            {
                // Check if we are inside an Html tag.
                inTagName = ((ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z') || ch == '/');
            }
            else if (inTagName)
            {
                switch (ch)
                {
                    case '"':
                        inQuote = true;
                        break;
                    case '>':
                        inTagName = false;
                        break;
                }
            }

            lastChar = ch;
        }
    }


    // Writes a piece of raw data; write errors are passed to the caller.
    private void writeRaw(String html) throws IOException
    {
        writer.write(html.toCharArray(), 0, html.length());
    }


    // Writes a piece of text, ignoring write errors.
    private void writeText(String html)
    {
        // Write the data to the writer.
        try {
            writer.write(html.toCharArray(), 0, html.length());
        }
        catch (IOException e) {}
    }


    // Sends a Syrenix command across a stream.
    private void sendCommand(int id, Object[] params)
    {
        TagRecord tag = new TagRecord(id, params);
        // Registered before it is written, so the record exists by the time the parser reaches its
        // text.
        synchronized (openTags) {
            openTags.put(tag.key(), tag);
        }
        writeText(tag.toString());
        reset();
    }


    // Returns a tag record, removing it unless it is the current tag.
    TagRecord takeTag(HTML.Tag tag)
    {
        String key = tag.toString();
        // Each command record is handed out once and then removed. The current tag stays, because
        // every wrapped newline refers to it.
        TagRecord t;
        synchronized (openTags) {
            t = (TagRecord)openTags.get(key);
            if (t != null && t != currentTag) openTags.remove(key);
        }

        return t;
    }


    // Finds out if the specified tag is the current tag.
    boolean isCurrentTag(HTML.Tag tag)
    {
        return currentTag != null && tag.toString().equals(currentTag.key());
    }
}
