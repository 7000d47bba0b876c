package com.syrenix.generator.element;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.BaseElement;
import com.syrenix.util.ElementList;

/**
 * The layout block of an output format (kind 2, the iterator block): it lays out the blocks of
 * text (paragraphs) its sections produce, with their widths, indents and vertical spacing. Each
 * format makes its own (BaseOutputFormat.createFormatter); the other blocks nest in it.
 */
public abstract class AbstractLayoutElement extends BlockProcessor
{
	public AbstractLayoutElement(BaseOutputFormat format)
	{
		super(format);
	}

	/**
	 * Returns this block to the format's pool.
	 */
	protected void release()
	{
		definition.blockStack.put(this);
	}

	public int getBlockKind()
	{
		return 2;
	}

	/**
	 * The document, output, section and node blocks nest in a layout block.
	 */
	boolean accepts(int kind)
	{
		switch (kind)
		{
		case 4:
		case 5:
		case 6:
		case 8:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Takes the formatting of the element whose blocks follow.
	 */
	public void prepare(BaseElement element)
	{
		setContext(element);
	}

	/**
	 * Takes the formatting of a group block that opens in this one.
	 */
	public void attachChild(BlockProcessor child)
	{
		setContext(child.getContext());
	}

	/**
	 * Runs the sections of the list (the leading or trailing items of a sorted group). With
	 * required, every section runs; otherwise they run until the first output.
	 */
	public boolean processChildren(ElementList items, boolean required) throws GeneratorException
	{
		boolean ok = false;

		session.enterScope();
		session.setBlock(this);

		Object[] children = items.toArray();
		int n = items.size();

		ElementNode el;
		OutputNotifier notif;

		for (int i = 0; i < n; i++)
		{
			engine.throwPendingErrors();

			notif = (OutputNotifier) ((ContentProvider) children[i]).getContent();

			if (isEnabled(notif) && (el = notif.matchElement(session)) != null)
			{
				if (runRuleFlagged(notif, el, required))
				{
					ok = true;
					if (!required)
						break;
				}
			}
		}

		session.leaveScope();
		engine.throwPendingErrors();

		return ok;
	}

	/**
	 * Renders the sections of the list; returns the OR of their output flags.
	 */
	public int countChildren(ElementList items) throws GeneratorException
	{
		int flags = 0;

		session.enterScope();
		session.setBlock(this);

		Object[] children = items.toArray();
		int n = items.size();

		ElementNode el;
		OutputNotifier notif;

		for (int i = 0; i < n; i++)
		{
			engine.throwPendingErrors();

			notif = (OutputNotifier) ((ContentProvider) children[i]).getContent();

			if (isEnabled(notif) && (el = notif.matchElement(session)) != null)
				flags |= runRuleValue(notif, el);
		}

		session.leaveScope();
		engine.throwPendingErrors();

		return flags;
	}

	/**
	 * The clauses of a sorted group are matched in a node block of this block.
	 */
	boolean matchAll(SortElement s) throws GeneratorException
	{
		AbstractBlockRenderer handler = session.createNodeBlock(this);
		boolean ok = handler.matchAll(s);
		handler.release();
		return ok;
	}

	boolean matchAllFlagged(SortElement s, boolean accum) throws GeneratorException
	{
		AbstractBlockRenderer handler = session.createNodeBlock(this);
		boolean ok = handler.matchAllFlagged(s, accum);
		handler.release();
		return ok;
	}

	int countMatches(SortElement s) throws GeneratorException
	{
		AbstractBlockRenderer handler = session.createNodeBlock(this);
		handler.onBegin();
		int flags = handler.countMatches(s);
		handler.onEnd();
		handler.release();
		return flags;
	}

	//-------------------------------------------------------------------------
	// The format's layout
	//-------------------------------------------------------------------------

	/**
	 * Starts a new block of text.
	 */
	public abstract void open();

	/**
	 * Ends the current block of text.
	 */
	public abstract void close();

	public abstract int flush();

	protected abstract int advanceBy(float value);

	protected abstract float getCurrentPosition();

	protected abstract void setPosition(float value);

	public abstract void setWidth(float value);

	public abstract void applySize(float value, boolean open);

	public abstract void setHeightValue(float value);

	public abstract void setOffset(float value);

	/**
	 * Starts a box (border) or indent around the blocks that follow.
	 */
	public abstract void setBounds(boolean box, float clientIndent, float staticIndent);

	/**
	 * Ends what setBounds started.
	 */
	public abstract void setBoundsImpl(boolean box, float clientIndent, float staticIndent);
}
