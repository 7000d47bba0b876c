package com.syrenix.html;

import static org.junit.Assert.assertTrue;

import com.syrenix.element.TemplateImpl;
import com.syrenix.generator.element.ElementImageBuilder;
import com.syrenix.generator.element.ExternalLinkAction;
import com.syrenix.generator.element.GenContext;
import com.syrenix.generator.element.Hyperlink;
import com.syrenix.generator.element.XmlGeneratorBase;
import com.syrenix.model.ValueScope;
import com.syrenix.util.DocumentEngine;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import org.junit.Test;

/**
 * Inline HTML text written around a link nests its spans inside the anchor.
 */
public class HtmlElementWriterTest {

    /** Text properties with only the font size (34668545) set; each call gives a scope of its own. */
    private static ValueScope fontSize(float size) {
        return (ValueScope) Proxy.newProxyInstance(ValueScope.class.getClassLoader(),
                new Class[] { ValueScope.class }, (proxy, m, args) -> {
                    int code = args != null && args.length > 0 && args[0] instanceof Integer ? (Integer) args[0] : 0;
                    switch (m.getName()) {
                    case "getValueById":
                        return code == 34668545 ? (Object) Float.valueOf(size) : null;
                    case "getEntryOwner":
                        return code == 34668545 ? proxy : null;
                    case "isVisibleId": case "isVisibleInChain": case "isVisibleWithParent":
                        return code == 34668545;
                    case "equals":
                        return proxy == args[0];
                    case "hashCode":
                        return System.identityHashCode(proxy);
                    }
                    return m.getReturnType() == boolean.class ? (Object) false : null;
                });
    }

    private static Field field(Class<?> owner, String name) throws Exception {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Link text in a larger font than the text before it closes its font-size span inside the link. */
    @Test
    public void fontSizeSpanOpenedInLinkClosesBeforeIt() throws Exception {
        DocumentEngine engine = new DocumentEngine();
        HtmlExporter exporter = new HtmlExporter(engine);
        // named rules, whose writer marks a relative font size that restates an outer one
        exporter.namedRulesMode = 1;
        HtmlDocument doc = (HtmlDocument) exporter.getGenerator();
        // a template load sets these; here there is no template file to load
        field(XmlGeneratorBase.class, "template").set(doc, new TemplateImpl(engine, doc));
        HtmlRenderer files = new HtmlRenderer(doc);
        doc.setOutputFiles(files);
        GenContext ctx = (GenContext) field(XmlGeneratorBase.class, "renderer").get(doc);
        field(ElementImageBuilder.class, "currentElement").set(files, doc);
        StringWriter out = new StringWriter();
        ctx.setWriter(new PrintWriter(out));

        HtmlElementWriter writer = new HtmlElementWriter(exporter);
        writer.attach(ctx, new BlockRenderer(exporter));
        writer.onBegin();
        Hyperlink[] link = { new ExternalLinkAction("b.html") };
        writer.setContext(fontSize(10));
        writer.addTextInternal("see ", 0);
        writer.applyRegions(link, false);
        writer.setContext(fontSize(14));
        writer.addTextInternal("this", 0);
        writer.applyRegionsOnly(link);
        String html = out.toString();
        assertTrue(html, html.contains("this</span></span></a>"));
    }
}
