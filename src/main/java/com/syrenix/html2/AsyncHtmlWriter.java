/*
 * Streams HTML text and in-band command markers from the calling thread through a pipe to a Swing
 * ParserDelegator on its own thread, which reports tags and text back through the ParserCallback
 * methods that subclasses override. start must come before any add or write call and finish after
 * the last one. Each command is stored in the pending map under its key and written into the pipe
 * as text, so the parser thread can fetch its payload with removeEntry when the matching tag
 * arrives. flushOutput and setRegionsAndFlag block the caller until the parser has read everything
 * written so far.
 */
package com.syrenix.html2;

import com.syrenix.util.Messages;
import com.syrenix.generator.element.AbstractBlockRenderer;
import com.syrenix.generator.element.BlockProcessor;
import com.syrenix.generator.element.ElementImageBuilder;
import com.syrenix.generator.element.HyperTarget;
import com.syrenix.generator.element.Hyperlink;

import java.io.IOException;
import java.io.PipedReader;
import java.io.PipedWriter;
import java.util.HashMap;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

public abstract class AsyncHtmlWriter extends HTMLEditorKit.ParserCallback {
    private ParserDelegator parser;
    private PipedWriter pipeWriter = null;
    private PipedReader pipeReader = null;
    private Thread parserThread = null;
    AbstractBlockRenderer document;
    ElementImageBuilder context;
    boolean plain;
    int tagCount;

    private boolean pendingFlush;
    /**
     * Read from the parser thread while the caller adds to it, so accesses during a run
     * synchronize on the map.
     */
    private HashMap pending = new HashMap();
    private Command currentElement = null;

    /**
     * Set by scanChars: whether caller text left the stream inside an unfinished tag or quoted
     * value, where marker tags would be parsed as part of that tag.
     */
    private boolean inTag;
    private boolean inQuotes;
    private char lastChar;

    public AsyncHtmlWriter() {
        parser = new ParserDelegator();
    }

    /**
     * onStart runs before the pipe and parser thread exist; from the thread start on, callbacks
     * arrive on that thread.
     */
    public void start(AbstractBlockRenderer doc, boolean plain) {
        document = doc;
        context = doc.getConfig();
        this.plain = plain;
        tagCount = 0;

        pendingFlush = false;
        resetState();

        onStart();

        try {
            pipeWriter = new PipedWriter();
            // A read that finds the pipe empty means the parser has consumed everything written so
            // far. The notify wakes a writer blocked in flushOutput or setRegionsAndFlag.
            pipeReader = new PipedReader(pipeWriter) {
                public int read(char[] cbuf) throws IOException {
                    if (!ready()) {
                        synchronized (AsyncHtmlWriter.this) {
                            if (!ready()) AsyncHtmlWriter.this.notify();
                        }
                    }
                    return super.read(cbuf);
                }
            };
        } catch (IOException e) {
        }

        parserThread = new Thread(new Runnable() {
            public void run() {
                try {
                    parser.parse(pipeReader, AsyncHtmlWriter.this, true);
                    pipeReader.close();
                    pipeReader = null;
                } catch (IOException e) {
                }
            }
        });

        parserThread.start();
    }

    /**
     * Closing the writer gives the parser end of stream. The join loop repeats when interrupted,
     * so onFinish runs only after the parser thread has ended. Returns tagCount, which start set
     * to zero.
     */
    public int finish() {
        try {
            pipeWriter.flush();
            pipeWriter.close();
            pipeWriter = null;
        } catch (IOException e) {
        }

        while (parserThread.isAlive()) {
            try {
                parserThread.join();
            } catch (InterruptedException e) {
            }
        }

        parserThread = null;
        onFinish();

        document = null;
        context = null;
        pending.clear();
        currentElement = null;
        return tagCount;
    }

    /**
     * Skipped when nothing was written since the last flush, or when the stream ends inside a tag
     * or right after a '<', because the markers would merge into the caller's markup. Otherwise
     * the caller waits on this object until the reader override finds the pipe empty and notifies.
     */
    public void flushOutput() {
        if (!pendingFlush || inTag || lastChar == '<')
            return;

        synchronized (this) {
            try {
                // push marker tags and wait until the parser has drained the pipe
                writeRaw("<f><f>");
                pipeWriter.flush();
                wait();
            } catch (IOException e) {
            } catch (InterruptedException e) {
            }
            pendingFlush = false;
            resetState();
        }
    }

    /**
     * Outside plain mode, bit 4 turns each newline into the text of one type-0 command, created
     * once per run and kept in pending. Bit 2, unless inside a quoted value, brackets the text
     * between commands 1 and 2. Only unbracketed text is scanned, since writeCommand resets the
     * scanner anyway. Returns 0 for empty text, else 3 when Messages.hasText accepts it and 1 when
     * not.
     */
    public int addText(String text, int format) {
        if (text.length() == 0)
            return 0;

        // replace newlines with break markers
        if ((format & 4) != 0 && !plain) {
            if (currentElement == null) {
                currentElement = new Command(0, null);
                synchronized (pending) {
                    pending.put(currentElement.getKey(), currentElement);
                }
            }
            text = Messages.replaceChars(text, '\n', currentElement.toString());
        }

        if ((format & 2) != 0 && !inQuotes) {
            writeCommand(1, null);
            writeText(text);
            writeCommand(2, null);
        } else {
            writeText(text);
            scanChars(text);
        }

        pendingFlush = true;
        return Messages.hasText(text) ? 3 : 1;
    }

    /**
     * Skipped inside a quoted value, where a break tag would become part of the value. The scanner
     * is reset because the break tag closes itself.
     */
    public int addPageBreak() {
        if (inQuotes)
            return 0;

        writeText("<br>");
        pendingFlush = true;
        resetState();
        return 3;
    }

    public void setRegions(Hyperlink[] styles, boolean endOrder) {
        if (inQuotes)
            return;

        writeCommand(3, new Object[]{styles, endOrder ? Boolean.TRUE : Boolean.FALSE});
    }

    /**
     * When output is pending, this also writes one marker and blocks like flushOutput, so the
     * parser has read the command before the call returns.
     */
    public void setRegionsAndFlag(Hyperlink[] spans) {
        if (inQuotes)
            return;

        writeCommand(4, new Object[]{spans});

        if (pendingFlush) {
            synchronized (this) {
                try {
                    writeRaw("<f>");
                    pipeWriter.flush();
                    wait();
                } catch (IOException e) {
                } catch (InterruptedException e) {
                }
                pendingFlush = false;
            }
        }
    }

    /**
     * Commands 5 and 6 carry the processor and targets. Like the other commands, they are dropped
     * inside a quoted value.
     */
    public void writeElement(BlockProcessor proc, HyperTarget[] targets) {
        if (inQuotes)
            return;
        writeCommand(5, new Object[]{proc, targets});
    }

    public void writeElementEnd(BlockProcessor proc, HyperTarget[] targets) {
        if (inQuotes)
            return;
        writeCommand(6, new Object[]{proc, targets});
    }

    private void resetState() {
        inTag = false;
        inQuotes = false;
        lastChar = 0;
    }

    /**
     * A '<' followed by a letter or '/' opens a tag and '>' closes it. A '"' inside a tag opens a
     * quoted value that only the next '"' ends. For <a href="x> both inTag and inQuotes end true,
     * so commands are dropped and flushOutput does nothing.
     */
    private void scanChars(String text) {
        char ch;
        int len = text.length();

        for (int i = 0; i < len; i++) {
            ch = text.charAt(i);
            if (inQuotes) {
                if (ch == '"') // end of quoted string
                    inQuotes = false;
            } else if (lastChar == '<') {
                inTag = (ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z') || ch == '/';
            } else if (inTag) {
                switch (ch) {
                    case '"':
                        inQuotes = true;
                        break;
                    case '>':
                        inTag = false;
                        break;
                }
            }
            lastChar = ch;
        }
    }

    protected void onStart() {
    }

    protected void onFinish() {
    }

    public void handleText(char[] text, int pos) {
    }

    public void handleStartTag(HTML.Tag tag, MutableAttributeSet attrSet, int pos) {
    }

    public void handleEndTag(HTML.Tag tag, int pos) {
    }

    public void handleSimpleTag(HTML.Tag tag, MutableAttributeSet attrSet, int pos) {
    }

    private void writeRaw(String text) throws IOException {
        pipeWriter.write(text.toCharArray(), 0, text.length());
    }

    private void writeText(String text) {
        try {
            pipeWriter.write(text.toCharArray(), 0, text.length());
        } catch (IOException e) {
        }
    }

    /**
     * The command is registered before its text is written, so the parser thread, which may read
     * it at once, finds the entry.
     */
    private void writeCommand(int type, Object[] info) {
        Command cmd = new Command(type, info);
        synchronized (pending) {
            pending.put(cmd.getKey(), cmd);
        }
        String res = cmd.toString();
        writeText(res);
        resetState();
    }

    /**
     * The tag's name is the lookup key. The entry is removed unless it is the shared newline
     * command, which must serve every newline it replaced. Tags that are not commands give null.
     */
    Command removeEntry(HTML.Tag tag) {
        String key = tag.toString();
        Command res;
        synchronized (pending) {
            res = (Command) pending.get(key);

            if (res != null && res != currentElement)
                pending.remove(key);
        }

        return res;
    }

    boolean isCurrent(HTML.Tag tag) {
        return currentElement != null && tag.toString().equals(currentElement.getKey());
    }
}
