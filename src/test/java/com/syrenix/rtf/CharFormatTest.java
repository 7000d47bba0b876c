/*
 * Checks that CharFormat, given successive character property sets, appends only the RTF control
 * words needed to go from the state left by the previous call to the new one, so the three calls
 * must run in order. The chars helper builds a TypedValueScope proxy that answers every getter by
 * its return type alone.
 */
package com.syrenix.rtf;

import static org.junit.Assert.assertEquals;

import com.syrenix.model.TypedValueScope;
import com.syrenix.util.DocumentEngine;

import java.lang.reflect.Proxy;

import org.junit.Test;

public class CharFormatTest {

    /** Character properties with only the script (35651587) and bold (34734081) set. */
    private static TypedValueScope chars(int script, boolean bold) {
        return (TypedValueScope) Proxy.newProxyInstance(TypedValueScope.class.getClassLoader(),
                new Class[] { TypedValueScope.class }, (proxy, m, args) -> {
                    // The property code is the first Integer argument, and any other call reads as
                    // code 0, which matches neither property.
                    int code = args != null && args[0] instanceof Integer ? (Integer) args[0] : 0;
                    Class<?> t = m.getReturnType();
                    if (t == int.class)
                        return code == 35651587 ? script : 0;
                    if (t == boolean.class)
                        return code == 34734081 && bold;
                    if (t == float.class)
                        return 0f;
                    // Any other return type, object types included, answers null.
                    return null;
                });
    }

    /** Bold set inside a subscript run ends with that group, so text after it needs \b again. */
    @Test
    public void boldIsWrittenAgainAfterScriptGroupCloses() throws Exception {
        RtfDocumentWriter writer = (RtfDocumentWriter) new RtfText(new DocumentEngine()).getGenerator();
        // CharFormat needs the RtfGenerator that the writer returns from createOutputFiles.
        CharFormat format = new CharFormat((RtfGenerator) writer.createOutputFiles());
        StringBuffer out = new StringBuffer();
        // Subscript opens a group with \sub; adding bold writes \b inside it; dropping the script
        // closes the group, which also ends bold, so \b follows once more: {\sub\b}\b.
        format.appendChanges(out, chars(1, false), false);
        format.appendChanges(out, chars(1, true), false);
        format.appendChanges(out, chars(0, true), false);
        assertEquals("{\\sub\\b}\\b", out.toString());
    }
}
