/*
 * Checks how registered functions are sorted into levels. One function is registered with null
 * flags and one with flag 2. The test then walks every MethodInfo that DocModel lists for the
 * registry and collects names with isApplicable at level 0 and at level 2.
 */
package com.syrenix.category;

import static org.junit.Assert.assertEquals;

import com.syrenix.api.flexquery.ConstantQuery;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;

import java.util.Enumeration;

import org.junit.Test;

public class MethodInfoTest {

	/** A function registered without flags counts as flag 0: it is listed at level 0, not as special (2). */
	@Test
	public void functionWithoutFlagsIsLevelZero() {
		FunctionRegistry registry = new FunctionRegistry();
		registry.register("plain", (ParamInfo[]) null, (int[]) null, null, new ConstantQuery(null));
		registry.register("special", (ParamInfo[]) null, 2, null, new ConstantQuery(null));

		StringBuilder level0 = new StringBuilder(), special = new StringBuilder();
		// The names are joined with no separator, so an extra or duplicated match at either level
		// changes the expected string and fails the test.
		for (Enumeration en = new DocModel(registry).getFunctions(null); en.hasMoreElements();) {
			MethodInfo m = (MethodInfo) en.nextElement();
			if (m.isApplicable(0, 0)) level0.append(m.getName());
			if (m.isApplicable(2, 0)) special.append(m.getName());
		}
		assertEquals("plain", level0.toString());
		assertEquals("special", special.toString());
	}
}
