/*
 * Edits decimal numbers as locale-formatted text, using a decimal document filter on input.
 * configureRow records the descriptor's limit as kind. That value allows a sign when it is 1. When
 * it is 2, getValue passes the parsed number through the table customizer and returns it as a
 * Float.
 */
package com.syrenix.c.inspector;

import com.syrenix.util.ArrayUtil;
import com.syrenix.util.DecimalDocument;

import java.text.NumberFormat;
import java.text.ParseException;

/**
 *
 * Displays numbers properly formatted according to Locale defaults.
 */


final class NumberEditor extends EditorBase {
    static final Class numberClass = (new NumberEditor()).getClass();

    private NumberFormat formatter;
    private DecimalDocument filter;

    private int kind;


    public void configure(PropertyInspector table) {
        super.configure(table);
        
        formatter = NumberFormat.getNumberInstance();
        // A default number format shows at most three fraction digits, so 1.23456 would appear as
        // 1.235; lifting the limit keeps every digit.
        formatter.setMaximumFractionDigits(Integer.MAX_VALUE);
        
        filter = new DecimalDocument();
        inputField.setDocument(filter);
    }
    
    public void configureRow(PropertyRow pr) {
        super.configureRow(pr);
        // Kept in a field because getValue needs it later, after configureRow has returned.
        kind = pr.getDescriptor().getLimit(); 
        filter.setAllowSign(kind == 1);
    }
    
    public void setValue(Object obj) {
        double dbl = ((Number)obj).doubleValue();
        setText(formatter.format(dbl));
    }
    
    public Object getValue() {
        Number n;
        try {
            n = formatter.parse(getText().trim()); //-- returns Long or Double
        } catch (ParseException ignore) {
            // Unparsable text falls back to ArrayUtil.DEFAULT_NUMBER instead of failing.
            n = ArrayUtil.DEFAULT_NUMBER;
        }
        
        // Kind 2 rows are the ones RowRenderer labels with the customizer's unit name, and the
        // same customizer converts the value here.
        if (kind == 2) {
            float f = n.floatValue();
            f = table.getCustomizer().convert(f);
            n = new Float(f);
        }
        return n;
    }
}
