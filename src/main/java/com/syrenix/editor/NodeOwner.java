/*
 * Link to an owning node: its property element, its own owner, and unlink.
 */
package com.syrenix.editor;

import com.syrenix.element.BaseElement;

// -----------------------------------------------------------------------------

public interface NodeOwner {
    BaseElement getProperty();
    NodeOwner getOwner();
    void unlink();
}
