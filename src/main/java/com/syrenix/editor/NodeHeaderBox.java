package com.syrenix.editor;

import com.syrenix.ui.SwingUtils;
import com.syrenix.element.BaseElement;
import com.syrenix.element.Constants;
import com.syrenix.element.DelimiterConstants;
import com.syrenix.element.Section;
import com.syrenix.element.PictureElement;
import com.syrenix.element.TemplateElement;
import com.syrenix.util.LengthUnit;
import com.syrenix.util.Messages;
import com.syrenix.model.ValueScope;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;

/** Vertical box that hosts the view of a node and an optional footer. */
class NodeHeaderBox extends Box
{
	/** The split pane obtained from the node. */
	protected SyncSplitPane host;

	/** The node shown by this component. */
	protected DocNode node;

	/** Visual element of this entry. */
	protected RowHeaderPanel view;

	/** Optional footer component for this entry. */
	protected Component footer;

	/** Creates the view for the specified node. */
	NodeHeaderBox(DocNode node)
	{
		super(BoxLayout.Y_AXIS);
		this.node = node;
		// The host is taken once, at construction.
		this.host = node.getSelection();

		view = createView();
		add(view);
		footer = createFooter();
		if (footer != null)
			add(footer);

		// This call runs from the constructor, so an override sees its subclass fields not yet
		// initialized.
		onStateChanged(node.isExpandable());
	}

	@Override
	public Dimension getPreferredSize()
	{
		Dimension size = super.getPreferredSize();
		if (size != null)
			size = new Dimension(getContext().getWindowWidth(), size.height);
		return size;
	}

	private RowHeaderPanel createView()
	{
		return new RowHeaderPanel(this);
	}

	/** Creates optional footer component; none by default. */
	protected Component createFooter()
	{
		return null;
	}

	/** Performs custom actions appropriate for the specified expandability
	 *  state of this row entry. */
	protected void onStateChanged(boolean expandable)
	{
	}

	final RowHeaderPanel getView()
	{
		return view;
	}

	final Component getFooter()
	{
		return footer;
	}

	final SyncSplitPane getHost()
	{
		return host;
	}

	/** Returns the main window of the host. */
	public final MainWindow getContext()
	{
		return host.getViewer();
	}

	final DocNode getNode()
	{
		return node;
	}

	final TemplateElement getElement()
	{
		return node.getModel();
	}

	final NodeContainerView getParentSection()
	{
		DocNode section = node.getParentSection();
		return (section != null) ? ((NodeContainerView) (section.getRenderer())) : null;
	}

	@Override
	public final String toString()
	{
		TemplateElement elm = getElement();
		String typeName = elm.getTypeName().trim();
		// A non-blank type name replaces all other text.
		if (typeName.length() > 0)
		{
			return Messages.format("%1% -- %2%", elm.toString(), Messages.quote(typeName));
		}
		String mainText;
		if (elm.getType() == TemplateElement.CALL_STOCK_SECTION)
		{
			StringBuffer buf = new StringBuffer().append(elm.toString());
			SectionSplitPane.appendExpression(buf, ((PictureElement) elm).getSectionHandler());
			mainText = buf.toString();
		}
		else
			mainText = elm.toString();
		// The element expression is appended only for required BaseElements.
		if (!(elm instanceof BaseElement) || !(((BaseElement) elm).isRequired()))
			return mainText;
		return Messages.format("%1%,  elem={ %2% }", mainText, SwingUtils.toDisplayText(((BaseElement) elm).getContextElementExpr()));
	}

	/** Updates text in the Status Bar to match this Node's current state. */
	void updateLabel()
	{
		SectionSplitPane statusBar = getContext().getStatusBar();
		String statusText = null;
		Icon icon = null;
		int formatLevel = getElement().getLevel();
		TemplateElement elm = getElement();
		// Status priority is propsPending, then mainPending, then disabled.
		if (node.propsPending)
		{
			icon = (elm.isSplittable() ?
				getContext().toolIcons.breakExecutedDisabled :
				getContext().toolIcons.breakExecuted);
			statusText = SwingUtils.toDisplayText(elm.getLabel());
		}
		else if (node.mainPending)
		{
			icon = (elm.isSplittable() ?
				getContext().toolIcons.breakOutputDisabled :
				getContext().toolIcons.breakOutput);
			// Break levels other than 1 and 2 leave statusText null, so the output format text can
			// fill it.
			switch (((Section) elm).getBreakLevel())
			{
			case 1:
				statusText = "Break block when section EXECUTED";
				break;

			case 2:
				statusText = "Break block when section produced OUTPUT";
				break;
			}
		}
		else if (elm.isSplittable())
			statusText = "DISABLED";

		//append output formatting info, if it's a Section:
		if (elm instanceof Section)
		{
			Section sect = (Section) elm;
			int typeCode = sect.getFormatType();
			// Format info is shown only when no status text is set yet and the type is not 1.
			if (statusText == null && typeCode != 1)
			{
				StringBuffer buf = new StringBuffer();
				// typeCode and formatLevel index FORMAT_NAMES, so they must lie within its range.
				buf.append(Constants.FORMAT_NAMES[typeCode]);
				if (typeCode == 6)
					buf.append(", ").append(DelimiterConstants.DELIMITERS[2]);

				// The second name is added only when it differs and is neither 0 nor 8.
				if (formatLevel != typeCode)
				{
					switch (formatLevel)
					{
					case 0:
					case 8:
						break;

					default:
						buf.append(" / ").append(Constants.FORMAT_NAMES[formatLevel]);
						break;
					}
				}
				// Levels 3 and 8 show the setting read for keyValue 8; levels 6 and 17 show the
				// one read for 6.
				switch (formatLevel)
				{
				case 3:
				case 8:
					SectionSplitPane.appendSetting(buf, sect, 8);
					break;

				case 6:
				case 17:
					SectionSplitPane.appendSetting(buf, sect, 6);
					break;
				}
				if (sect.getTypeCode() == 2)
				{
					LengthUnit units = getContext().getLengthUnit();
					String commaStr = ",  ";
					float sizeKb = sect.getFloat(235929601);
					float sizeKa = sect.getFloat(235929602);
					// Zero sizes are omitted from the text.
					if (sizeKb != 0)
						buf.append(commaStr).append("Before:  ").append(units.formatValue(sizeKb));
					if (sizeKa != 0)
						buf.append(commaStr).append("After:  ").append(units.formatValue(sizeKa));
					// When this flag is set, "Block Left" replaces the left and right sizes.
					if (sect.getBoolean(236978179))
					{
						buf.append(commaStr).append("Block Left");
					}
					else
					{
						sizeKb = sect.getFloat(236978177);
						float sizeRight = sect.getFloat(236978178);
						if (sizeKb != 0)
							buf.append(commaStr).append("Left:  ").append(units.formatValue(sizeKb));
						if (sizeRight != 0)
							buf.append(commaStr).append("Right:  ").append(units.formatValue(sizeRight));
					}
				}
				statusText = Messages.format("Output:  %1%", buf.toString());
			}
		}
		// Fallback for elements still without text, including Sections of type 1. Levels 3 and 8
		// require elm to be an ValueScope.
		if (statusText == null && formatLevel != 1)
		{
			StringBuffer buf = new StringBuffer();
			buf.append(Constants.FORMAT_NAMES[formatLevel]);
			switch (formatLevel)
			{
			case 3:
			case 8:
				SectionSplitPane.appendSetting(buf, (ValueScope) elm, 8);
				break;
			}
			statusText = Messages.format("Output:  %1%", buf.toString());
		}
		// Passing this as owner means the texts change only if no owner is set or this node owns
		// the bar.
		statusBar.setLeftText(toString(), this);
		statusBar.setRightText(statusText, icon, this);
	}

	/** Repaints the view when it's visible. */
	void repaintIfVisible()
	{
		if (view.isVisible())
			view.repaint();
	}

	/** Updates the view's labels and repaints it when it's visible. */
	void refreshView()
	{
		view.updateLabels();
		if (view.isVisible())
			view.repaint();
	}

	/** Calculates this node's depth in a hierarchy. Returns 0 for topmost level. */
	final int getNestingDepth()
	{
		NodeContainerView parentNode = getParentSection();
		// An empty parent section counts as the top level.
		return (parentNode == null || parentNode.isEmpty()) ? 0 :
			(1 + parentNode.getNestingDepth());
	}

	/** Updates the indent of the view. */
	void activate()
	{
		view.updateIndent();
	}

	/** Makes state of this visual entry consistent with its underlying template node. */
	void refreshState(boolean contentChanged)
	{
		TemplateElement elm = getElement();
		if (elm instanceof Section)
		{
			Section sect = (Section) elm;
			// The view is rebuilt only for content changes of bindable sections. The type is
			// validated every time.
			if (contentChanged && sect.isBindable())
				refreshView();
			sect.validateType();
		}
		invalidate();
		node.revalidate();
	}

	/** Convenience method that refreshes state and causes repainting of this node. */
	public void refresh()
	{
		refreshState(false);
		repaint();
	}

	/** Refreshes the view if the element is a stock section. */
	void refreshIfSection()
	{
		if (getElement().getType() == TemplateElement.CALL_STOCK_SECTION)
			refreshView();
	}

	/** Refreshes the view if the element is a template call. */
	void refreshIfTemplateCall()
	{
		if (getElement().getType() == TemplateElement.CALL_TEMPLATE)
			refreshView();
	}
}
