/*
 * Registers spyStart in two forms. Both take the SpyKit that serves as the DSM type's image
 * provider, call its generate with a map of options and return Boolean.TRUE or FALSE. One form
 * takes a ready options map; the other builds the map from show, diagramFormat and an optional
 * fixCoords argument.
 */
package com.syrenix.xml.xmlspy;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.xml.XmlConstants;

import java.util.HashMap;
import java.util.Map;

public final class SpyStart extends FlexQueryBase {

    private static final String SPY_START_NAME = "spyStart";

    public static void register(FunctionRegistry r) {
        r.register(SPY_START_NAME,
                    new ParamInfo[] {
            new ParamInfo("options", MAP_CLASS)
        },
        XmlConstants.XML_FUNCTION_GROUP, new SpyStart());

        // This form declares three parameters, and its evaluator adds fixCoords only when a third
        // argument was passed.
        r.register(SPY_START_NAME,
                    new ParamInfo[] {
            new ParamInfo("show", BOOLEAN_CLASS),
            new ParamInfo("diagramFormat", STRING_CLASS),
            new ParamInfo("fixCoords", BOOLEAN_CLASS)
            },
            2,
            XmlConstants.XML_FUNCTION_GROUP, new FlexQueryBase() {

            public Object evaluate(EvalContext ctx) throws SyreNixException {
                GOMContext context = (GOMContext)ctx.getContext();
                SpyKit kit =
                    (SpyKit)context.getDSMType().getImageProvider();
                HashMap props = new HashMap();

                // Keys match the ones SpyKit.generate reads; an omitted fixCoords is left out of
                // the map.
                props.put("show",arguments[0].evaluate(ctx));
                props.put("diagramFormat", arguments[1].evaluate(ctx));
                if (arguments.length > 2) props.put("fixCoords", arguments[2].evaluate(ctx));

                // Returns FALSE when the current handler is not a SpyKit. Any exception from
                // generate is wrapped in a SyreNixException.
                try {
                    return kit != null && kit.generate(context, props)
                    ? Boolean.TRUE : Boolean.FALSE;
                }
                catch(Exception ex) {
                    throw new SyreNixException(ex);
                }
            }
        });
    }

    public Object evaluate(EvalContext ctx) throws SyreNixException {
        GOMContext context = (GOMContext)ctx.getContext();
        SpyKit kit = (SpyKit)context.getDSMType().getImageProvider();

        Map props = (Map)arguments[0].evaluate(ctx);

        // A null options map becomes an empty one, so generate finds every option absent;
        // diagramFormat then falls to PNG.
        if (props == null) props = new HashMap();

        // FALSE is returned when no image provider is set; otherwise the result of generate
        // decides.
        return kit != null && kit.generate(context, props) ? Boolean.TRUE
                                                           : Boolean.FALSE;
    }
}
