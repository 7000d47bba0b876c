package com.syrenix.generator.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.Area;
import com.syrenix.element.ListNumbering;
import com.syrenix.element.StyledElement;
import com.syrenix.element.TemplateContext;
import com.syrenix.util.ElementList;

/**
 * Sorting element. Holds the items placed before the first and after the last
 * item of the target type, and delegates rule processing to the current block.
 */
public final class SortElement extends Area {

	private ListNumbering sortBuffer = null;

	ElementList prefixItems = null;
	ElementList suffixItems = null;
	ElementCollection[] sortKeys = null;

	public SortElement(TemplateContext parent) {
		super(parent);
	}

	/**
	 * Returns the item at the given index of the parent context.
	 */
	public Object getValueById(int index) {
		return getParentContext().getValueById(index);
	}

	public void resolve() throws SyreNixException {
		super.resolve();

		int targetType;

		// Maps the level to the format type of the main items: levels 4 and 12 use 13, levels 5
		// and 15 use 16, levels 6 and 17 use 18. Other levels leave prefixItems and suffixItems
		// null.
		switch (getLevel()) {

		case 4:
		case 12:
			targetType = 13;
			break;

		case 5:
		case 15:
			targetType = 16;
			break;

		case 6:
		case 17:
			targetType = 18;
			break;

		default:
			return;
		}

		Object[] items = getItems().toArray();
		int count = getItemCount();

		int i;

		// Prefix items are those before the first target item. If no item has the target type, all
		// items become prefix and the suffix loop does not run.
		for (i = 0; i < count; i++) {

			StyledElement item = (StyledElement) items[i];

			if (item.getFormatType() == targetType) {
				break;
			}

			if (prefixItems == null) {
				prefixItems = new ElementList(count);
			}

			prefixItems.add(item);
		}

		// Walks back from the end and stops before index i, so it never takes the first target
		// item. Items are added in reverse: for [A, T, B, T, C, D] with T the target, prefix is
		// [A] and suffix is [D, C].
		for (int j = count; --j > i;) {

			StyledElement item = (StyledElement) items[j];

			if (item.getFormatType() == targetType) {
				break;
			}

			if (suffixItems == null) {
				suffixItems = new ElementList(count);
			}

			suffixItems.add(item);
		}

		if (suffixItems != null) {
			suffixItems.trim();
		}
	}

	/**
	 * Returns shared sorter instance, customized to the current element
	 * settings.
	 * 
	 * @return Sorter instance.
	 */
	ListNumbering getSorter() {

		// One buffer per element, reconfigured by setFormat on every call.
		if (sortBuffer == null) {
			sortBuffer = new ListNumbering();
		}

		sortBuffer.setFormat(this);
		return sortBuffer;
	}

	/**
	 * Checks if any clause of this element matches in the current block.
	 * 
	 * @param context
	 *            Context of the generation process.
	 * @return true if a clause matches.
	 * @throws GeneratorException
	 */
	boolean matchesIn(GenContext context) throws GeneratorException {
		return context.currentBlock.matchAll(this);
	}

	/**
	 * Applies the matching clauses of this element in the current block.
	 * 
	 * @param context
	 *            Context of the generation process.
	 * @param lookAhead
	 *            Flag passed to the block.
	 * @return true if a clause was applied.
	 * @throws GeneratorException
	 */
	boolean applyIn(GenContext context, boolean lookAhead) throws GeneratorException {
		return context.currentBlock.matchAllFlagged(this, lookAhead);
	}

	/**
	 * Processes the matching clauses of this element in the current block.
	 * 
	 * @param context
	 *            Context of the generation process.
	 * @return Combined flags of the processed clauses.
	 * @throws GeneratorException
	 */
	int processIn(GenContext context) throws GeneratorException {
		return context.currentBlock.countMatches(this);
	}
}
