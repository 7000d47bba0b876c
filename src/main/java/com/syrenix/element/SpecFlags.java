package com.syrenix.element;

import com.syrenix.model.AttributeDef;
import com.syrenix.model.KeyValue;
import com.syrenix.model.Option;

/**
 * Option specs shared by the property specs of {@link StyleConstants}.
 */
public interface SpecFlags {

    /**
     * The context, content, row and control output styles are not stored but computed by the
     * owning registry (getOverrideValue of ElementAttributes and ControlAccessor), so their
     * options are bound to it (flag 0x0200). AltFormulaElement and ParagraphBorder clear these
     * same bits (setFlag(528, false)) to let the content output style be stored.
     */
    AttributeDef outputStyleValue = Option.FLAGS_DEFAULT;

    /** comp.outputStyle, the format type as a number, is computed the same way. */
    AttributeDef styleRefValue = Option.FLAG_NOTIFY;

    /** Flag 0x200000: a zero value counts as no value, so the property is inherited. */
    AttributeDef optionalValue = new AttributeDef(0x200000);

    /** Percentages default to 100. */
    AttributeDef percentValue = new AttributeDef(Option.CONSTRAINT_FONT_NAME, 100.0f);

    /*
     * The specs below are named by the property specs only; nothing in the code reads them
     * back, so each one only marks its options with a property of its own name.
     */
    AttributeDef relativeValue = new AttributeDef(6, new KeyValue("relative", Boolean.TRUE));
    AttributeDef overrideValue = new AttributeDef(6, new KeyValue("override", Boolean.TRUE));
    AttributeDef internalValue = new AttributeDef(6, new KeyValue("internal", Boolean.TRUE));
    AttributeDef emptyOutputValue = new AttributeDef(6, new KeyValue("emptyOutput", Boolean.TRUE));
    AttributeDef lengthUnitsValue = new AttributeDef(6, new KeyValue("lengthUnits", Boolean.TRUE));
    AttributeDef levelValue = new AttributeDef(6, new KeyValue("level", Boolean.TRUE));
    AttributeDef ruleColorValue = new AttributeDef(6, new KeyValue("ruleColor", Boolean.TRUE));
}
