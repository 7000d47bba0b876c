/*
 * Compiles an element's optional expressions (enabling condition, context element, output checker,
 * init and finish) once in initialize, then uses them during generation. matchElement picks the
 * node the element applies to. evaluateElement enters that node and either recomputes through the
 * subclass's computeValue or renders attributes and counts through the current block. createStep
 * builds the block processor for the element's format type. Every query is compiled through the
 * template with this element as location and a context label for errors, so initialize must run
 * before any method that reads the queries.
 */
package com.syrenix.generator.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.data.ElementType;
import com.syrenix.element.BaseElement;
import com.syrenix.element.ElementBase;
import com.syrenix.element.ParamSettings;
import com.syrenix.api.template.TemplateLocation;

import java.util.Vector;

abstract class AbstractElementExpression extends ChildrenHolder 
{
	private static final String OUTPUT_CHECKER_CONTEXT =
		"at Output Checker Expression";
		
	private static final String INIT_CONTEXT =
		"at Init Expression";
		
	private static final String FINISH_CONTEXT =
		"at Finish Expression";
	
	protected BaseElement element;

	/**
		True when the element has no target or is splittable.
		
		<p>If true, matchElement returns null without performing 
		any other actions.
	*/
	private boolean applicable = true;
	
	private FlexQuery condition = null;
	
	private FlexQuery contextQuery = null;
	
	/**
	 * Integer-typed query; a negative result means the element yields no output for the node, as
	 * passesOutputChecker shows.
	 */
	protected FlexQuery outputChecker = null;
	
	protected FlexQuery initQuery = null;
	
	protected FlexQuery finishQuery = null;
	
	/**
	 * Read through getContent() by hasElseBranch on a parent element.
	 */
	boolean repeating = false;

	/**
	 * Created on the first type 4 step and reused by every later type 4 block of this expression.
	 */
	private TableLayout scope = null;
	
	AbstractElementExpression(	
		XmlGeneratorBase context,
		BaseElement		element)
	{
		super(context, element);

		this.element = element;
	}
	
	/**
	 * An empty expression string leaves its query null, which later code treats as "not set".
	 */
	protected void initialize() throws GeneratorException
	{
		// Children are initialized only for layout 1 in a multi-document run; in every other case
		// repeating is forced false.
		if (element.getLayout() == 1 && context.multiDocument)
		{
			super.initialize();
			repeating = hasAttributes(); 
		}
		else
			repeating = false;
		
		applicable = !element.hasTarget() || element.isSplittable();
			
		condition = context.template.evaluateEnablingCondition((ParamSettings) element);
		
		String s = element.getContextElementExpr();
		if (s.length() > 0)
			contextQuery = compileContext(s, 
				"at Context Element Expression");
		
		s = element.getOutputCheckerExpr();
		if (s.length() > 0)
			outputChecker = compileTyped(s, FlexQueryTypes.INTEGER_CLASS, 
				OUTPUT_CHECKER_CONTEXT);
				
		s = element.getInitExpr();
		if (s.length() > 0)
			initQuery = compileExpression(s, INIT_CONTEXT);
			
		s = element.getFinishExpr();
		if (s.length() > 0)
			finishQuery = compileExpression(s, FINISH_CONTEXT);
	}
	
	public abstract boolean matchesElement(GenContext context, ElementNode ei)
		throws GeneratorException;
	
	public abstract boolean matchesElementWith(GenContext context, 
		ElementNode ei, boolean switched) throws GeneratorException;

	/**
	 * Checks run in order: applicability, enabling condition, context element, then type. The
	 * first failing check returns null, so a context query that yields null ends the match before
	 * any type check.
	 */
	final ElementNode matchElement(GenContext context) throws GeneratorException 
	{
		if (applicable)	
			return null;

		if (condition != null && 
			!context.checkEnabled(condition, element))
			return null;

		ElementNode ei = context.currentElement();
		if (contextQuery != null)
		{
			try
			{
				ei = context.evaluateElement(contextQuery);
			}
			catch (SyreNixException e)
			{
				throw new GeneratorException(e, element, 
					"at Context Element Expression");
			}
			if (ei == null)
				return null;
		}

		// A null value source accepts any node type.
		ElementType targetType = element.getValueSource();
		if (targetType != null)
		{
			try
			{
				if (!ei.matchesType(targetType))
					return null;
			}
			catch (DSMException e)
			{
				throw new GeneratorException(e, element);
			}
		}
		return ei;	
	}
	
	public abstract int computeValue(GenContext context) 
		throws GeneratorException;

	/**
	 * Evaluates in whatever node the caller has entered; passesOutputChecker calls it only after
	 * checking that outputChecker is non-null.
	 */
	final int evaluateIndex(GenContext context) throws GeneratorException 
	{
		try
		{
			return ((Number) 
				context.flexQueryEvaluator.evaluate(outputChecker)).intValue();
		}
		catch (FlexQueryException e)
		{
			throw new GeneratorException(e, 
				element, OUTPUT_CHECKER_CONTEXT);
		}
	}

	/**
	 * True without an output checker, or when it gives a non-negative index for the element.
	 */
	final boolean passesOutputChecker(GenContext gc, ElementNode current) throws GeneratorException
	{
		if (outputChecker == null)
			return true;

		// enterElement reports whether it pushed a scope, so the scope is left only in that case.
		// An index of -1 gives false and 0 gives true.
		boolean pushed = gc.enterElement(current);
		int index = evaluateIndex(gc);
		if (pushed)
			gc.leaveScope();
		return index >= 0;
	}

	/**
	 * The init result is discarded; the query is evaluated only for what it does to the context.
	 */
	protected final void applyInit(GenContext context) throws GeneratorException
	{
		try
		{
			context.evaluateObject(initQuery);
		}
		catch (FlexQueryException e)
		{
			throw new GeneratorException(e, 
				element, INIT_CONTEXT);
		}
	}
		
	protected final void applyFinish(GenContext context) 
		throws GeneratorException
	{
		try
		{
			context.evaluateObject(finishQuery);
		}
		catch (FlexQueryException e)
		{
			throw new GeneratorException(e, 
				element, FINISH_CONTEXT);
		}
	}

	/**
	 * A dirty block recomputes through computeValue; otherwise attributes are rendered and the
	 * action counted. Both return paths leave the scope entered here.
	 */
	protected int evaluateElement(GenContext genContext, ElementNode elementNode) 
			throws GeneratorException
	{
		boolean switched = genContext.enterElement(elementNode);
		BlockProcessor block = genContext.currentBlock;

		int count = 0;
		if (block.dirty)
			count = computeValue(genContext);
		else
		{
			ElementImageBuilder fm = context.outputFiles;
			if (hasAttributes())
			{
				HyperTarget[] nested =
					evaluateAttributes(genContext, false);
				if (nested != null)
				{
					// Level is 0 while the subclass match runs and is reset to 2 afterwards,
					// whether or not it matched.
					genContext.level = 0;
					
					if (matchesElement(genContext, elementNode))
					{
						genContext.level = 2;
						
						// Content is rendered, the action counted, then nested targets rendered,
						// all only when the node matches.
						fm.renderContent(block, nested);
						count = block.countAction(this);
						fm.renderNested(block, nested);
					}
					else
						genContext.level = 2;
				
					// This path returns early, so it leaves the scope itself.
					if (switched)
						genContext.leaveScope();
					return count;
				}
			} 

			// Reached when there are no attributes or evaluateAttributes returned null.
			count = block.countAction(this);
		}

		if (switched)
			genContext.leaveScope();
		return count;	
	}
	
	int getFormatType()
	{
		return element.getFormatType();
	}

	int getLimit()
	{
		return element.getLevel();
	}

	/**
	 * True when any child's content has repeating set; a null element gives false.
	 */
	boolean hasElseBranch(ElementBase elt)
	{
		if (elt == null)
			return false;

		Vector v = elt.getChildList();
		int n = v.size();
		for (int i = 0; i  < n; i++)
		{
			ContentProvider ce =
				(ContentProvider) v.get(i);
			if (ce.getContent().repeating)
				return true;
		}
		return false;
	}
	
	/**
	 * Types 4, 5, 6 and 8 cast parent to AbstractLayoutElement; types 2 and 3 share the iterator
	 * block; any other type returns null.
	 */
	protected BlockProcessor createStep(
		GenContext	genContext,
		int			type,
		BlockProcessor	parent)
	{
		BlockProcessor block = null;

		switch (type)
		{
			case 4:
				if (scope == null)
					scope = new TableLayout(element, context);
				block = genContext.createDocumentBlock(
					(AbstractLayoutElement) parent);
				((ElementProcessor) block).attach(scope);
				break;

			case 2:
			case 3:
				block = genContext.createIteratorBlock(parent);
				block.setContext(element);
				break;

			case 5:
				block = genContext.createOutputBlock(
					(AbstractLayoutElement) parent);
				block.setContext(element);
				break;

			case 6:
				block = genContext.createSectionBlockHandler(
					(AbstractLayoutElement) parent);
				block.setContext(element);
				break;

			case 8:
				block = genContext.createNodeBlock(
					(AbstractLayoutElement) parent);
				block.setContext(element);
				break;
		}

		return block;
	}
	
	protected BlockProcessor createStepFor(
		GenContext		genContext, 
		BlockProcessor	parent)
	{
		return createStep(genContext, getFormatType(), parent);
	}
	
	/**
	 * The typed helpers differ only in the required result type; compileExpression leaves the type
	 * to the template.
	 */
	FlexQuery compileTyped(String expr, Class type, String context) 
		throws GeneratorException
	{
		return this.context.template.createQuery(expr, type, (TemplateLocation) element, context);
	}

	FlexQuery compileExpression(String expr, String context) 
		throws GeneratorException
	{
		return this.context.template.createQueryForTemplate(expr, (TemplateLocation) element, context);
	}

	FlexQuery compileFinish(String expr, String context) 
		throws GeneratorException
	{
		return this.context.template.createQuery(expr, 
			FlexQueryTypes.STRING_CLASS, (TemplateLocation) element, context);
	}

	FlexQuery compileCondition(String expr, String context) 
		throws GeneratorException
	{
		return this.context.template.createQuery(expr, 
			FlexQueryTypes.BOOLEAN_CLASS, (TemplateLocation) element, context);
	}

	FlexQuery compileCheck(String expr, String context) 
		throws GeneratorException
	{
		return this.context.template.createQuery(expr, 
			FlexQueryTypes.BINARY_CLASS, (TemplateLocation) element, context);
	}

	FlexQuery compileContext(String expr, String context) 
		throws GeneratorException
	{
		return this.context.template.createQuery(expr, GOMElement.CLASS, (TemplateLocation) element, context);
	}
}
