/*
 * Renders a block's content by matching section and clause expressions against the current model
 * element, evaluating those that match and OR-ing their output flags into a per-block result.
 * Separators between produced items are kept as a chained ListNumbering in pendingRun. A caller
 * installs one before evaluating a later item, that item's rendering writes it through renderRun,
 * and an unconsumed factory separator is dropped on exit. Text reaches subclasses through
 * addTextInternal unless a deferred capture has installed config.bufferWriter, in which case text,
 * page breaks and regions go to that writer. On the normal path each enterScope here is paired
 * with a leaveScope, and session.level is lowered to 0 while a clause is only being tested.
 */
package com.syrenix.generator.element;

import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.api.generator.LinkCollector;
import com.syrenix.api.generator.OutputRenderer;
import com.syrenix.html2.AsyncHtmlWriter;
import com.syrenix.html2.HtmlTagHandler;
import com.syrenix.html2.HtmlTextHandler;
import com.syrenix.element.BorderFormat;
import com.syrenix.element.ContainerElement;
import com.syrenix.element.DelimiterControl;
import com.syrenix.element.ListNumbering;
import com.syrenix.element.ParamSettings;
import com.syrenix.element.Size;
import com.syrenix.element.BaseElement;
import com.syrenix.util.Messages;
import com.syrenix.model.ValueScope;

import java.awt.Shape;

public abstract class AbstractBlockRenderer 
	extends BlockProcessor implements OutputRenderer
{
	/**
	 * Separator chain waiting to be written before the next produced item; null when none is
	 * pending.
	 */
	private ListNumbering pendingRun = null;
	/**
	 * currentList and currentListKey record the container and section depth whose section last
	 * produced output. A later matching section of the same container at the same depth then gets
	 * the container's separator.
	 */
	private ContainerElement currentList = null;
	private int currentListKey;
	/**
	 * OR of every result produced since onBegin; renderClause uses it so a pending separator is
	 * written once anything has been output in this block.
	 */
	private int renderFlags;

	/**
	 * Offset in screen pixels for the parent layout element; a positive value is applied and
	 * cleared by onEnd before the next direct output.
	 */
	private int savedStyle;

	protected TemplateElement templateElement;	
	
	/**
	 * Selects the pool that release returns this renderer to, and in text output it makes
	 * startDeferred pick a capture handler.
	 */
	protected boolean deferred = false;
	
	/**
	 * Copied from definition.inlineText on attach; in addText it sets flag 4 when property
	 * 39845890 is not visible in the chain.
	 */
	private boolean inlineMode;	
	
	public AbstractBlockRenderer(BaseOutputFormat config)
	{
		super(config);
	}	
		
	/**
	 * Attaches this object to a context.
	 * 
	 * @param session the session context
	 * @param parent the parent block to this block
	 */
	protected void attach(GenContext session,BlockProcessor parent)
	{
		super.attach(session,parent);
				
		// Per-use state is reset here because renderers are pooled and reused through release.
		dirty = false;
		flagged = true;
		
		pendingRun = null;
		currentList = null;

		savedStyle = 0;
		
		inlineMode = definition.inlineText;
	}

	protected void release()
	{
		// Returns the renderer to one of two pools on the definition; attach must run again before
		// it is reused.
		if(deferred)
			definition.lineStack.put(this);		
		else		
			definition.elementStack.put(this);		
	}

	/**
	 * @return the kind of this renderer
	 */
	public final int getBlockKind()
	{
		return 8;
	}

	final void reset()
	{
		// Only an outstanding separator is affected, and wrapFormat is called on the head of its
		// chain.
		if(pendingRun != null)
			pendingRun.wrapFormat();
	}

	/**
	 * Evaluates the container's sections in order and returns the OR of their non-zero results; a
	 * null or splittable container yields 0 without touching the session. A section that produced
	 * output stops the loop when its status is non-zero, and one that produced nothing stops it
	 * only when its status is 1.
	 */
	final int accumulateFlags(ContainerElement container)
		throws GeneratorException
	{
		if(container != null && !container.isSplittable())
		{
			int result = 0;
		
			session.enterScope();		
			session.setBlock(this);		
		
			ExecutionSectionBlock block = session.pushSectionBlock();
		
			// save section depth early
			int currentDepth = session.stockSectionDepth;
		
			Object[] objs = container.getChildList().toArray();
			int count = container.childCount();

			ListNumbering factoryNumbering = null;
			
			for(int i=0;i<count;i++)
			{
				// test if a node was stopped
				engine.throwPendingErrors();
			
				OutputNotifier section = (OutputNotifier)((ContentProvider)(ParamSettings)objs[i]).getContent();
				
				ElementNode node;

				if((node = section.matchElement(session)) == null)
					continue;
					
				// When this block's previous output came from this same container at this depth,
				// the container's mapper becomes the separator written before this section's
				// output. For example, after section 1 outputs, section 2 starts with the mapper
				// pending.
				if(pendingRun == null && currentList == container 
					&& currentListKey == currentDepth)
				{
					if(factoryNumbering == null)
						factoryNumbering = container.getMapper();
					
					pendingRun = factoryNumbering;
				}
				
				int res = section.evaluateElement(session,node);				
					
				block.executedSections++;
				
				// Only producing sections update the remembered container, count as output and run
				// their filter.
				if(res != 0)
				{
					currentList = container;
					currentListKey = currentDepth;

					result |= res;
					renderFlags |= res;
										
					block.outputSections++;
					
					if(section.filter != null)
						section.applyFilter(session);

					if(section.status != 0)
						break;
				}
				else if(section.status == 1)
				{
					break;
				}
			}
		
			// The mapper was not consumed by any output, so it is discarded rather than carried
			// into the next item.
			if(pendingRun == factoryNumbering)
				pendingRun = null;
			
			session.leaveScope();
			
			// Errors raised while the scope was open are rethrown only after it has been left.
			engine.throwPendingErrors();
			
			return result;
		}
		
		return 0;
	}

	/**
	 * Returns true at the first clause child (kind 6) that matches in the session and is accepted
	 * by matchesClause; children of other kinds are skipped.
	 */
	final boolean matchAll(SortElement sort) throws GeneratorException
	{
		Object[] objs = sort.getItems().toArray();
		int count = sort.getItemCount();

		for(int i=0;i<count;i++)
		{
			BaseElement child = (BaseElement)objs[i];
			ElementNode node;
			
			if(child.getKind() == 6 && 
				(node = ((ContentProvider)child).getContent().matchElement(session)) != null)
			{
				if(matchesClause((LeafNode)child,node))
					return true;
			}
		}
		
		return false;
	}

	/**
	 * status acts as a one-shot token. Non-repeating clauses are tried only while it is still set,
	 * and the first successful clause clears it.
	 */
	final boolean matchAllFlagged(SortElement sort,boolean status) 
		throws GeneratorException
	{
		boolean result = false;
		Object[] objs = sort.getItems().toArray();
		int count = sort.getItemCount();

		int last = count;

		// find the index of the last repeating clause
		while(--last >= 0)
		{
			BaseElement child = (BaseElement)objs[last];
			
			if(child.getKind() == 6
				&& ((ContentProvider)child).getContent().repeating)
			{
				break;
			}
		}
		
		int i = 0;
		
		// Up to and including the last repeating clause, each repeating clause is evaluated with
		// the current status, and a non-repeating one is tested at level 0 only while status is
		// set. With [A, B repeating, C] and status true, a success of A makes B run with status
		// false and leaves C untried.
		while(i <= last)
		{
			BaseElement child = (BaseElement)objs[i];
			
			if(child.getKind() == 6)
			{
				AbstractElementExpression query = ((ContentProvider)child).getContent();
				ElementNode node;
				
				if((node = query.matchElement(session)) != null)
				{
					boolean valid;
					
					if(query.repeating)
						valid = evaluateClauses((LeafNode)child,node,status);
					else
					if(status)
					{						
						session.level = 0;
						valid = matchesClause((LeafNode)child,node);
						session.level = 1;
					}
					else
						valid = false;
						
					if(valid)
					{
						result = true;
						status = false;
					}
				}
			}
		
			++i;
		}
		
		// remaining clauses are tried while status is still set
		if(status && i < count)
		{
			// If no clause is repeating, last is -1 and every clause is tried here in order until
			// the first one that matches.
			session.level = 0;
			
			while(i<count)
			{
				BaseElement child = (BaseElement)objs[i];
				ElementNode node;
				
				++i;
				
				if(child.getKind() == 6
					&& (node = ((ContentProvider)child).getContent().matchElement(session)) != null
						&& matchesClause((LeafNode)child,node))
				{
					result = true;
					break;
				}
			}
			
			session.level = 1;
		}
		
		return result;
	}

	/**
	 * Renders every matching clause and returns the OR of their results. Once a clause has
	 * produced output and no separator is pending, the sort's sorter is installed as the separator
	 * for the next matching clause.
	 */
	final int countMatches(SortElement sort) throws GeneratorException
	{
		int result = 0;
		ListNumbering factoryNumbering = null;

		Object[] objs = sort.getItems().toArray();
		int count = sort.getItemCount();

		for(int i=0;i<count;i++)
		{
			BaseElement child = (BaseElement)objs[i];
			ElementNode node;

			if(child.getKind() == 6 
				&& (node = ((ContentProvider)child).getContent().matchElement(session)) != null)
			{
				if(pendingRun == null && result != 0)
				{
					if(factoryNumbering == null)
						factoryNumbering = sort.getSorter();
						
					pendingRun = factoryNumbering;
				}
				
				result |= renderClause((LeafNode)child,node);

				renderFlags |= result;
			}			
		}
		
		// reset pending run on exit
		if(pendingRun == factoryNumbering)
			pendingRun = null;
		
		return result;
	}

	/**
	 * Opens a scope on selection with leafElement's format context and returns true at the first
	 * control whose expression matches and accepts its member. Each control gets its own nested
	 * scope so its context does not carry over to the next.
	 */
	final boolean matchesClause(LeafNode leafElement,ElementNode selection)
		throws GeneratorException
	{
		boolean result = false;
		
		session.enterScope();		
		session.switchElement(selection,true);		
		session.setBlock(this);

		setContext(leafElement);
		
		Object[] objs = leafElement.getControls().toArray();
		int count = leafElement.getControls().size();

		for(int j=0;j<count;j++)
		{
			AbstractElementExpression query = ((ContentProvider)objs[j]).getContent();
			ElementNode member;
			
			if((member = query.matchElement(session)) != null)
			{
				session.enterScope();
				
				setContext(query.element);		
				
				if(query.matchesElement(session,member))
				{
					result = true;					
					session.leaveScope();
					break;
				}
				
				session.leaveScope();
			}				
		}
		
		session.leaveScope();
		
		return result;
		
	}

	/**
	 * Applies the same status protocol as matchAllFlagged to the controls of one clause, inside
	 * the scope of selection. A clause with attributes forces status true, and its attributes are
	 * evaluated only when some control succeeded.
	 */
	final boolean evaluateClauses(LeafNode leafElement,ElementNode selection,
								  boolean status) throws GeneratorException
	{
		AbstractElementExpression query = leafElement.getContent();
		
		if(query.hasAttributes())
			status = true;
		
		Object[] objs = leafElement.getControls().toArray();
		int count = leafElement.getControls().size();
		
		boolean result = false;
		// switched records whether enterElement changed the element; only then is the extra
		// leaveScope at the end issued.
		boolean switched = session.enterElement(selection);

		session.enterScope();
		
		session.setBlock(this);
		setContext(leafElement);

		// index of the last repeating clause
		int matching = count;
		
		// Unlike matchAllFlagged, control kinds are not checked here; every control's content is
		// inspected for the repeating flag.
		while(--matching >= 0
			&& !((ContentProvider)objs[matching]).getContent().repeating);
		
		int j = 0;
		
		while(j <= matching)
		{
			AbstractElementExpression clause = ((ContentProvider)objs[j++]).getContent();
			ElementNode member;
						
			if((member = clause.matchElement(session)) != null)
			{
				session.enterScope();			

				setContext(clause.element);

				boolean valid;

				if(clause.repeating)
					valid = clause.matchesElementWith(session,member,status);
				else
				if(status) // single pass
				{
					session.level = 0;	
					valid = clause.matchesElement(session,member);
					session.level = 1;					
				}
				else
					valid = false;
									
				if(valid)
				{
					result = true;
					status = false;
				}

				session.leaveScope();
			}
		}
		
		if(status && j<count)
		{
			session.level = 0;
			
			while(j<count)
			{
				AbstractElementExpression clause = ((ContentProvider)objs[j++]).getContent();
				ElementNode member;
				
				if((member = clause.matchElement(session)) != null)
				{
					session.enterScope();
					
					setContext(clause.element);
					
					if(clause.matchesElement(session,member))
					{
						result = true;					
						session.leaveScope();
						break;
					}
					
					session.leaveScope();
				}				
			}

			
			session.level = 1;					
		}
				
		session.leaveScope();

		// Attributes are evaluated after the control scope is closed but while the switched
		// element, if any, is still entered.
		if(result && query.hasAttributes())
			query.evaluateAttributes(session,false);
		
		if(switched)
			session.leaveScope();		
	
		return result;
		
	}

	/**
	 * Renders the controls of one clause for selection and returns the OR of their results. Kind
	 * 12 controls only build the pending separator, and matched kinds 14 and 15 are evaluated
	 * directly. Other controls are first tested at level 0 and, when accepted, get the pending or
	 * factory separator written before their own output.
	 */
	final int renderClause(LeafNode leafElement,ElementNode selection)
		throws GeneratorException
	{
		int result = 0;
		
		session.enterScope();		
		session.switchElement(selection,true);				
		session.setBlock(this);

		setContext(leafElement);
		
		HyperTarget[] targets = leafElement.selectResults(session);

		// Result targets bracket the clause: renderContent runs before the controls and
		// renderNested after them.
		if(targets != null)
			config.renderContent(this,targets);
				
		// Deferred capture is attempted only when the output is not dirty, and finishDeferred runs
		// only if the capture started here.
		boolean deferredStarted = !dirty && startDeferred(leafElement.getContent());
		
		ListNumbering factoryNumbering = null;
		boolean processed = false;
		
		Object[] children = leafElement.getControls().toArray();
		int count = leafElement.getControls().size();
			
		for(int j=0;j<count;j++)
		{
			BorderFormat leaf = (BorderFormat)children[j];
			AbstractElementExpression query = ((ContentProvider)leaf).getContent();
			ElementNode node;

			switch(leaf.getKind())
			{
				case 12:
				{
					if((node = query.matchElement(session)) != null)
					{
						// Matched kind 12 controls with no other kind between them append to one
						// chain. A fresh chain replaces the pending one only when nothing is
						// pending or the new numbering is enabled.
						if(processed)
							pendingRun.append(((DelimiterControl)leaf).createNumbering());							
						else
						{
							ListNumbering numbering = ((DelimiterControl)leaf).createNumbering();
							
							if(pendingRun == null || numbering.enabled)
								pendingRun = numbering;
						}
						
						processed = true;
					}
					
					break;
				}
				case 14:
				case 15:
				{
					if((node = query.matchElement(session)) != null)
					{
						// The factory separator is installed but not written here; it stays
						// pending for the evaluation that follows.
						if(pendingRun == null && result != 0)
						{
							if(factoryNumbering == null)
								factoryNumbering = leafElement.getFactory();
							
							pendingRun = factoryNumbering;
						}
					
						session.enterScope();		
						
						setContext(query.element);
					
						result |= query.evaluateElement(session,node);					
	
						renderFlags |= result;
						
						session.leaveScope();
					}
					
					processed = false;
					break;
				}
				default:			
				{
					if((node = query.matchElement(session)) != null)
					{
						session.enterScope();		
						
						setContext(query.element);

						// Level is 0 while the control is only tested and 2 afterwards, whether or
						// not the control was accepted.
						session.level = 0;					
						
						if(query.matchesElement(session,node))
						{
							session.level = 2;

							if(pendingRun != null)
							{
								// A pending separator is written only if something has already
								// been output or it is marked visible, and it is dropped in both
								// cases.
								if((renderFlags | result) != 0 
									|| pendingRun.visible) // only render if visible
								{
									result |= renderRun(pendingRun);
								}
								
								pendingRun = null;
							}
							else
							if(result != 0)
							{
								if(factoryNumbering == null)
									factoryNumbering = leafElement.getFactory();
								
								result |= renderRun(factoryNumbering);	// single separator
							}
	
							setContext(query.element);
	
							result |= query.evaluateElement(session,node);
							
							renderFlags |= result;
						}
						else
							session.level = 2;					
						
						session.leaveScope();
					}
	
					processed = false;
					break;
				}
			}
		}
		
		// An unconsumed factory separator is cleared, while a chain built from kind 12 controls
		// survives for the caller.
		if(pendingRun == factoryNumbering)
		{
			pendingRun = null;
		}
		
		if(deferredStarted)
			finishDeferred();	
		
		if(targets != null)
			config.renderNested(this,targets);
		
		session.leaveScope();		
		
		return result;
	}
	
	/**
	 * Writes each numbering of the chain and returns non-zero if anything was produced. For dirty
	 * output, prefixes go straight to the session, type 5 also flushes it, and the result is 1.
	 * Otherwise nothing is written when the head's type is 0, and each element is added as text
	 * under its own format context.
	 */
	final int renderRun(ListNumbering numbering)
	{
		int result = 0;

		if(dirty)
		{
			do
			{
				if(numbering.type == 5)
				{
					if(numbering.prefix.length() > 0)
						session.writeString(numbering.prefix);
					
					session.flushOutput();
				}
				else
					session.writeString(numbering.prefix);
			}
			while((numbering = numbering.next) != null);
			
			result = 1;
		}
		else
		if(numbering.type != 0)
		{
			// The block's context is saved and put back after the loop, because each element
			// replaces it.
			ValueScope formatContext = context;

			do
			{
				// each run carries its own format context
				context = numbering.format;

				switch(numbering.type)
				{
					// Types 1 and 2 add the prefix with flag 4, and types 3 and 4 with flags 6 (4
					// and 2). Type 5 adds a non-empty prefix and then a page break, and any other
					// type writes nothing.
					case 1:
						{
							result |= addTextWithFlags(numbering.prefix,4);
							break;
						}
					case 2:
						{
							if(numbering.prefix.length() > 0)
								result |= addTextWithFlags(numbering.prefix,4);
							break;
						}
					case 3:		
						{
							result |= addTextWithFlags(numbering.prefix,6);
							break;
						}				
					case 4:
						{
							result |= addTextWithFlags(numbering.prefix,6);
							break;
						}
					case 5:		
						{
							if(numbering.prefix.length() > 0)
								result |= addTextWithFlags(numbering.prefix,4);

							result |= addPageBreak();
													
							break;			
						}
					default:
					{
						break;						
					}
				}
			}
			while((numbering = numbering.next) != null);
			
			context = formatContext;
		}
		
		return result;
	}
	
	final void setPendingRun(ListNumbering numbering)
	{
		pendingRun = numbering;	
	}
	
	final boolean hasPendingRun()
	{
		return pendingRun != null;
	}
	
	/**
	 * Writes and clears the pending separator; returns 0 when none is pending.
	 */
	final int flushPendingRun()
	{
		int result = 0;

		if(pendingRun != null)
		{
			result = renderRun(pendingRun);
			pendingRun = null;
		}
		
		return result;
	}
	
	/**
	 * templateElement and the format context are replaced only for the duration of doRender, and both are
	 * restored afterwards.
	 */
	public int render(TemplateElement templateElement) 
		throws GeneratorException, DSMException
	{
		this.templateElement = templateElement;
		
		ValueScope currentContext = getContext();
		setContext(templateElement);
		
		int result = doRender();		
		
		this.templateElement = null;
		setContext(currentContext);
		
		return result;
	}		
	
	/**
	 * The copy is scaled by the percentage read from property 185597953, e.g. 150 gives a factor
	 * of 1.5. The int is cast to float before dividing, so 50 yields 0.5 rather than 0. Width and
	 * height limits apply only when their properties are visible in the chain, and baseStyle, when
	 * given, bounds the result by two percentages.
	 */
	protected Size createStyle(Size style,Size baseStyle)
	{		
		Size scaledStyle = new Size(style);
		
		// zoom is given in percent
		scaledStyle.scale((float)getInt(185597953) / 100);

		if(isVisibleInChain(185663489))
			scaledStyle.limitWidth(getInt(185663489));

		if(isVisibleInChain(185663490))
			scaledStyle.limitHeight(getInt(185663490));
		
		if(baseStyle != null)
			scaledStyle.limitToPercent(baseStyle,getInt(185729025),
										getInt(185729026));
		
		return scaledStyle;		
	}			

	protected void endRender() throws DSMException
	{
		// renderShape is called for each image map area; its first failure is thrown afterwards.
		final Exception[] failure = new Exception[1];
		// Once a failure is recorded, later areas are still visited, but renderShape is no longer
		// called for them.
		session.currentElement().visitAreas(new LinkCollector()
		{
			public void addLink(Shape shape, DSMElement selection)
			{
				if(failure[0] == null)
					try { renderShape(shape,selection); }
					catch(Exception e) { failure[0] = e; }
			}
		});
		// Cleared before any rethrow, so the image map element does not outlive this render.
		session.imageMapElement = null;
		if(failure[0] != null)
			throw new DSMException(failure[0]);
	}		

	/**
	 * Exposes the area's element as session.imageMapElement and passes the template's children to
	 * renderRegions; nothing is rendered when getChildren returns null. templateElement must be
	 * set, as it is during render.
	 */
	public void renderShape(Shape shape,DSMElement selection) throws Exception
	{
		session.imageMapElement = ElementNode.create(session.getDsmContext(),selection);

		Hyperlink[] members;
		
		if((members = templateElement.getChildren(session)) != null)
			renderRegions(shape,members);
	}
	
	protected abstract int doRender() throws GeneratorException, DSMException;
	
	protected void renderRegions(Shape shape,Hyperlink[] members)
	{
		// does nothing by default
	}
	
	public final int getSavedStyle()
	{
		return savedStyle;
	}
	
	public final void setSavedStyle(int style)
	{		
		savedStyle = style;
	}	
	
	public void onBegin() 
	{
		renderFlags = 0;
	}
	
	public void onEnd()
	{
		// A positive saved offset is converted from screen pixels and applied to the parent once,
		// then cleared so it is not applied again.
		if(savedStyle > 0)
		{
			((AbstractLayoutElement)parentBlock).setOffset(lengthUnit.fromScreenPixels(savedStyle));
			savedStyle = 0;
		}
	}
	
	/**
	 * Applies the saved offset, closes and reopens the parent layout element, and clears
	 * renderFlags through onBegin. Callers use it before direct output when savedStyle is
	 * positive.
	 */
	private void restoreAll()
	{
		// restore style attributes
		onEnd();		

		((AbstractLayoutElement)parentBlock).close();
		((AbstractLayoutElement)parentBlock).open();
		
		// reset render attributes
		onBegin();			
	}
	
	/**
	 * Builds the flag word for the text and sends it to the capture buffer when one is active,
	 * otherwise to addTextInternal. Bit 4 comes from inline mode or property 39845890, bit 1 marks
	 * unbuffered output and bit 2 comes from property 39845889. Empty text returns 0 without side
	 * effects.
	 */
	final int addText(String text)
	{
		if(text.length() == 0)
			return 0;		
			
		int result = 0;
		
		if((inlineMode && !isVisibleInChain(39845890)) || getBoolean(39845890))
			result |= 4;
		
		// check if buffering should be used
		if(config.buffered)
		{				
			// While buffered, text is escaped with Messages.appendEscaped unless property 85983233
			// is set.
			if(!getBoolean(85983233))
			{
				StringBuffer buffer = new StringBuffer();
				
				text = Messages.appendEscaped(buffer,text,true).toString();
			}
			
			// Buffered output with no handler falls through to direct output, without bit 1.
			if(config.hasBuffer)
				return config.bufferWriter.addText(text,result);
		}
		else
			result |= 1;
		
		// A pending offset is applied before the text is written directly.
		if(savedStyle > 0)
			restoreAll();
		
		if(getBoolean(39845889))
			result |= 2;
				
		return addTextInternal(text,result);
	}
	
	/**
	 * Works like addText but starts from the caller's flags and adds bits 4 and 2 only when they
	 * are absent. renderRun passes 6, which skips both property checks.
	 */
	final int addTextWithFlags(String text,int result)
	{
		if(text.length() == 0)
			return 0;

		if((result & 4) == 0 
			&& ((inlineMode && !isVisibleInChain(39845890))
				|| getBoolean(39845890)))
		{
			result |= 4;
		}
		
		// check if buffering should be used
		if(config.buffered)
		{				
			if(!getBoolean(85983233))
			{
				StringBuffer buffer = new StringBuffer();
				
				text = Messages.appendEscaped(buffer,text,true).toString();
			}
			
			if(config.hasBuffer)
				return config.bufferWriter.addText(text,result);
		}
		else
			result |= 1;
		
		if(savedStyle > 0)
			restoreAll();
		
		if((result & 2) == 0
				&& getBoolean(39845889))
			result |= 2;
				
		return addTextInternal(text,result);
	}
	

	/**
	 * Sent to the capture buffer when present; otherwise the saved offset is applied and the
	 * subclass's addTextFlags produces the result.
	 */
	final int addPageBreak()
	{
		int result;
		
		if(config.hasBuffer)
		{
			result = (result = config.bufferWriter.addPageBreak());
		}
		else
		{
			if(savedStyle > 0)
				restoreAll();		
			
			result = addTextFlags();
		}
		
		return result;
	}	
	
	/**
	 * Routes regions the same way as text: to the buffer when capturing, else to applyRegions
	 * after restoring style. It leaves isRendering false, whereas setRegionsAndFlag leaves it
	 * true.
	 */
	final void setRegions(Hyperlink[] targets,boolean renderFlag)
	{
		if(config.hasBuffer)
		{
			config.bufferWriter.setRegions(targets,renderFlag);
		}
		else
		{
			if(savedStyle > 0)
				restoreAll();
			
			applyRegions(targets,renderFlag);
		}
		
		flagged = false;
	}
	
	final void setRegionsAndFlag(Hyperlink[] targets)
	{
		if(config.hasBuffer)
		{
			config.bufferWriter.setRegionsAndFlag(targets);
		}
		else
		{
			if(savedStyle > 0)
				restoreAll();
			
			applyRegionsOnly(targets);
		}
		
		flagged = true;
	}	
	
	public final boolean isRendering()
	{
		return flagged;
	}

	/**
	 * Copies plain text between markup segments unchanged and hands each segment located by
	 * findMarkupStart and findMarkupEnd to config.appendMarkup. For plain P, markup M and plain Q,
	 * the result is P, then the appended form of M, then Q. A segment without an end sends the
	 * rest of the text to appendMarkup and returns at once, and text with no markup is returned as
	 * given.
	 */
	protected final String escapeText(String text)
	{
		int index = 0, offset = 0;

		int matchStart = Messages.findMarkupStart(text,index);

		if(matchStart >= 0)
		{
			StringBuffer buffer = new StringBuffer();
			int matchEnd;

			do
			{
				buffer.append(text.substring(offset,matchStart));
				
				if((matchEnd = Messages.findMarkupEnd(text,matchStart)) < 0)
				{
					config.appendMarkup(buffer,text.substring(matchStart));
					return buffer.toString();
				}
				else
				{
					config.appendMarkup(buffer,text.substring(matchStart,matchEnd));
					// Scanning resumes at the end of the segment just handled.
					offset = matchStart = matchEnd;
				}
			}
			while((matchStart = Messages.findMarkupStart(text,offset)) >= 0);
			
			if(offset < text.length())
				buffer.append(text.substring(offset));
			
			return buffer.toString();
		}
		
		return text;
	}

	/**
	 * Runs computeValue inside a deferred capture when startDeferred accepts the expression, and
	 * finishes that capture afterwards on the normal path.
	 */
	final int countAction(AbstractElementExpression query)
		throws GeneratorException
	{
		int result;
		
		if(startDeferred(query))
		{
			result = query.computeValue(session);
			finishDeferred();
		}
		else
			result = query.computeValue(session);
		
		return result;
	}
	
	/**
	 * Starts capturing output when embedded HTML rendering is on, no capture is active and the
	 * expression's element has property 85983233 set. config.buffered becomes true even when no
	 * handler is chosen, which happens only for text output without filterOutput, cdata or
	 * deferred. An existing config.bufferWriter is reused before a new HtmlTextHandler or
	 * HtmlTagHandler is created.
	 */
	private boolean startDeferred(AbstractElementExpression expr)
		throws GeneratorException
	{
		if(!config.buffered && definition.renderEmbeddedHtml
			&& expr.element.getBoolean(85983233))
		{
			boolean cdata = expr.element.getBoolean(85983234);
			AsyncHtmlWriter handler = null;
			
			if(definition.textOutput) 
			{
				if((definition.filterOutput || cdata || deferred)
					&& (handler = config.bufferWriter) == null)
				{
					handler = new HtmlTextHandler(definition.preformatted);
				}
			}
			else
			if((handler = config.bufferWriter) == null)
				handler = new HtmlTagHandler();				
			
			if(handler != null)
			{
				// A pending separator is written before the handler starts, and only if the
				// expression accepts the current element, so it reaches normal output rather than
				// the capture.
				if(hasPendingRun())
				{
					session.level = 0;

					if(expr.matchesElement(session,session.currentElement()))
					{
						session.level = 2;
						flushPendingRun();
					}
					else
						session.level = 2;					
				}

				handler.start(this,cdata);
				config.bufferWriter = handler;				
				config.hasBuffer = true;
			}
			
			config.buffered = true;

			// The hook receives true unless the capture is CDATA.
			onDeferredChange(!cdata);

			return true;
		}
		else
			return false;
	}
	
	protected void onDeferredChange(boolean fTag) {}
	
	/**
	 * Finishes the active handler and ends buffering. config.bufferWriter keeps the handler, so
	 * the next startDeferred reuses it.
	 */
	private void finishDeferred()
	{
		if(config.hasBuffer)
		{
			config.bufferWriter.finish();
			config.hasBuffer = false;
		}
		
		config.buffered = false;
		onFinishDeferred();
	}
	
	protected void onFinishDeferred() {}
	
	public void onText(String text, boolean escapable)
	{
		// do nothing
	}
	
	public abstract int addTextInternal(String text,int isText);

	public abstract int addTextFlags();

	public void applyRegions(Hyperlink[] targets,boolean render)
	{
		// not reachable when buffered. Otherwise, does nothing
	}
	
	public void applyRegionsOnly(Hyperlink[] targets)
	{
		// not reachable when buffered. Otherwise, does nothing
	}
}
