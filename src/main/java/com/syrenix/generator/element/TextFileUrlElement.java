/*
 * Includes the text of a file named by a URL expression in the generated output. resolve compiles
 * the expression. At generation time, generate evaluates it into url, opens the location as a
 * stream only when its path names an existing local file, and reads it line by line into
 * textBuffer, producing either that text or an error message. loadText fills the buffer and
 * getText empties it after one use. The ConditionEvaluator methods report true and a count of
 * zero.
 */
package com.syrenix.generator.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.IncludeTextControl;
import com.syrenix.util.FileUtils;
import com.syrenix.util.Messages;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;

public final class TextFileUrlElement
    extends IncludeTextControl
    implements ContentProvider, ConditionEvaluator {

    private XmlGeneratorBase generator;

    private ContentRunner runner;

    private FlexQuery fileQuery = null;

    private String url;

    private String fileName;

    private boolean inProgress = false;

    /**
     * Holds the last text read by loadText; it is null after a failed read and after getText has
     * taken it.
     */
    private StringBuffer textBuffer = null;

    private boolean notText = false;

    public boolean loaded = true;
    
    /**
     * Prefixed to every line except the first; println still appends the platform line separator
     * after each line.
     */
    protected String lineSeparator = Messages.EMPTY;

    //-----------------------------------------------------------------------
    //-- Constructor -------------------------------------------------------
    //-----------------------------------------------------------------------

    public TextFileUrlElement(XmlGeneratorBase context) {
        generator = context;
        runner = new ContentRunner(context, this);
    }

    //-----------------------------------------------------------------------
    //-- ContentProvider methods -------------------------------------------
    //-----------------------------------------------------------------------

    public AbstractElementExpression getContent() {
        return runner;
    }

    //-----------------------------------------------------------------------
    //-- Initialization ----------------------------------------------------
    //-----------------------------------------------------------------------

    public void resolve() throws SyreNixException {
        if (isSplittable()) {
            return;
        }
        super.resolve();
        runner.initialize();
        // The URL expression is compiled only for non-splittable elements, so fileQuery stays null
        // otherwise.
        fileQuery = runner.compileFinish(getFileUrlExpr(), "Invalid file URL expression");
    }

    protected InputStream openUrlStream() {
        URL linkUrl = null;
        try {
            // A string that is not a well-formed URL is retried as a java.io.File name. If both
            // attempts fail, linkUrl stays null and the method returns null.
            linkUrl = new URL(url);
        } catch (MalformedURLException ex) {
            try {
                linkUrl = new File(url).toURL(); // relative URL or file
            } catch (MalformedURLException e) {

            }
        }
        // check if link ends with file name
        String path = null;
        if (linkUrl != null) {
            path = linkUrl.getFile();
        }
        if (Messages.isEmpty(path)) {
            return null;
        }
        // The URL's file part, with '/' mapped to the platform separator, must name an existing
        // regular file on the local file system; directories and missing files give null. fileName
        // is set only after this check passes.
        File file = new File(path.replace('/', File.separatorChar));
        if (!file.isFile()) { // not a file ending link
            return null;
        }
        fileName = file.getName();

        InputStream stream = null;
        try {
            // An IOException while opening also yields null, so callers cannot tell it apart from
            // a missing file.
            stream = linkUrl.openStream();
        } catch (IOException ex) {
        }
        return stream;
    }

    protected String saveToFile() {
        String result = null;
        InputStream stream = openUrlStream();
        if (stream != null) {
            // The stream is written to an output file named after fileName. The target path is
            // returned only if the write succeeds, and the stream is closed after the write.
            String target = generator.outputFiles.resolveFileName(fileName, (String) null);
            if (FileUtils.writeStream(stream, new File(target), true)) {
                result = target;
            }
            try {
                stream.close();
            } catch (IOException ex) {

            }
        }
        return result;
    }

    /**
     * Returns false when no stream opens, reading fails or the data looks binary, and sets notText
     * only in the binary case. Identifier-ignorable characters are dropped from each line.
     */
    protected boolean loadText() {
        notText = false;
        InputStream stream = openUrlStream();
        if (stream == null) {
            return false;
        }
        BufferedReader r = new BufferedReader(new InputStreamReader(stream));
        StringWriter sw = new StringWriter();
        PrintWriter out = new PrintWriter(sw);
        int count = 0;
        int ignorableCount = 0;
        try {
            String str;
            String line;
            int i;
            // count runs over every character of every line read so far, ignorable or not; line
            // breaks are not counted.
            for (i = 0; (str = r.readLine()) != null; i++) {
                line = Messages.EMPTY;
                for (int j = 0; j < str.length(); j++) {
                    char ch = str.charAt(j);
                    count++;
                    if (Character.isIdentifierIgnorable(ch)) {
                        ignorableCount++;
                        // too many control characters: treat as binary data
                        if ((count > 50) && (ignorableCount >= count / 5)) {
                            textBuffer = null;
                            notText = true;
                            try {
                                r.close();
                            } catch (IOException ex) {
                            }
                            return false;
                        }
                    }
                    else {
                        line = line + ch;
                    }
                }
                out.println((i > 0 ? lineSeparator : Messages.EMPTY) + line);
            }
            r.close();

        } catch (IOException e) {
            try {
                r.close();
            } catch (IOException ex) {
            }
            out.close();
            textBuffer = null;
            return false;
        }
        // Only a complete read ends up here.
        out.close();
        textBuffer = sw.getBuffer();
        return true;
    }

    public void loadContent(GenContext context) throws GeneratorException {
        // While inProgress is set, loading is skipped, and generate goes on with whatever state
        // the previous load left.
        if (inProgress) {
            return;
        }
        try {
            url = context.evaluateAsString(fileQuery);
        } catch (FlexQueryException ex) {
            throw FlexQueryUtils.wrapException(ex, this, "Invalid file URL expression");
        }

        // The condition is the literal true, so loaded is always the result of loadText.
        loaded = true ? loadText() : false;
    }

    protected String getUrl() {
        return url;
    }

    protected String getText(GenContext context) throws GeneratorException {
        // Requires a successful loadText. The buffer is cleared, so its text is returned only
        // once.
        String text = textBuffer.toString();
        textBuffer = null;
        return text;
    }

    protected String getErrorText(GenContext context) throws GeneratorException {
        String text;
        // notText separates binary data from a stream that could not be opened or read.
        if (notText) {
            text = getUrl() + " - not a text file!";
        }
        else {
            text = "Cannot download any file from " + getUrl() + "!";
        }

        return text;
    }

    public String generate(GenContext context) throws GeneratorException {

        loadContent(context);

        String text = loaded ? getText(context) : getErrorText(context);

        inProgress = false;

        return text;
    }

    public boolean evaluateSingle(GenContext context) throws GeneratorException {
        return true;
    }

    public boolean evaluate(GenContext context, boolean forTable)
        throws GeneratorException {
        return true;
    }

    public int count(GenContext context) throws GeneratorException {
        return 0;
    }

} // end of public final class TextFileUrlElement
