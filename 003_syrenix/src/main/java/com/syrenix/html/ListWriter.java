/*
 * Renders a list as UL or OL, with CSS classes taken from the container's StylesheetWriter. attach
 * must run first to bind htmlContainer and styleBuilder. begin then writes the opening tags and
 * records the matching closing tags in closingTag, and end writes them once. beginItem and endItem
 * wrap each item in LI, plus a DIV carrying divId when begin obtained one.
 */
package com.syrenix.html;

import com.syrenix.section.DelimiterNames;
import com.syrenix.section.ElementFlags;
import com.syrenix.expression.LayoutNode;
import com.syrenix.expression.ConditionStep;
import com.syrenix.expression.GeneratorContext;
import com.syrenix.util.ArrayUtil;

public final class ListWriter extends ConditionStep
{
	private LayoutMetrics htmlContainer;
	private StylesheetWriter styleBuilder;
	private String divId;
	private StringBuffer closingTag;

	public ListWriter( HtmlGenerator settings )
	{super(settings);}

	@Override
	protected void attach( GeneratorContext context, LayoutNode style )
	{
		super.attach(context, style);
		htmlContainer = (LayoutMetrics)this.style;
		styleBuilder = htmlContainer.styles;
		// A null closingTag makes an end without a prior begin write nothing.
		closingTag = null;
	}

	@Override
	public void begin()
	{
		StringBuffer in = new StringBuffer(), css = new StringBuffer();
		closingTag = new StringBuffer();
		
		htmlContainer.appendStyle(in);

		// list type: 0 - bulleted, 1 - numbered
		switch ( getIntAt(150994945) ) {
			case 0: {
				in.append("<UL");
				if ( hasDefault(152043521) ) {
					// The bullet's index in BULLET_NAMES picks the CSS value at the same index in
					// LIST_BULLETS. An unknown value gives -1 and no list-style-type.
					int j = ArrayUtil.indexOf(DelimiterNames.BULLET_NAMES, getIntAt(152043521));
					if ( j >= 0 ) {
						css.append("list-style-type: ").append(HtmlConstants.LIST_BULLETS[j]);
						css.append("; ");
					}
				}
				closingTag.append("</UL>");
			} break;
			case 1: {
				in.append("<OL");
				if ( hasDefault(152043521) ) {
					int j = ArrayUtil.indexOf(DelimiterNames.NUMBERING_NAMES, getIntAt(152043521));
					if ( j >= 0 ) {
						css.append("list-style-type: ").append(HtmlConstants.LIST_NUMBERINGS[j]);
						css.append("; ");
					}
				}
				closingTag.append("</OL>");
			} break;
		}

		spacing.begin(this, ElementFlags.LIST_FLAG);
		spacing.setDepth(1);

		HtmlGenerator.appendMarginTop(css, spacing.top);
		HtmlGenerator.appendMarginBottom(css, spacing.bottom);        

		// The margins now live in the list's own CSS, so they are zeroed and not applied a second
		// time through spacing.
		spacing.top = 0;
		spacing.bottom = 0;		

		htmlContainer.forContainer(this).appendTo(css);

		divId = htmlContainer.idFor(this);

		// drop the trailing "; "
		int length = css.length();
		if ( length > 0 )
			HtmlGenerator.appendClassAttribute(in, styleBuilder.cacheList(css.substring(0, length-2)));

		in.append('>');

		HorizontalRuleBox owner = (HorizontalRuleBox)parent;
		owner.flushIndent(context);
		owner.applyLayout(spacing);

		// The wrapper DIV is written before the list tag and its close is appended after </UL> or
		// </OL>, so the tags nest correctly.
		if ( !spacing.isEmpty() ) {
			context.writeRaw(HtmlGenerator.openDivTag(styleBuilder.cssFor(spacing)));
			closingTag.append("</DIV>");
		}
		context.writeRaw( in.toString() );
	}

	@Override
	public void end()
	{
		if ( closingTag != null ) {
			context.writeRaw( closingTag.toString() );
			// Nulled so that a repeated end writes nothing and raises blockDepth only once per
			// begin.
			closingTag = null;

			HorizontalRuleBox owner = (HorizontalRuleBox)parent;
			htmlContainer.release(owner);

			++(owner.blockDepth);            
		}
	}

	@Override
	public void beginItem()
	{
		StringBuffer in = new StringBuffer();
		in.append("<LI");

		float top = getFloatAt(168820737);
		float bottom = getFloatAt(168820738);

		// Only positive margins produce a class. With both at zero or below, the LI has no class
		// attribute.
		if ( top > 0 || bottom > 0 ) {
			StringBuffer css = new StringBuffer();
			if ( top > 0 )
				HtmlGenerator.appendMarginTop(css, ArrayUtil.round(top,1));

			if ( bottom > 0 )
				HtmlGenerator.appendMarginBottom(css, ArrayUtil.round(bottom,1));

			HtmlGenerator.appendClassAttribute(in, styleBuilder.cacheListItem(css.substring(0, css.length()-2)));
		}

		in.append('>');
		if ( divId != null ) in.append(HtmlGenerator.openDivTag(divId));

		context.writeString( in.toString() );
	}

	@Override
	public void endItem()
	{
		if ( divId != null )
			context.writeString("</DIV>");

		context.writeRaw("</LI>");
	}

}
