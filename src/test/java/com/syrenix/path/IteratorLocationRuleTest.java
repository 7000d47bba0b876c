package com.syrenix.path;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.syrenix.data.DSMTypeRegistry;
import com.syrenix.data.ElementType;
import com.syrenix.data.TypeRegistry;
import com.syrenix.util.DocumentEngine;

import org.junit.Before;
import org.junit.Test;

public class IteratorLocationRuleTest {

	private TypeRegistry registry;

	@Before
	public void anyModel() throws Exception {
		registry = ((DSMTypeRegistry) new DocumentEngine().getDataSource()).getTypeDefinition("#any");
	}

	/** A new rule, as the rules panel adds it, leads to the context element; its text reads back. */
	@Test
	public void newRuleReadsBack() throws Exception {
		IteratorLocationRule rule = new IteratorLocationRule(registry);
		assertEquals("* -> .", rule.toString());
		assertEquals(rule.toString(), registry.lookupEntries(rule.toString(), false).toString());
	}

	/** A step of no node tests, as the step dialog builds "any element": written "*", leads to the root type. */
	@Test
	public void anyElementStepLeadsToTheRootType() throws Exception {
		IteratorLocationRule rule = new IteratorLocationRule(registry);
		LocationRule any = new LocationRule(registry, AxisType.CHILDREN, ElementType.EMPTY_ARRAY);
		rule.setLocationPath(new LocationPath(new AxisType[] { any }, false));

		assertEquals("* -> *", rule.toString());
		assertArrayEquals(registry.getRootType().self, rule.resolveTypes(null));
	}
}
