/*
 * Per-document generator engine that gives names sequential indexes. Its reset also clears the
 * shared buffer, the CssWriter statics and the shared Borders state, so reuse starts from a blank
 * state.
 */
package com.syrenix.html;

import com.syrenix.generator.element.GeneratorEngine;
import com.syrenix.generator.element.XmlGeneratorBase;
import com.syrenix.util.ObjectIntMap;
import com.syrenix.util.ObjectStack;

final class NameContext extends GeneratorEngine {
	int nameCount;
	private ObjectIntMap nameTable;
	static final ObjectStack sharedBuffer = new ObjectStack();

	public NameContext(XmlGeneratorBase generator) {
		super(generator);
		nameCount = 0;
		nameTable = new ObjectIntMap();
	}

	protected void reset() {
		super.reset();
		nameCount = 0;
		nameTable.clear();
		sharedBuffer.clear();
		CssWriter.resetStatics();
		Borders.shared.reset();
	}

	/**
	 * Returns the existing index, or the current table size for a new name. For example, three
	 * distinct names get 0, 1 and 2, while a repeated name keeps its first index. This relies on
	 * get returning a negative value when the key is missing.
	 */
	int internName(String name) {
		int index = nameTable.get(name);

		if (index < 0) {
			index = nameTable.getSize();
			nameTable.put(name, index);
		}

		return index;
	}

	boolean containsName(String name) {
		return nameTable.containsKey(name);
	}
}
