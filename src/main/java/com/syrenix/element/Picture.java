/*
 * Section element with a body band that is always present and three optional bands (header, footer
 * and else), each a ContainerElement owned by this section. Hiding an optional band moves it into
 * a saved field. The band's getter later restores the saved band, or creates an empty one if none
 * was saved, so hiding keeps the band's contents while the object lives. Events, resolution, the
 * checkbox test and writing visit only the body and the visible bands, and reading a band's
 * property makes that band visible. The copy constructor, getChildren and remove follow the same
 * split between visible and saved bands.
 */
package com.syrenix.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.template.TemplateException;
import com.syrenix.util.ElementList;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.Messages;

import java.io.IOException;
import java.util.Enumeration;

public class Picture extends Section {

	/**
	 * Written only when Messages.hasText accepts it. The three flags below are written only when
	 * true, so a flag absent from the input keeps its default of false.
	 */
	private String stepExpr = Messages.DEFAULT_TEXT;
	protected boolean firstItemOnly = false;
	private boolean untilFirstOutput = false;
	private boolean alwaysProcHeaderFooter = false;
	/**
	 * This class never leaves a band field and its saved twin both set: showing a band clears the
	 * saved field, and hiding it clears the visible one.
	 */
	protected ContainerElement body = null;
	protected ContainerElement header = null;
	private ContainerElement savedHeader = null;
	protected ContainerElement footer = null;
	private ContainerElement savedFooter = null;
	protected ContainerElement elseBand = null;
	private ContainerElement savedElse = null;


	public Picture() {
		this.body = createBody();
	}


	/**
	 * Always copies the body. For each optional band it copies the visible band or, failing that,
	 * the saved one, re-owned by the new section.
	 */
	protected Picture(Picture src) {
		super(src);

		this.stepExpr = src.stepExpr;
		this.firstItemOnly = src.firstItemOnly;
		this.untilFirstOutput = src.untilFirstOutput;
		this.alwaysProcHeaderFooter = src.alwaysProcHeaderFooter;

		this.body = (ContainerElement)src.body.copy(this);

		if(src.header != null)
			this.header = (ContainerElement)src.header.copy(this);
		else if(src.savedHeader != null)
			this.savedHeader = (ContainerElement)src.savedHeader.copy(this);

		if(src.footer != null)
			this.footer = (ContainerElement)src.footer.copy(this);
		else if(src.savedFooter != null)
			this.savedFooter = (ContainerElement)src.savedFooter.copy(this);

		if(src.elseBand != null)
			this.elseBand = (ContainerElement)src.elseBand.copy(this);
		else if(src.savedElse != null)
			this.savedElse = (ContainerElement)src.savedElse.copy(this);
	}


	public final boolean isFirstItemOnly() {
		return this.firstItemOnly;
	}


	public final void setFirstItemOnly(boolean firstItem) {
		this.firstItemOnly = firstItem;
	}


	public final boolean isUntilFirstOutput() {
		return this.untilFirstOutput;
	}


	public final void setUntilFirstOutput(boolean untilFirst) {
		this.untilFirstOutput = untilFirst;
	}


	public final boolean isAlwaysProcHeaderFooter() {
		return this.alwaysProcHeaderFooter;
	}


	public final void setAlwaysProcHeaderFooter(boolean alwaysProc) {
		this.alwaysProcHeaderFooter = alwaysProc;
	}


	public final String getStepExpr() {
		return stepExpr;
	}


	public final void setStepExpr(String stepExpr) {
		this.stepExpr = stepExpr;
	}


	/**
	 * Called from the constructor, so an override runs before the subclass's own field
	 * initializers.
	 */
	protected ContainerElement createBody() {
		return new BodyBand(this);
	}


	public final ContainerElement getBody() {
		return this.body;
	}


	/**
	 * Calling this makes the header visible, restoring the hidden band or creating an empty
	 * HeaderBand. getHeaderRaw and hasHeader inspect the header without that side effect.
	 */
	public final ContainerElement getHeader() {
		if(this.header == null) {
			this.header = this.savedHeader != null ?
				this.savedHeader : new HeaderBand(this);

			this.savedHeader = null;
		}

		return this.header;
	}


	/**
	 * Keeps the band in savedHeader so that a later getHeader brings it back with its contents;
	 * does nothing when the header is already hidden.
	 */
	public final void hideHeader() {
		if(this.header != null) {
			this.savedHeader = this.header;
			this.header = null;
		}
	}


	public final boolean hasHeader() {
		return this.header != null;
	}


	public final ContainerElement getHeaderRaw() {
		return this.header;
	}


	/**
	 * Discards any hidden header, adopts the new band, refreshes its context and fires event 8 on
	 * it, carrying the template type as an Integer.
	 */
	public final void setHeader(ContainerElement header) {
		header.setParent(this);
		this.header = header;
		this.savedHeader = null;
		header.updateContext();
		header.fire(8,
			ArrayUtil.toInteger(getTemplate().getTemplateType()));
	}


	/**
	 * Same rule as getHeader: restore the hidden footer or create an empty one.
	 */
	public final ContainerElement getFooter() {
		if(this.footer == null) {
			this.footer = this.savedFooter != null ?
				this.savedFooter : new FooterBand(this);

			this.savedFooter = null;
		}

		return this.footer;
	}


	public final void hideFooter() {
		if(this.footer != null) {
			this.savedFooter = this.footer;
			this.footer = null;
		}
	}


	public final boolean hasFooter() {
		return this.footer != null;
	}


	public final ContainerElement getFooterRaw() {
		return this.footer;
	}


	public final void setFooter(ContainerElement footer) {
		footer.setParent(this);
		this.footer = footer;
		this.savedFooter = null;
		footer.updateContext();
		footer.fire(8,
			ArrayUtil.toInteger(getTemplate().getTemplateType()));
	}


	/**
	 * Same rule as getHeader, applied to the else band.
	 */
	public final ContainerElement getElse() {
		if(this.elseBand == null) {
			this.elseBand = this.savedElse != null ?
				this.savedElse : new ElseBand(this);

			this.savedElse = null;
		}

		return this.elseBand;
	}


	public final void hideElse() {
		if(this.elseBand != null) {
			this.savedElse = this.elseBand;
			this.elseBand = null;
		}
	}


	public final boolean hasElse() {
		return this.elseBand != null;
	}


	public final ContainerElement getElseRaw() {
		return this.elseBand;
	}


	public final void setElse(ContainerElement elseBand) {
		elseBand.setParent(this);
		this.elseBand = elseBand;
		this.savedElse = null;
		elseBand.updateContext();
		elseBand.fire(8,
			ArrayUtil.toInteger(getTemplate().getTemplateType()));
	}


	/**
	 * Only the body and the visible bands count; a hidden band with a checkbox does not.
	 */
	@Override
	boolean isFixed() {
		return body.hasCheckbox()
			|| (this.header != null && this.header.hasCheckbox())
			|| (this.footer != null && this.footer.hasCheckbox())
			|| (this.elseBand != null && this.elseBand.hasCheckbox());
	}


	@Override
	public int getType() {
		return FOLDER_SECTION;
	}


	/**
	 * The order is header, then the body's own children rather than the body band, then footer and
	 * else.
	 */
	@Override
	public Enumeration getChildren() {
		ElementList list = new ElementList();

		if(this.header != null)
			list.add(this.header);

		list.addAll(this.body.getChildList());

		if(this.footer != null)
			list.add(this.footer);

		if(this.elseBand != null)
			list.add(this.elseBand);

		return list.elements();
	}


	/**
	 * Removing a band only hides it, so its getter can bring it back. Any other element is removed
	 * from the body and must be a BaseElement for the cast.
	 */
	public boolean remove(TemplateElement el) {
		if(el == null)
			return false;

		if(this.header == el) {
			hideHeader();
			return true;
		}

		if(this.footer == el) {
			hideFooter();
			return true;
		}

		if(this.elseBand == el) {
			hideElse();
			return true;
		}

		return body.remove((BaseElement) el);
	}


	@Override
	public int getKind() {
		return KIND_FOLDER_SECTION;
	}


	@Override
	public BaseElement copy() {
		return new Picture(this);
	}


	/**
	 * One entry per depth, indices 0 to 20; allowedTypes throws ArrayIndexOutOfBoundsException for
	 * any other depth.
	 */
	private static final int[][] KIND_TABLE = {
		ParamTraits.DEFAULT,
		ParamTraits.COMMON,
		ParamTraits.GROUP_HEAD,
		ParamTraits.DEFAULT,
		ParamTraits.DEFAULT,
		ParamTraits.DEFAULT,
		ParamTraits.DEFAULT,
		ParamTraits.DEFAULT,
		ParamTraits.EXTENDED,
		ParamTraits.PLAIN,
		ParamTraits.PLAIN,
		ParamTraits.GROUP_BAND,
		ParamTraits.GROUP_BAND,
		ParamTraits.DEFAULT,
		ParamTraits.DEFAULT,
		ParamTraits.GROUP_BLOCK,
		ParamTraits.DEFAULT,
		ParamTraits.GROUP_TAIL,
		ParamTraits.DEFAULT,
		ParamTraits.DEFAULT,
		ParamTraits.DEFAULT,
	};


	@Override
	public int[] allowedTypes(int depth) {
		return KIND_TABLE[depth];
	}


	/**
	 * Bands hidden here do not get this event, because only visible bands are forwarded to below.
	 */
	@Override
	public void onEvent(int event, Object[] args) {
		// header, footer and else bands are dropped for this format kind
		if(event == 8
		&& ((Integer)(args[0])).intValue() == 2
		&& getFormatType() == 1) {
			hideHeader();
			hideFooter();
			hideElse();
		}

		super.onEvent(event, args);
		this.body.onEvent(event, args);

		if(this.header != null)
			this.header.onEvent(event, args);

		if(this.footer != null)
			this.footer.onEvent(event, args);

		if(this.elseBand != null)
			this.elseBand.onEvent(event, args);
	}


	@Override
	public void resolve() throws SyreNixException {
		// Resolves this section first, then the body, then each visible band; hidden bands are not
		// resolved.
		super.resolve();

		this.body.resolve();

		if(this.header != null)
			this.header.resolve();

		if(this.footer != null)
			this.footer.resolve();

		if(this.elseBand != null)
			this.elseBand.resolve();
	}


	@Override
	public boolean readProperty(int id, TemplateReader pl)
	throws TemplateException, IOException {
		// Band ids go through the getters, so a band present in the input becomes visible even if
		// it was hidden. Two different ids set the same flag.
		switch(id) {
		case -134231160:
			this.stepExpr = pl.readPath();
			return true;

		case 1781123104:
			this.body.read(pl);
			return true;

		case -1292271723:
			getHeader().read(pl);
			return true;

		case 1527385671:
			getFooter().read(pl);
			return true;

		case 1783818089:
			getElse().read(pl);
			return true;

		case -1991036311:
			this.firstItemOnly = pl.readOptionalBoolean();
			return true;

		case 814630129:
			this.untilFirstOutput = pl.readOptionalBoolean();
			return true;

		case -494936697:
		case 1080019996:
			this.alwaysProcHeaderFooter = pl.readOptionalBoolean();
			return true;

		default:
			return super.readProperty(id, pl);
		}
	}


	@Override
	protected void writeProperties(TemplateWriter writer) {
		super.writeProperties(writer);

		if(Messages.hasText(this.stepExpr))
			writer.writeString(this.stepExpr, "STEP_EXPR");

		if(this.firstItemOnly)
			writer.writeBoolean(this.firstItemOnly, "FIRST_ITEM_ONLY");

		if(this.untilFirstOutput)
			writer.writeBoolean(this.untilFirstOutput, "UNTIL_FIRST_OUTPUT");

		if(this.alwaysProcHeaderFooter)
			writer.writeBoolean(this.alwaysProcHeaderFooter, "ALWAYS_PROC_HDRFTR");
	}


	/**
	 * An empty body is skipped and hidden bands are not written, so their contents do not survive
	 * a write and read.
	 */
	@Override
	protected void writeTail(TemplateWriter writer) {
		if(this.body.count() > 0)
			this.body.writeTo(writer);

		if(this.header != null)
			this.header.writeTo(writer);

		if(this.footer != null)
			this.footer.writeTo(writer);

		if(this.elseBand != null)
			this.elseBand.writeTo(writer);
	}


	/**
	 * copy casts the new owner to Picture, so a band can only be copied into a Picture.
	 */
	private static final class HeaderBand extends ContainerElement {

		public HeaderBand(Picture gs) {
			super(gs, 4, "<HEADER>",
				"</HEADER>", 747912318);
		}


		private HeaderBand(Picture gs, HeaderBand src) {
			super(gs, src);
		}


		@Override
		public ElementBase copy(TemplateContext newOwner) {
			return new HeaderBand((Picture)newOwner, this);
		}


		/**
		 * Remaps the inherited level: 4 becomes 9, while 5 and 6 become 2; any other level passes
		 * through unchanged.
		 */
		@Override
		public int getLevel() {
			int depth = super.getLevel();

			switch(depth) {
			case 4:
				depth = 9;
				break;

			case 5:
			case 6:
				depth = 2;
				break;
			}

			return depth;
		}
	}


	private static final class FooterBand extends ContainerElement {

		public FooterBand(Picture gs) {
			super(gs, 5, "<FOOTER>",
				"</FOOTER>", -727397584);
		}


		private FooterBand(Picture gs, FooterBand src) {
			super(gs, src);
		}


		@Override
		public ElementBase copy(TemplateContext newOwner) {
			return new FooterBand((Picture)newOwner, this);
		}


		/**
		 * Level 4 becomes 10, while 5 and 6 become 2; other levels are unchanged.
		 */
		@Override
		public int getLevel() {
			int depth = super.getLevel();

			switch(depth) {
			case 4:
				depth = 10;
				break;

			case 5:
			case 6:
				depth = 2;
				break;
			}

			return depth;
		}
	}


	private static final class ElseBand extends ContainerElement {

		public ElseBand(Picture gs) {
			super(gs, 6, "<ELSE>",
				"</ELSE>", -1172714862);
		}


		private ElseBand(Picture gs, ElseBand src) {
			super(gs, src);
		}


		@Override
		public ElementBase copy(TemplateContext newOwner) {
			return new ElseBand((Picture)newOwner, this);
		}


		/**
		 * Levels 4, 5 and 6 all become 2; other levels are unchanged.
		 */
		@Override
		public int getLevel() {
			int depth = super.getLevel();

			switch(depth) {
			case 4:
			case 5:
			case 6:
				depth = 2;
				break;
			}

			return depth;
		}
	}


	protected static class BodyBand extends ContainerElement {

		public BodyBand(Picture gs) {
			super(gs, "<BODY>", "</BODY>", -1175409847);
		}


		public BodyBand(Picture gs, BodyBand src) {
			super(gs, src);
		}


		@Override
		public ElementBase copy(TemplateContext newOwner) {
			return new BodyBand((Picture)newOwner, this);
		}


		/**
		 * Level 4 becomes 11, 5 becomes 15 and 6 becomes 17; other levels are unchanged.
		 */
		@Override
		public int getLevel() {
			int depth = super.getLevel();

			switch(depth) {
			case 4:
				depth = 11;
				break;

			case 5:
				depth = 15;
				break;

			case 6:
				depth = 17;
				break;
			}

			return depth;
		}
	}
}
