package com.syrenix.editor;

import com.syrenix.ui.SwingUtils;
import com.syrenix.element.AltFormulaElement;
import com.syrenix.element.StockSectionSelector;
import com.syrenix.util.Messages;
import com.syrenix.model.ValueScope;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/** Split pane showing two text labels side by side. While an owner is set,
 *  only that owner may change the texts. */
public class SectionSplitPane extends JSplitPane
{
	// font, color and border defaults:
	Font labelFont = new Font("SansSerif", Font.BOLD, 11);
	/**
	 * Label defaults shared by both labels.
	 */
	Color labelColor = new Color(0x6650A0);

	private JLabel leftLabel, rightLabel;

    /** The object that is allowed to change the texts; <i>null</i> if anyone may. */
	private Object owner = null;

	SectionSplitPane()
	{
		super(HORIZONTAL_SPLIT);
		setBorder(BorderFactory.createEmptyBorder(0, 0, 1, 0));
		// The cast requires a split pane UI based on BasicSplitPaneUI; otherwise it throws
		// ClassCastException.
		BasicSplitPaneUI ui = (BasicSplitPaneUI) getUI();
		ui.getDivider().setBorder(null);
		setContinuousLayout(true);
		setDividerSize(3);
		// The left label receives 60% of any extra width.
		setResizeWeight(0.6);

		// One border instance is shared by both labels.
		CompoundBorder margin = BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
			BorderFactory.createEmptyBorder(0, 3, 0, 2));

		// Blank text is always stored as a single space, so the labels never hold empty text.
		leftLabel = new JLabel(" ");
		leftLabel.setFont(labelFont);
		leftLabel.setForeground(labelColor);
		leftLabel.setBorder(margin);
		// Preferred width 0 lets the divider, not the text length, decide the widths. The height
		// is fixed at 20.
		leftLabel.setPreferredSize(new Dimension(0, 20));

		rightLabel = new JLabel(" ");
		rightLabel.setFont(labelFont);
		rightLabel.setForeground(labelColor);
		rightLabel.setBorder(margin);
		rightLabel.setPreferredSize(new Dimension(0, 20));

		setLeftComponent(leftLabel);
		setRightComponent(rightLabel);
	}

	/* ===================== Text Methods ====================== */

	/** Sets text for the label in the left panel. If invoked by current owner,
	 *  or if no owner exists, sets the text; otherwise does nothing. */
	void setLeftText(String text, Object owner)
	{
		// Ownership is compared by identity. A null caller succeeds only while no owner is set.
		if (this.owner == null || this.owner == owner)
		{
			if (text == null || text.length() == 0)
				text = " ";
			leftLabel.setText(text);
		}
	}

	/**
	 * Takes effect only while no owner is set.
	 */
	void setLeftTextUnowned(String text)
	{
		setLeftText(text, null);
	}

	/** Sets the left label to blank. */
	void clearLeftText(Object owner)
	{
		setLeftText(null, owner);
	}

	void resetLeftText()
	{
		clearLeftText(null);
	}

	/** Sets text and icon for the label in the right panel.
	 *  If invoked by current owner, or if no owner exists, sets the text;
	 *  otherwise does nothing. */
	void setRightText(String text, Icon icon, Object owner)
	{
		if (this.owner == null || this.owner == owner)
		{
			if (text == null || text.length() == 0)
				text = " ";
			rightLabel.setText(text);
			rightLabel.setIcon(icon);
		}
	}

	/**
	 * Always clears the icon.
	 */
	void setRightTextIcon(String text, Object owner)
	{
		setRightText(text, null, owner);
	}

	void setRightTextUnowned(String text)
	{
		setRightText(text, null, null);
	}

	/**
	 * Unlike setRightText, this leaves the icon unchanged.
	 */
	void setRightTextOwned(String text, Object owner)
	{
		if (this.owner == null || this.owner == owner)
		{
			if (text == null || text.length() == 0)
				text = " ";
			rightLabel.setText(text);
		}
	}

	/* Gets the text of the right label, trimmed of whitespace chars;
	 * returns never null. */
	String getTrimmedText()
	{
		String text = rightLabel.getText();
		return text != null ? text.trim() : Messages.EMPTY;
	}

	/** Sets the right label to blank and removes its icon. */
	void clearRightTextOwned(Object owner)
	{
		setRightText(null, null, owner);
	}

	/** Sets the right label to blank and removes its icon. */
	void clearRightText()
	{
		setRightText(null, null, null);
	}

	/**
	 * Blanks both labels and removes the right icon, subject to ownership.
	 */
	void setBothTexts(Object owner)
	{
		clearLeftText(owner);
		clearRightTextOwned(owner);
	}

	void clearBothTexts()
	{
		resetLeftText();
		clearRightText();
	}

	/* ====================== Misc Methods ===================== */

	/** Set the specified object as the owner of this widget, unless it already has one. */
	public void setOwner(Object owner)
	{
		// The first owner wins. Later calls are ignored until that owner releases ownership.
		if (this.owner == null)
			this.owner = owner;
	}

	/** If the specified object is the current owner, releases the ownership. */
	public void releaseOwner(Object owner)
	{
		if (this.owner == owner)
		{
			this.owner = null;
			// Must follow the reset of owner: clearBothTexts passes null, which succeeds only once
			// no owner is set.
			clearBothTexts();
		}
	}

	/** Validates the component tree while holding the tree lock. */
	@Override
	public void validate()
	{
		synchronized (getTreeLock())
		{
			validateTree();
		}
	}

	/** Appends the value or delimiter setting of the specified attribute,
	 *  enclosed in the '{ ... }' template. */
	static void appendSetting(StringBuffer buf, ValueScope attr, int keyValue)
	{
		int valueType;
		String value;
		// keyValue 6 reads one pair of attributes; any other value reads the other pair.
		if (keyValue == 6)
		{
			valueType = (Integer) attr.getValueById(154271745);
			value = (String) attr.getValueById(154271746);
		}
		else
		{
			valueType = (Integer) attr.getValueById(84934657);
			value = (String) attr.getValueById(84934658);
		}
		// For example, value type 1 produces "  { ... <sp> ... }".
		buf.append("  { ... ");
		switch (valueType)
		{
		case 0:
			buf.append("<none>");
			break;

		case 1:
			buf.append("<sp>");
			break;

		case 3:
			buf.append("<nbsp>");
			break;

		case 4:
			buf.append("nbrk(");
			appendQuoted(buf, value);
			buf.append(')');
			break;

		case 5:
			appendQuoted(buf, value);
			buf.append("<nl>");
			break;

		// Any other type shows only the quoted value.
		default:
			appendQuoted(buf, value);
			break;
		}
		buf.append(" ... }");
	}

	private static void appendQuoted(StringBuffer buf, String value)
	{
		if (Messages.hasText(value))
		{
			value = Messages.normalize(value);
			int length = value.length();
			// needsQuote tracks an open quoted run. Plain characters are quoted, and control
			// characters become tags outside the quotes. For example, "a\tb" becomes 'a'<ht>'b'.
			boolean needsQuote = false;
			for (int i = 0; i < length; i++)
			{
				char ch = value.charAt(i);
				String chStr = null;
				switch (ch)
				{
				case '\b':
					chStr = "<bs>";
					break;

				case '\t':
					chStr = "<ht>";
					break;

				case '\n':
					chStr = "<nl>";
					break;

				case '\r':
					chStr = "<cr>";
					break;

				case '\f':
					chStr = "<np>";
					break;

				default:
					if (!needsQuote)
					{
						buf.append('\'');
						needsQuote = true;
					}
					// other whitespace chars are shown as a space
					buf.append(Character.isWhitespace(ch) ? ' ' : ch);
					// Skips the tag code below, so the quoted run stays open.
					continue;
				}
				if (needsQuote)
				{
					buf.append('\'');
					needsQuote = false;
				}
				buf.append(chStr);
			}
			// Closes a quoted run that is still open at the end.
			if (needsQuote)
				buf.append('\'');
		}
		else
			buf.append('\'').append('\'');
	}

	/** Appends the expressions of the supplied section selector. */
	static void appendExpression(StringBuffer buf, StockSectionSelector ea)
	{
		// The name expression is shown only in mode 1. An invalid expression is shown as ???.
		if (ea.getMode() == 1)
		{
			String expr = ea.getNameExpr();
			if (Messages.isBlank(expr))
				expr = "???";
			Messages.appendFormat(buf, ",  expr={ %1% }", SwingUtils.toDisplayText(expr));
		}
		String expr = ea.getPassedExpr();
		if (Messages.hasText(expr))
			Messages.appendFormat(buf, ",  elem={ %1% }", SwingUtils.toDisplayText(expr));
		expr = ea.getParamsExpr();
		if (Messages.hasText(expr))
			Messages.appendFormat(buf, ",  params={ %1% }", SwingUtils.toDisplayText(expr));
	}

	/** Appends the alternative formula of the supplied element, if it has one. */
	static void appendAlternative(StringBuffer buf, AltFormulaElement ea)
	{
		if (Messages.hasText(ea.getAltFormula()))
		{
			Messages.appendFormat(buf, ",  alt={ %1% }", SwingUtils.toDisplayText(ea.getAltFormula()));
		}
	}
}
