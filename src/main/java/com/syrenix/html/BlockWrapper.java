package com.syrenix.html;

import com.syrenix.generator.element.GenContext;

/**
 * Temporary container <TT>&lt;DIV&gt;</TT> and <TT>&lt;DL&gt;</TT> for 
 * leading and trailing frame margins.
 */
final class BlockWrapper {
	private boolean definitionList;
	private float spacingTop;
	private float spacingBottom;
	private BlockWrapper() {
	}
	/**
	 * Factory method
	 */
	static BlockWrapper acquire() {
		// Pooled instances keep their old fields, so configure must be called after acquire.
		BlockWrapper result = (BlockWrapper) NameContext.sharedBuffer.take();
		if (result == null)
			result = new BlockWrapper();
		return result;
	}
	/**
	 * Destructor
	 */
	void recycle() {
		NameContext.sharedBuffer.release(this);
	}
	/**
	 * Chooses a container type
	 */
	void configure(boolean useDScope, float aTopMargin, float aBottomMargin) {
		definitionList = useDScope;
		spacingTop = aTopMargin;
		spacingBottom = aBottomMargin;
	}
	/**
	 * Tests for identity
	 */
	public boolean equals(Object aUnit) {
		if (!(aUnit instanceof BlockWrapper))
			return false;
		BlockWrapper anotherScope = (BlockWrapper) aUnit;
		// Margins are compared with float ==, so wrappers are equal only for exactly matching
		// values.
		return definitionList == anotherScope.definitionList && spacingTop == anotherScope.spacingTop
			&& spacingBottom == anotherScope.spacingBottom;
	}
	/**
	 * Tests if the container is a DIV
	 */
	boolean usesDiv() {
		return !definitionList;
	}
	/**
	 * Writes the container's opening part
	 */
	void open(GenContext aWriter, CssWriter anOptions) {
		StringBuffer sb = new StringBuffer();
		// The definition-list variant ignores both margins and uses a fixed class.
		if (definitionList) {
			sb.append("<dl class=\""); //$NON-NLS-1$
			sb.append(anOptions.formatEmptyLength(4));
			sb.append("\"><dd>"); //$NON-NLS-1$
		} else {
			sb.append("<div class=\""); //$NON-NLS-1$
			LengthValue specs = LengthValue.shared;
			// LengthValue.shared is a single shared object, so it is reset before use and read
			// before anything else can touch it. Zero margins are not set.
			specs.reset();
			if (spacingTop != 0.0F)
				specs.top = spacingTop;
			if (spacingBottom != 0.0F)
				specs.bottom = spacingBottom;
			sb.append(anOptions.formatLength(specs, 1));
			sb.append("\">"); //$NON-NLS-1$
		}
		// Pending output is flushed before raw markup, and close does the same.
		aWriter.flushOutput();
		aWriter.writeRaw(sb.toString());
	}
	/**
	 * Writes the container's closing part
	 */
	void close(GenContext aWriter) {
		aWriter.flushOutput();
		aWriter.writeRaw(definitionList ? "</dd></dl>" : "</div>");
	}
}
