/*
 * Edits whole numbers as locale-formatted text. Input goes through a numeric document filter that
 * allows a sign only for rows whose descriptor limit is 1. getValue parses the integer part of the
 * trimmed text and returns 0 when parsing fails.
 */
package com.syrenix.c.inspector;

import com.syrenix.util.ArrayUtil;
import com.syrenix.util.NumericDocument;

import java.text.NumberFormat;
import java.text.ParseException;

/**
 *
 * Displays numbers properly formatted according to Locale defaults.
 */

final class IntegerEditor extends EditorBase {
    static final Class integerClass = (new IntegerEditor()).getClass();

    private NumberFormat formatter;
    private NumericDocument filter;


    public void configure(PropertyInspector table) {
        super.configure(table);
        
        formatter = NumberFormat.getNumberInstance();
        // Parsing stops at the decimal separator, so in a locale using '.', the text "12.7" yields
        // 12.
        formatter.setParseIntegerOnly(true);
        
        filter = new NumericDocument();
        inputField.setDocument(filter);
    }
    
    public void configureRow(PropertyRow pr) {
        super.configureRow(pr);
        // Set again each time a row is configured, because the sign rule depends on that row's
        // descriptor.
        filter.setAllowSign(pr.getDescriptor().getLimit() == 1);
    }
    
    public void setValue(Object obj) {
        int n = ((Number)obj).intValue();
        setText(formatter.format(n));
    }
    
    public Object getValue() {
        int n = 0;
        try {
            // Empty or unparsable text throws ParseException, which leaves n at 0.
            n = formatter.parse(getText().trim()).intValue();
        } catch (ParseException ignore) { }
        
        return ArrayUtil.toInteger(n);
    }
}
