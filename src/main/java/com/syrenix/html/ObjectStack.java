package com.syrenix.html;

/**
 * Stack of the wrapper containers opened around blocks. peekAt counts from the top, 1 being the
 * top.
 */
final class ObjectStack {
	private BlockWrapper[] items = new BlockWrapper[16];
	private int count;

	void push(BlockWrapper wrapper) {
		if (count == items.length) {
			BlockWrapper[] temp = new BlockWrapper[count * 2];
			System.arraycopy(items, 0, temp, 0, count);
			items = temp;
		}
		items[count++] = wrapper;
	}

	/**
	 * An empty stack pops null.
	 */
	BlockWrapper pop() {
		if (count == 0)
			return null;
		BlockWrapper wrapper = items[--count];
		items[count] = null;
		return wrapper;
	}

	BlockWrapper peek() {
		return peekAt(1);
	}

	BlockWrapper peekAt(int offset) {
		int index = count - offset;
		return (index >= 0 && index < count) ? items[index] : null;
	}

	int size() {
		return count;
	}
}
