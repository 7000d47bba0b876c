/*
 * Parses the text form of a template by tokenizing it and handing values to the template's element
 * objects. readVersion consumes the opening header and stores the packed format version in the
 * version field. readElement looks up a node factory by the hash of an element's type token and
 * then feeds the hash of each following token to the new element's readProperty until the
 * element's end token appears. The element calls back into this reader's readX methods, each of
 * which consumes an "= value" form. Most values read are also passed to template.digestLine or
 * digestBodyLine, and any syntax error or premature end of input throws TemplateException carrying
 * the template location and current line number.
 */
package com.syrenix.element;

import com.syrenix.api.template.TemplateException;
import com.syrenix.data.ElementType;
import com.syrenix.data.TypeRegistry;
import com.syrenix.path.LocationPath;
import com.syrenix.path.LocationPathException;
import com.syrenix.path.IteratorLocationRule;
import com.syrenix.generator.element.AbstractRenderable;
import com.syrenix.generator.element.SortKey;
import com.syrenix.generator.element.SubkeyTemplate;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.FileUtils;
import com.syrenix.util.Messages;
import com.syrenix.util.StateStore;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.lang.reflect.Array;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The same instance is handed to each element's readProperty, so element code pulls its own values
 * from this tokenizer's current position.
 */
final class TemplateReader extends StreamTokenizer
{
    private static final String MSG_NOT_TEMPLATE =
        "This file is not a SyreNix template:\n%1%";

    private static final String MSG_INVALID_FILE =
        "Invalid template file:\n%1%\n%2% (Line %3%)";

    private static final String MSG_SYNTAX_ERROR =
        "Syntax error";

    private static final String MSG_INVALID_ENUM =
        "Invalid enum value";

    private static final String MSG_UNEXPECTED_END =
        "Unexpected end of template file";

    /**
     * Supplies the digest methods, the type registry, the directory for relative paths and the
     * node factories registered below.
     */
    TemplateImpl template;

    private ModelFactory factory;
    /**
     * Packed format version set by readVersion as major<<8 | minor.
     */
    int version;

    TemplateReader(TemplateImpl template, Reader r)
    {
        super(r);
        this.template = template;
        this.factory = template.getModelFactory();

        registerHandlers();

        // Clears the default StreamTokenizer table so only the classes set below apply; characters
        // such as '=', '{', '}', ';' and ',' then come back as their own ttype.
        resetSyntax();

        wordChars('a', 'z');
        wordChars('A', 'Z');
        wordChars('0', '9');
        wordChars('_', '_');
        wordChars('-', '-');
        wordChars('.', '.');

        wordChars('$', '$');
        wordChars('%', '%');
        // '<', '>' and '/' count as word characters so a header such as "<SYRENIX_TEMPLATE"
        // arrives as one word.
        wordChars('<', '<');
        wordChars('>', '>');
        wordChars('/', '/');

        // Every control character and the space separate tokens.
        whitespaceChars(0, ' ');

        // A single-quoted run becomes one token with ttype '\'' and its content in sval.
        quoteChar('\'');

        // Called after wordChars, so a token that starts with a digit, '.' or '-' comes back as
        // TT_NUMBER, which readFloat relies on; digits after a letter still stay inside the word.
        parseNumbers();
    }

// Reading methods
// ---------------

    int readVersion()
        throws TemplateException, IOException
    {
        String vertxt;
        // Any syntax failure inside the header is replaced by a "not a template" message naming
        // the full path instead of a line number.
        try
        {
            if (nextTokenType() != TT_WORD) failSyntax();

            // Two header words are accepted; the expected header reads like <SYRENIX_TEMPLATE
            // VER='1.5' >.
            if (!sval.equals("<SYRENIX_TEMPLATE") &&
                !sval.equals("<DOCFLEXTOR_TEMPLATE")) failSyntax();

            expectWord("VER");
            vertxt = readString();
        }
        catch (TemplateException ex)
        {
            throw new TemplateException(Messages.format(MSG_NOT_TEMPLATE,
                                                    template.fullPath));
        }

        // Parsing happens outside the try, so an unsupported version keeps its own message rather
        // than the "not a template" one.
        version = parseVersion(vertxt);

        // This check is also outside the try, so a missing closing '>' gives the ordinary syntax
        // error with a line number.
        expectWord(">");

        return version;
    }

    /**
     * Accepts only "major.minor" with major 1 and minor 0 to 19, e.g. "1.5" gives 1<<8 | 5 = 261;
     * a missing dot, a dot at index 0, non-numeric parts or an out-of-range number end in the
     * unsupported-version error.
     */
    private int parseVersion(String vertxt)
        throws TemplateException
    {
        int i = vertxt.indexOf('.');
        if (i > 0)
        {
            try
            {
                int verMajor = Integer.parseInt(vertxt.substring(0, i));
                int verMinor = Integer.parseInt(vertxt.substring(i+1));

                if (verMajor == 1 && verMinor >= 0 && verMinor <= 19)
                    return verMajor<<8 | verMinor;
            }
            catch (NumberFormatException ex) {}
        }
        throw new TemplateException(
            Messages.format("Unsupported template format version %1%.\n" +
                        "Please use a later version of this product !", vertxt)
        );
    }

    /**
     * Never returns normally; the message combines the template's source location, the given text
     * and the tokenizer's current line.
     */
    void fail(String msg)
        throws TemplateException
    {
        msg = Messages.format(MSG_INVALID_FILE,
                            template.getSourceLocation(), msg, String.valueOf(lineno()));

        throw new TemplateException(msg);
    }

    void failSyntax() throws TemplateException
    {
        fail(MSG_SYNTAX_ERROR);
    }

    ModelFactory getFactory()
    {
        return factory;
    }

    /**
     * Maps an element type-code hash to the node factory that creates that kind of element.
     */
    private StateStore handlers = new StateStore();

    private void registerHandlers()
    {
        // Walks BaseElement.ALL_KINDS from the last entry to the first, keying each factory by
        // PropertyHashes.typeCodes for that kind.
        for (int i=BaseElement.ALL_KINDS.length-1; i>=0; i--)
        {
            int elementId = BaseElement.ALL_KINDS[i];
            handlers.put(PropertyHashes.typeCodes[elementId], template.nodeFactoryAt(elementId));
        }
    }

    /**
     * expectedType is a hash key of the same kind readWordToken returns; an unregistered key is a
     * syntax error.
     */
    BaseElement readElement(Container parent, int expectedType)
        throws TemplateException, IOException
    {
        NodeFactory f = (NodeFactory) handlers.get(expectedType);
        if (f == null) failSyntax();

        BaseElement e = f.create();
        // The parent is set before any property is read, so readProperty already sees it.
        e.setParent(parent);

        // The end token hash comes from PropertyHashes.endTokenIds at the factory's index; every
        // token up to it must be accepted by readProperty or parsing fails.
        int terminator = PropertyHashes.endTokenIds[f.getIndex()];
        int nextId;
        do {
            nextId = readWordToken();
            if (nextId == terminator) break;

            if (!e.readProperty(nextId, this)) failSyntax();
        }
        while (true);

        return e;
    }

    String readFilePath()
        throws TemplateException, IOException
    {
        expectChar('=');

        String path = readQuotedValue();

        // The digest receives the path as written, before separators are converted or the path is
        // resolved.
        template.digestBodyLine(path);

        // For example 'img/a.png' becomes img\a.png where the separator is a backslash.
        path = path.replace('/', File.separatorChar);

        // Paths from a template loaded by URL are left relative; otherwise they are resolved
        // against the template's directory.
        if (!template.fromUrl)
            path = FileUtils.resolvePath(template.directory, path);

        return path;
    }

    /**
     * Reads =' text ' and passes the text to digestLine; readPath below is the same but uses
     * digestBodyLine.
     */
    String readString()
        throws TemplateException, IOException
    {
        expectChar('=');

        String s = readQuotedValue();

        template.digestLine(s);

        return s;
    }

    String readPath()
        throws TemplateException, IOException
    {
        expectChar('=');

        String s = readQuotedValue();

        template.digestBodyLine(s);

        return s;
    }

    float readFloat()
        throws TemplateException, IOException
    {
        expectChar('=');

        // The value must be a numeric token, and the digest receives the number formatted by
        // Messages.formatNumber, not the raw text.
        if (nextTokenType() != TT_NUMBER) failSyntax();

        template.digestLine(Messages.formatNumber((float)nval));

        return (float) nval;
    }

    /**
     * A bare property name with no '=' counts as true and the following token is pushed back;
     * after '=', only the words true or false are accepted.
     */
    boolean readOptionalBoolean()
        throws TemplateException, IOException
    {
        if (nextTokenType() == '=')
        {
            if (nextTokenType() == TT_WORD)
            {
                template.digestLine(sval);
                if (sval.equals("true")) return true;
                else if (sval.equals("false")) return false;
            }

            failSyntax();
        }

        pushBack();
        return true;
    }

    int readEnumValue(String[] enums)
        throws TemplateException, IOException
    {
        int v = -1;
        expectChar('=');

        // Interning lets the loop compare with ==, which matches only if the entries of enums are
        // interned strings such as literals.
        String val = readQuotedValue().intern();

        template.digestLine(val);

        // Scans from the last entry to the first and returns the matching index, e.g. enums
        // {"left","right"} with 'right' gives 1; no match raises the invalid-enum error.
        for (int i = enums.length; --i >= 0;)
        {
            if (val == enums[i])
            {
                v = i;
                break;
            }
        }

        if (v < 0) fail(MSG_INVALID_ENUM);

        return v;
    }

    ElementType readRuleBinding()
        throws TemplateException, IOException
    {
        String ruleName = readString();

        return template.getDsm().findTypeByName(ruleName);
    }

    /**
     * Reads a braced list of quoted type names; names the registry does not resolve are dropped
     * before the union is built.
     */
    ElementType readRuleBindings()
        throws TemplateException, IOException
    {
        TypeRegistry dsm = template.getDsm();

        Vector types = new Vector();

        Enumeration enm = readStringValues().elements();
        while (enm.hasMoreElements())
        {
            String ruleName = (String) enm.nextElement();
            ElementType t = dsm.findTypeByName(ruleName);
            if (t != null)
                types.add(t);
        }

        return dsm.makeUnionFromList(types);
    }

    /**
     * Turns end of input into a failure, so a caller gets a token type other than TT_EOF back from
     * this method.
     */
    int nextTokenType()
        throws TemplateException, IOException
    {
        if (nextToken() == TT_EOF)
            fail(MSG_UNEXPECTED_END);

        return ttype;
    }

    /**
     * A word yields its text and an ordinary character such as '=' or '}' yields a one-character
     * string; numbers and quoted strings are syntax errors.
     */
    int readWordToken()
        throws TemplateException, IOException
    {
        nextTokenType();

        String sval;
        switch (ttype) {
        case TT_WORD:
            sval = this.sval;
            break;

        case TT_NUMBER:
        case TT_EOF:
        case '\'':
            failSyntax();
            // Not realy reached
        default:
            sval = String.valueOf((char) ttype);
        }

        template.digestLine(sval);

        // The returned hash is what readElement compares with end-token ids and what readProperty
        // receives.
        return ArrayUtil.hashOf(sval);
    }

    void expectChar(char t)
        throws TemplateException, IOException
    {
        if (nextTokenType() != t)
            failSyntax();
    }

    void expectWord(String w)
        throws TemplateException, IOException
    {
        if (nextTokenType() != TT_WORD || !sval.equals(w))
            failSyntax();
    }

    String readQuotedValue()
        throws TemplateException, IOException
    {
        // Only single-quoted tokens are accepted; bare words fail.
        if (nextTokenType() != '\'') failSyntax();

        return sval;
    }

    /**
     * Reads ={ word ; word } where semicolons are optional separators and each bare word is kept
     * and digested.
     */
    Vector readStringList()
        throws TemplateException, IOException
    {
        expectChar('=');
        expectChar('{');

        Vector v = new Vector();

        while (true) {
            switch (nextTokenType()) {

            case TT_WORD:
                v.add(sval);
                template.digestLine(sval);
                continue;

            case ';':
                continue;

            case '}':
                return v;

            case TT_EOF:
                failSyntax();
            default:
                failSyntax();
            }
        }
    }

    Vector readStringValues()
        throws TemplateException, IOException
    {
        expectChar('=');
        expectChar('{');

        Vector v = new Vector();

        while (true) {
            switch (nextTokenType()) {

            case '}':
                return v;

            case TT_EOF:
                failSyntax();
            case ';':
                continue;

            case '\"':
            case '\'':
                break;

            default:
                failSyntax();
                continue;
            }

            // Adjacent quoted tokens are joined into one value, e.g. 'ab' 'cd' gives "abcd".
            String s = sval;

            do {
                nextTokenType();
                if (ttype == '\'' || ttype == '\"') s += sval;
                else break;
            } while (true);

            // The token that ended the run is returned to the stream so the outer loop sees the
            // ';' or '}'.
            pushBack();

            template.digestBodyLine(s);

            v.add(s);
        }
    }

    /**
     * Each entry is 'name' optionally followed by , 'expr'; both parts go into a StyleName
     * appended to the caller's vector.
     */
    void readHandlerList(Vector v)
        throws TemplateException, IOException
    {
        expectChar('=');
        expectChar('{');

        while (true) {
            switch (nextTokenType()) {

            case '}':
                return;

            case TT_EOF:
                failSyntax();
            case ';':
                continue;

            case '\"':
            case '\'':
                break;

            default:
                failSyntax();
                continue;
            }

            // Puts the opening quoted token back so readQuotedValue can consume it as the name.
            pushBack();

            StyleName ref = factory.createStyleName();

            String name = readQuotedValue();
            ref.setName(name);
            template.digestLine(name);

            if (nextTokenType() == ',')
            {
                String expr = readQuotedValue();
                ref.setDefaultName(expr);
                // The marker word is digested ahead of the expression, so the digest tells an
                // expression apart from a following name.
                template.digestLine("EXPR");
                template.digestBodyLine(expr);

                // The token after the expression is read only to be pushed back below, leaving it
                // for the outer loop.
                nextTokenType();
            }

            pushBack();

            v.add(ref);
        }
    }

    /**
     * Same entry form as readHandlerList, but each entry becomes a NamedBinding whose second part
     * is its description, digested with digestLine.
     */
    Vector readLookups()
        throws TemplateException, IOException
    {
        Vector v = new Vector();

        expectChar('=');
        expectChar('{');

        while (true) {
            switch (nextTokenType()) {

            case '}':
                return v;

            case TT_EOF:
                failSyntax();
            case ';':
                continue;

            case '\"':
            case '\'':
                break;

            default:
                failSyntax();
                continue;
            }

            pushBack();

            NamedBinding ref = factory.createNamedBinding();

            String name = readQuotedValue();
            ref.setName(name);
            template.digestLine(name);

            if (nextTokenType() == ',')
            {
                String expr = readQuotedValue();
                ref.setDescription(expr);
                template.digestLine(expr);

                nextTokenType();
            }

            pushBack();

            v.add(ref);
        }
    }

    /**
     * Each entry is 'expr' followed by comma-separated flags: required sets bit 1, global sets bit
     * 2, array is only digested; e.g. 'a', required, global gives flags 3.
     */
    HyperKey[] readHkeyEntries()
        throws TemplateException, IOException
    {
        Vector v = new Vector();

        HyperKey ent = null;
        int flag;

        expectChar('=');
        expectChar('{');

        while (true) {
            switch (nextTokenType()) {

            case '}':
                // The result array takes the runtime class of the last entry created; an empty
                // list returns null rather than an empty array.
                HyperKey[] res = null;
                if (ent != null) {
                    res = (HyperKey[])
                            Array.newInstance(ent.getClass(), v.size());
                    v.toArray(res);
                }
                return res;

            case ';':
                continue;

            case '\"':
            case '\'':
                break;

            default:
                failSyntax();
                continue;
            }

            pushBack();

            ent = factory.createHyperKey();
            ent.expression = readQuotedValue();
            template.digestLine("HKEY");
            template.digestBodyLine(ent.expression);

            while (nextTokenType() == ',') {

                if (nextTokenType() != TT_WORD) failSyntax();

                if (sval.equals("required")) {
                    flag = 1;
                }
                else if (sval.equals("global")) {
                    flag = 2;
                }
                else if (sval.equals("array")) {
                    template.digestLine("array");
                    // continue re-runs the while condition, reading the next token, and skips the
                    // flag update below.
                    continue;
                }
                else {
                    failSyntax();
                    continue;
                }

                ent.flags |= flag;
                template.digestLine(sval);
            }

            pushBack();

            v.add(ent);
        }
    }

    /**
     * Two entry forms are read: 'expr' with optional flags ended by ';', and a braced { 'types',
     * 'query' ... } form; both produce IteratorLocationRule objects in file order.
     */
    Vector readRules(ElementType myScope)
        throws TemplateException, IOException
    {
        Vector v = new Vector();

        TypeRegistry dsm = template.getDsm();

        expectChar('=');
        expectChar('{');

        while (nextTokenType() != '}') {
            switch (ttype) {

            case '\"':
            case '\'':
            {
                pushBack();
                String e = readQuotedValue();
                IteratorLocationRule rule;

                try {
                    // An expression the registry cannot parse still yields a rule, built from the
                    // registry alone.
                    rule = dsm.lookupEntries(e, true);
                }
                catch (LocationPathException ex) {
                    rule = new IteratorLocationRule(dsm);
                }

                template.digestLine("RULE");
                template.digestBodyLine(e);

                // A quoted entry must end with ';' even before the closing '}'; continue inside
                // the switch moves to the next token, while a break falls to failSyntax.
                while (nextTokenType() != ';') {
                    switch (ttype) {

                    case TT_WORD:
                        sval = sval.intern(); // interned so that == can be used

                        if (sval == "DISABLED") {
                            rule.setDisabled(true);
                            template.digestLine(sval);
                            continue;
                        }
                        if (sval == "recursive") {
                            rule.setRecursive(true);
                            template.digestLine(sval);
                            continue;
                        }
                        break;

                    case ',':
                        continue;

                    default:
                        break;
                    }

                    failSyntax();
                }

                v.add(rule);
                continue;
            }

            case ';':
                continue;

            case '{':
            {
                String e = readQuotedValue();
                ElementType[] types;

                try {
                    types = dsm.lookupTypesByExpression(e);
                    // A non-empty type list narrows myScope to their union; because the parameter
                    // is reassigned, the narrower scope also applies to later braced entries.
                    if (types.length > 0) myScope = TypeRegistry.makeUnion(types);
                }
                catch (LocationPathException ex) {
                    types = ElementType.EMPTY_ARRAY;
                }

                expectChar(',');
                e = readQuotedValue();
                LocationPath q;

                try {
                    LocationPath[] queries = dsm.findElementQueries(myScope, e);
                    // Only the first query found is used; a parse failure leaves the query null.
                    q = queries[0];
                }
                catch (LocationPathException ex) {
                    q = null;
                }

                IteratorLocationRule rule = new IteratorLocationRule(dsm, types, q);

                while (nextTokenType() != '}') {
                    switch (ttype) {

                    case TT_WORD:
                        sval = sval.intern(); // interned so that == can be used

                        if (sval == "DISABLED") {
                            rule.setDisabled(true);
                            continue;
                        }
                        if (sval == "recursive") {
                            rule.setRecursive(true);
                            continue;
                        }
                        break;

                    // A quoted token inside the braces sets the rule's text; unlike the quoted
                    // form, the tokens in this branch are not digested.
                    case '\"':
                    case '\'':
                        rule.setText(sval);
                        continue;

                    case ',':
                        continue;

                    default:
                        break;
                    }

                    failSyntax();
                }

                v.add(rule);
                continue;
            }

            default:
                failSyntax();
                continue;
            }
        }

        return v;
    }

    /**
     * Expects the current token, already read by the caller, to be the word lpath or expr, whose
     * value follows as ='...'.
     */
    private SortKey readRuleOptions(ElementType myScope)
        throws TemplateException, IOException
    {
        SortKey sortKey = null;

        if (ttype != TT_WORD) failSyntax();
        template.digestLine(sval);

        if (sval.equals("lpath"))
        {
            LocationPath qs[];

            try {
                // The location path is resolved against myScope; a parse failure passes a null
                // array to SortKey.
                qs = template.getDsm().findElementQueries(myScope, readPath());
            }
            catch (LocationPathException ex) {
                qs = null;
            }

            sortKey = new SortKey(qs);
        }
        else if (sval.equals("expr"))
        {
            sortKey = new SortKey(readPath());
        }
        else
            failSyntax();

        // Reads modifiers until the closing '}', which it consumes: the two order names set
        // direction 0 or 1, and unique and case_sensitive set their flags.
        while (true) switch (nextTokenType()) {

            case TT_EOF:
                failSyntax();

            case '}':
                return sortKey;

            case ',':
                continue;

            case TT_WORD:
                template.digestLine(sval);

                if (sval.equals(ParamConstants.ORDER_NAMES[0]))
                    sortKey.setDirection(0);
                else
                if (sval.equals(ParamConstants.ORDER_NAMES[1]))
                    sortKey.setDirection(1);
                else
                if (sval.equals("unique"))
                    sortKey.setUnique(true);
                else
                if (sval.equals("case_sensitive"))
                    sortKey.setIgnoreCase(true);
                else
                    failSyntax();

                continue;

            default:
                failSyntax();
        }
    }

    /**
     * After ={ a second '{' starts a sequence of subkeys separated by ';', ending in '}' or ";
     * unique }"; any other token is the single-key form.
     */
    AbstractRenderable readRuleSet(ElementType myScope)
        throws TemplateException, IOException
    {
        expectChar('=');
        expectChar('{');

        boolean unique;

        if (nextTokenType() == '{') // Subkey sequence
        {
            Vector v = new Vector();
            unique = false;

start:
            do
            {
                // Reads the lpath or expr word of this subkey; readRuleOptions then consumes up to
                // and including the subkey's own '}'.
                nextTokenType();
                v.add(readRuleOptions(myScope));

                // ';' may be followed by another '{' subkey, the word unique then '}', or '}'; a
                // bare '}' ends the sequence at once.
                switch (nextTokenType())
                {
                case ';':
                    switch (nextTokenType())
                    {
                    case TT_WORD:
                        if (sval.equals("unique"))
                        {
                            template.digestLine(sval);
                            expectChar('}');
                            unique = true;
                            // This break leaves only the inner switch; control then falls into
                            // case '}' and its break, reaching construction of the set.
                            break;
                        }
                        else {
                            failSyntax();
                            continue start;
                        }

                    case '{':
                        continue start;

                    case '}':
                        break;

                    default:
                        failSyntax();
                        continue start;
                    }

                case '}':
                    break;

                default:
                    failSyntax();
                    continue start;
                }

                // For example ={ {expr='a'} ; {lpath='b', unique} ; unique } gives a set of two
                // subkeys marked unique.
                AbstractRenderable set = new SubkeyTemplate(v);

                set.setUnique(unique);

                return set;

            } while (true);

        }

        // The token just read is left as the current ttype, which readRuleOptions checks as the
        // lpath or expr word.
        return readRuleOptions(myScope); // Single subkey
    }

    /**
     * Reads ={ name = value ; ... } where each name known to the parent reads its own value
     * through this reader.
     */
    void readProperties(FormulaControl parent)
        throws TemplateException, IOException
    {
        expectChar('=');
        expectChar('{');

        TemplateProperty p;

        do {
            switch (nextTokenType()) {

            case TT_EOF:
                failSyntax();

            case '}':
                return;

            case ';':
                continue;

            case TT_WORD:
                p = (TemplateProperty) parent.findItem(sval);

                template.digestLine(sval);

                if (p != null) {
                    p.read(this);
                }
                else {
                    // An unknown name is not an error: its ='value' is consumed and digested so
                    // parsing continues.
                    expectChar('=');
                    template.digestLine(readQuotedValue());
                }

                continue;

            default:
                failSyntax();
            }
        } while (true);
    }
}
