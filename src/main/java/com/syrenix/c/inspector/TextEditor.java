/*
 * Edits multi-line text. Values are trimmed both when set and when read. configure calls
 * initialize rather than a superclass configure and starts with empty text.
 */
package com.syrenix.c.inspector;

import com.syrenix.util.Messages;

/**
 *
 * Multi-line document attribute value editor.
 */


final class TextEditor extends AreaView {
    static final Class textClass = (new TextEditor()).getClass();

    public void configure(PropertyInspector table) {
        initialize(table);
        setValue(Messages.EMPTY);
    }
    
    public void setValue(Object obj) {
        textComponent.setText(obj.toString().trim());
        // Moves the caret to the start, so long text is shown from its beginning.
        textComponent.setCaretPosition(0);
    }
    
    public Object getValue() {
        return textComponent.getText().trim();
    }
}
