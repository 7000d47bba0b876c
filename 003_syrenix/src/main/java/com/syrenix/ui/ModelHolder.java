package com.syrenix.ui;

import com.syrenix.section.SectionElement;

/**
 * Gives access to a section element and to the holder above it.
 */
public interface ModelHolder {

	SectionElement getDocument();
	ModelHolder getParent2();
	void reset();
}
