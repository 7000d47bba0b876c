package com.syrenix.c.inspector;

import com.syrenix.util.ArrayUtil;
import com.syrenix.util.DecimalDocument;
import com.syrenix.model.Option;

import java.text.NumberFormat;
import java.text.ParseException;

/**
 *
 * Displays numbers properly formatted according to Locale defaults.
 */

final class DecimalEditor extends TextFieldEditor {
    static final Class decimalClass = (new DecimalEditor()).getClass();
    
    private NumberFormat formatter;
    private DecimalDocument filter;

    public void configure(PropertyInspector table) {
        super.configure(table);
        
        // A default number instance shows at most three fraction digits, so the limit is lifted
        // to keep every fraction digit of the value.
        formatter = NumberFormat.getNumberInstance();
        formatter.setMaximumFractionDigits(Integer.MAX_VALUE);
        
        filter = new DecimalDocument();
        textComponent.setDocument(filter);
    }
    
    public void configureRow(PropertyRow pr) {
        super.configureRow(pr);
        // A sign may be typed only when the descriptor's limit is 1.
        filter.setAllowSign(pr.getDescriptor().getLimit() == 1);
    }
    
    public void setValue(Object obj) {
        double dbl = ((Number)obj).doubleValue();
        super.setValue(formatter.format(dbl));
    }
    
    public Object getValue() {
        Number n;
        try {
            n = formatter.parse(super.getValue().toString()); //-- returns Long or Double
        } catch (ParseException ignore) {
            // Empty or unparseable text yields ArrayUtil.DEFAULT_NUMBER instead of an exception;
            // callers must accept any Number.
            n = ArrayUtil.DEFAULT_NUMBER;
        }
        
        return n;
    }

    protected boolean accepts(PropertyRow pr, Option dd) {	
        return pr.matchesDescriptor(dd);
    }

    protected Object extractValue(PropertyRow pr, Option dd) {
        return pr.getValueFor(dd);
    }

}
