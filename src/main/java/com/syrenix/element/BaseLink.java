package com.syrenix.element;

import com.syrenix.api.template.TemplateException;
import com.syrenix.util.Messages;

import java.io.IOException;

/**
 * Base of the hyperlinks a section or control holds (DocHyperlink "<DOC_HLINK>", UrlHyperlink
 * "<URL_HLINK>"). Besides the common settings it keeps the title and target frame expressions
 * and the alternative flag.
 */
public abstract class BaseLink extends ParamBase {

	private String titleExpr = Messages.EMPTY;
	private String targetFrameExpr = Messages.EMPTY;
	private boolean alternative = false;
	private boolean targetFrameAlways = false;

	protected BaseLink() {
	}

	protected BaseLink(BaseLink source) {
		super(source);
		titleExpr = source.titleExpr;
		targetFrameExpr = source.targetFrameExpr;
		alternative = source.alternative;
		targetFrameAlways = source.targetFrameAlways;
	}

	/**
	 * 0 for a document link, 1 for a URL link.
	 */
	public abstract int getType();

	public String getTitleExpression() {
		return titleExpr;
	}

	public void setTitleExpression(String value) {
		titleExpr = (value != null) ? value.trim() : Messages.EMPTY;
	}

	public String getTargetFrameExpression() {
		return targetFrameExpr;
	}

	public void setTargetFrameExpression(String value) {
		targetFrameExpr = (value != null) ? value.trim() : Messages.EMPTY;
	}

	/**
	 * The target frame is written also into documentation without frames.
	 */
	public boolean isTargetFrameAlways() {
		return targetFrameAlways;
	}

	public void setTargetFrameAlways(boolean value) {
		targetFrameAlways = value;
	}

	/**
	 * An alternative link is tried only when the links before it were not produced.
	 */
	public boolean isAlternative() {
		return alternative;
	}

	public void setAlternative(boolean alternative) {
		this.alternative = alternative;
	}

	protected boolean readField(int token, TemplateReader reader)
		throws TemplateException, IOException {
		switch (token) {
		case -1259150436:
			titleExpr = reader.readPath();
			return true;
		case 1234238741:
			targetFrameExpr = reader.readPath();
			return true;
		case 567052591:
			targetFrameAlways = reader.readOptionalBoolean();
			return true;
		case 2113640972:
			alternative = reader.readOptionalBoolean();
			return true;
		default:
			return super.readField(token, reader);
		}
	}

	protected void writeAttributes(TemplateWriter writer) {
		super.writeAttributes(writer);
		if (titleExpr.length() > 0)
			writer.writeString(titleExpr, "TITLE_EXPR");
		if (targetFrameExpr.length() > 0)
			writer.writeString(targetFrameExpr, "TARGET_FRAME_EXPR");
		if (targetFrameAlways)
			writer.writeBoolean(targetFrameAlways, "TARGET_FRAME_ALWAYS");
		if (alternative)
			writer.writeBoolean(alternative, "ALT_HLINK");
	}
}
