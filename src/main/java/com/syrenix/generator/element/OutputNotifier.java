/*
 * Expression for a section that, when the current block is not dirty, wraps normal element
 * evaluation with the section's own layout settings and output hooks. initialize reads the break
 * level and compiles the optional output expression. evaluateElement saves the block position,
 * applies width and bounds, and fires page and preflight hooks. It then evaluates either directly
 * or through a block renderer, and finally either finishes the output or rolls the layout back,
 * depending on whether anything was added.
 */
package com.syrenix.generator.element;

import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.FormulaControl;
import com.syrenix.element.Section;

abstract class OutputNotifier extends AbstractElementExpression
{
	private static final String	CONTEXT	= "at Output Notification Expression";

	int							status;

	int							mode	= 0;

	FlexQuery					filter	= null;

	OutputNotifier(XmlGeneratorBase definition, Section section)
	{
		super(definition, section);
	}

	protected void initialize() throws GeneratorException
	{
		super.initialize();

		Section section = (Section) element;

		// break level
		status = section.getBreakLevel();

		// filter expression
		String s;
		// An empty output expression leaves filter null.
		if ((s = section.getOutputExpr()).length() > 0)
		{
			filter = compileExpression(s, CONTEXT);
		}
	}

	final void applyFilter(GenContext ctx) throws GeneratorException
	{
		try
		{
			ctx.evaluateObject(filter);
		}
		catch (FlexQueryException ex)
		{
			throw new GeneratorException(ex, element, CONTEXT);
		}
	}

	protected int evaluateElement(GenContext ctx, ElementNode element)
			throws GeneratorException
	{
		int numAdded = 0;

		// determine whether the block is dirty
		BlockProcessor processor = ctx.currentBlock;

		// A dirty block bypasses all local formatting and is evaluated as it is.
		if (processor.dirty)
		{
			numAdded = super.evaluateElement(ctx, element);
		}
		else
		{
			ElementImageBuilder engine = ctx.getSettings();
			FormulaControl format = this.element.getFormat();

			float pos = 0;
			float originalWidth = 0;
			float max = 0;
			float min = 0;
			boolean set = false;

			AbstractLayoutElement section = null;

			// apply the local formatting of the section
			if (processor instanceof AbstractLayoutElement)
			{
				switch (this.element.getFormatType())
				{
				// Format types 15 and 16 leave section null, so position, width and bounds are not
				// touched and the block renderer is not used.
				case 15:
				case 16:
					break;
				default:
					section = (AbstractLayoutElement) processor;

					// save the position

					pos = section.getCurrentPosition();

					// set the width

					float dimension = format.getFloat(235929601);

					// This second width is kept so it can be set back after evaluation.
					originalWidth = format.getFloat(235929602);

					if (dimension > 0)
						section.setWidth(dimension);

					// set bounds

					set = format.getBoolean(236978179);

					if (!set)
					{
						max = format.getFloat(236978177);
						min = format.getFloat(236978178);
					}

					if (set || min > 0 || max > 0)
					{
						section.setBounds(set, max, min);
					}
					break;
				}
			}

			// The paging state is sampled before any hook runs, so an empty result that switched
			// paging on can be undone with onReset.
			boolean isPaged = engine.isPaged();

			// flag - new page
			if (format.getBoolean(238026755))
			{
				engine.onFinish();
			}

			boolean preflight = format.getBoolean(238026753);
			boolean wasHidden = format.getBoolean(238026754);

			if (preflight)
			{
				engine.beforeRender();
			}

			// The block renderer is used only when a section is present and getFormatType() is 3.
			if (section == null || getFormatType() != 3)
			{
				// regular notification rendering
				numAdded = super.evaluateElement(ctx, element);
			}
			else
			{
				AbstractBlockRenderer blockRenderer = ctx.createNodeBlock(section);

				// Level 0 is set while runAction decides whether to render, and level 2 afterwards
				// on both paths; the renderer is released on both.
				ctx.level = 0;

				if (blockRenderer.runAction(this, element))
				{
					// set the processing mode
					ctx.level = 2;

					// setup processing parameters
					section.prepare(this.element);

					// fire the start
					section.open();
					blockRenderer.onBegin();

					// render
					numAdded = blockRenderer.runActionValue(this, element);

					// flush and close
					blockRenderer.onEnd();
					section.close();
				}
				else
				{
					ctx.level = 2;

				}

				// release the allocated renderer
				blockRenderer.release();
			}

			// The width is restored only when originalWidth is positive.
			if (numAdded != 0)
			{
				if (preflight)
				{
					engine.afterRender();

					// After a preflight pass, the saved hidden flag is applied only if the engine
					// is not already hidden.
					if (!engine.isHidden())
						engine.setHidden(wasHidden);
				}
				else
				{
					if (wasHidden)
						engine.setHidden(true);
				}

				if (section != null)
				{
					if (set || min > 0 || max > 0)
						section.setBoundsImpl(set, max, min);
				}

				if (format.getBoolean(238026756))
					engine.onFinish();

				if (section != null)
				{
					if (originalWidth > 0)
						section.setWidth(originalWidth);
				}
			}
			else
			{
				// restore the position

				if (section != null)
				{
					// With nothing added, the saved position, bounds and original width are
					// restored so the block looks untouched.
					section.setPosition(pos);

					if (set || min > 0 || max > 0)
						section.setBoundsImpl(set, max, min);

					if (originalWidth > 0)
						section.setWidth(originalWidth);
				}

				if (preflight)
					engine.afterRender();

				if (engine.isPaged() && !isPaged)
					engine.onReset();
			}
		}

		return numAdded;
	}
}
