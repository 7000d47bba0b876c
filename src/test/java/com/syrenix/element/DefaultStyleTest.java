package com.syrenix.element;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.syrenix.util.DocumentEngine;

import org.junit.Test;

/**
 * The style dialog's Clone of the default style adds a style that is not the default, so Delete
 * takes it and the default stays; a copy of the sheet keeps its default.
 */
public class DefaultStyleTest {

	@Test
	public void cloneOfTheDefaultStyleCanBeDeleted() throws Exception {
		StyleSheet styles = new StyleSheet();
		styles.reset(new TemplateImpl(new DocumentEngine()));
		NamedStyle normal = styles.getDefaultPStyle();

		NamedStyle clone = (NamedStyle) normal.clone();
		clone.setName(styles.uniqueName(normal.getName()));
		styles.add(clone);
		// StyleListPanel.deleteSelected refuses a style with this mark
		assertFalse(clone.hasExplicitFormat());
		styles.remove(clone);
		assertSame(normal, styles.getDefaultPStyle());

		StyleSheet copy = new StyleSheet();
		copy.copyFrom(styles);
		assertSame(copy.findByName("Normal"), copy.getDefaultPStyle());
	}
}
