/*
 * Keeps template-wide document settings: expression strings, a formatting property set, a
 * data-binding style sheet, body block parameters, a root data type, frameset data and
 * AnchorTarget blocks. The constructor builds these parts from the owning TemplateImpl and then
 * runs initialize. While loading, readAttribute handles one token per call and returns false for
 * tokens it does not know; writeTo writes the settings back, picking frameset or target blocks by
 * template type. dispatchEvent fans events out to format, style sheet and body block. Page size
 * and margin defaults come from resolvePageMetric through RootAttributes.defaultValue.
 */
package com.syrenix.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.template.Template;
import com.syrenix.api.template.TemplateException;
import com.syrenix.data.ElementType;
import com.syrenix.data.TypeRegistry;
import com.syrenix.data.UnionElementType;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.ElementList;
import com.syrenix.util.LengthUnit;
import com.syrenix.util.Messages;
import com.syrenix.model.TypedValueScope;
import com.syrenix.model.Option;

import java.io.IOException;

/**
 * Container for document properties in a {@link TemplateImpl}.
 */
public final class RootElement implements HypertextHolder {

	private TemplateImpl template;
	public String dsmType = Messages.EMPTY;
	/**
	 * Stays null until it is set, read from the template or first resolved by getDataModel.
	 */
	private ElementType dataModel = null;
	public String description = Messages.EMPTY;
	public String initExpr = Messages.EMPTY;
	public String finishExpr = Messages.EMPTY;
	public String titleExpr = Messages.EMPTY;
	public String htmlHeadExpr = Messages.EMPTY;
	public String onloadExpr = Messages.EMPTY;
	public FormulaControl format;
	private StyleSheet dataBinding;
	ParamList bodyBlock;

	public String framesetFile = Messages.EMPTY;
	private Style frameset = null;
	/**
	 * Kept null while there are no blocks, so getTargets returns ElementList.EMPTY instead of an
	 * empty list of its own.
	 */
	private ElementList elseBlocks = null;

	RootElement(TemplateImpl template) {
		this.template = template;
		this.format = new RootAttributes(template);
		dataBinding = template.getModelFactory().createStyleSheet();
		bodyBlock = new ParamList(template);
		// Must run last, since initialize writes into format and reads dataBinding, which are
		// created above.
		initialize();
	}

	private void initialize() {
		setOrientation(template.getLayout().getUnit());
		// The hyperlink style is copied into format only for DSM-backed templates.
		if (template.isDsmBacked()) {
			format.setValueById(
				220266497,
				dataBinding.getHyperlinkStyle());
		}
	}

	public int getOrientation() {
		return format.getInt(218103809);
	}

	void setOrientation(int orientation) {
		format.setIntValueById(218103809, orientation);
	}

	/**
	 * Unless set explicitly, this value comes from the layout's getDpi through
	 * RootAttributes.parentValue.
	 */
	public int getBreakMode() {
		return format.getInt(218103810);
	}

	/**
	 * Resolves default values for some templates properties based on
	 * the specified paper unit and orientation.
	 *
	 * @param fieldId The property id: page width or height, or one of
	 * the four document margins.
	 *
	 * @param paperSize Index into the paper size tables.
	 *
	 * @param orientation <code>1</code> swaps the paper and margin dimensions.
	 *
	 * @param units Length measurement units.
	 *
	 * @return The resolved value, or <code>null</code> for other properties.
	 */
	public static Object resolvePageMetric(int fieldId, int paperSize, int orientation, LengthUnit units) {
		// paperSize indexes the tables directly, so an index outside them throws
		// ArrayIndexOutOfBoundsException.
		Size paper = new Size();
		Bounds margin = new Bounds();
		// 1: inches, 2: millimetres, 3: twips, otherwise points
		switch (units.getUnit()) {
		case 1: {
				paper.width = DelimiterConstants.PAPER_WIDTHS_IN[paperSize];
				paper.height = DelimiterConstants.PAPER_HEIGHTS_IN[paperSize];
				margin.top=  0.79f;
				margin.bottom=  0.79f;
				margin.left=  0.59f;
				margin.right=  0.59f;
			}
			break;

		case 2: {
				paper.width = DelimiterConstants.PAPER_WIDTHS_MM[paperSize];
				paper.height = DelimiterConstants.PAPER_HEIGHTS_MM[paperSize];
				margin.top=  20;
				margin.bottom=  20;
				margin.left=  15;
				margin.right=  15;
			}
			break;

		case 3: {
				paper.width = DelimiterConstants.PAPER_WIDTHS_TWIPS[paperSize];
				paper.height = DelimiterConstants.PAPER_HEIGHTS_TWIPS[paperSize];
				margin.top=  1137.6f;
				margin.bottom=  1137.6f;
				margin.left=  849.6f;
				margin.right=  849.6f;
			}
			break;

		default: {
				paper.width = DelimiterConstants.PAPER_WIDTHS_PT[paperSize];
				paper.height = DelimiterConstants.PAPER_HEIGHTS_PT[paperSize];
				margin.top=  56.9f;
				margin.bottom=  56.9f;
				margin.left=  42.5f;
				margin.right=  42.5f;
		}}

		// Any orientation other than 1 leaves paper and margins as the tables and constants give
		// them.
		if(orientation == 1) {
			paper.swapDimensions();
			margin.swapDimensions();
		}

		// Example: millimetres with no swap give 20 for the top margin field and 15 for the left
		// margin field; any field id other than these six gives null, which makes defaultValue
		// fall back to its superclass.
		switch (fieldId) {
		case 221249538 :  return new Float(paper.width);
		case 221249539 : return new Float(paper.height);
		case 222363651 : return new Float(margin.top);
		case 222363652 : return new Float(margin.bottom);
		case 222363649 : return new Float(margin.left);
		case 222363650 : return new Float(margin.right);
		}
		return null;
	}

	/**
	 * @return Data type designed as "root" for this template.
	 */
	public ElementType getDataModel() {
		// Prefers the DSM default root for DSM-backed templates and falls back to the DSM root
		// type when that is absent or null. A non-null result is cached; a null one is looked up
		// again on the next call.
		if(dataModel == null) {
			if(template.isDsmBacked()) {
				dataModel = template.getDsm().getDefaultRoot();
			}
			if(dataModel == null) dataModel =
				template.getDsm().getRootType();
		}
		return dataModel;
	}

	public ElementType getRootRule() {
		return getDataModel();
	}

	/**
	 * Sets the data type designed as "root" for this template.
	 */
	public void setDataModel(ElementType dataModel) {
		this.dataModel = dataModel;
	}

	/**
	 * Gets the Body Block parameters.
	 */
	public ParamList getBodyBlock() {
		return bodyBlock;
	}

	/**
	 * Sets a copy of the Body Block parameters.
	 */
	public void setBodyBlock(ParamList block) {
		// Stores a clone, so later changes to the caller's list do not reach this template.
		bodyBlock = (ParamList)block.clone();
	}

	/**
	 * Gets template frame layout. May be <code>null</code> or have no
	 * child elements.
	 */
	public Style getFrameset() {
		return frameset;
	}

	/**
	 * Sets template frame layout. May be <code>null</code> or have no
	 * child elements.
	 */
	public void setFrameset(Style frameset) {
		this.frameset = frameset;
	}

	public ElementList getLinks() {
		// Links are not kept here: this always returns the shared empty list, and setLinks ignores
		// its argument.
		return ElementList.EMPTY;
	}

	public void setLinks(ElementList list) {
		// Left blank
	}

	public ElementList getTargets() {
		return (elseBlocks != null) ? elseBlocks : ElementList.EMPTY;
	}

	public void setTargets(ElementList list) {
		// An empty list is stored as null; a non-empty list is kept by reference, not copied.
		this.elseBlocks = list.isEmpty() ? null : list;
	}

	public ElementType getDataModelRaw() {
		// Unlike getDataModel, this never resolves a default and may return null.
		return dataModel;
	}

	public String getTemplateName() {
		return template.getTemplateName();
	}

	/**
	 * @return The template owning these properties.
	 */
	public Template getTemplate() {
		return template;
	}

	public StyleSheet getDataBinding() {
		return dataBinding;
	}

	public void setDataBinding(StyleSheet dataBinding) {
		// Broadcasts event 1 with the stored clone, not with the caller's sheet.
		this.dataBinding = (StyleSheet)dataBinding.clone();
		template.broadcastSingleEvent(1, this.dataBinding);
	}

	public NamedStyle getStartBound() {
		return dataBinding.getDefaultPStyle().self();
	}

	public NamedStyle getEndBound() {
		return dataBinding.getDefaultCharStyle().self();
	}

	public Size getFontMetrics() {
		return Size.read((TypedValueScope)format, StyleConstants.paperSizeKeys);
	}

	public Bounds getSizeMetrics() {
		return Bounds.of(format, StyleConstants.docMarginKeys);
	}

	/**
	 * Finilizes templates properties
	 */
	void finish() throws SyreNixException {
		// The frameset is optional and is finished only when present.
		if(frameset != null) {
			frameset.finish();
		}
        dataBinding.onChanged();
	}

    void dispatchEvent(int eventId, Object[] args) {
		// Event 2 first resets the style sheet defaults from the model factory; then every event
		// goes to format, style sheet and body block in that order.
		if(eventId == 2) {
			dataBinding.initDefaults(template.getModelFactory());
		}
		format.dispatch(eventId, args);
        dataBinding.applyArgs(eventId, args);
		bodyBlock.propagate(eventId, args);
    }

	/**
	 * Reads the property identified by the given token from the reader.
	 *
	 * @param attributeType Property token id
	 *
	 * @param reader Template reader
	 *
	 * @return <code>true</code> if the property is supported and has been
	 * read, <code>false</code> otherwise.
	 */
	boolean readAttribute(int attributeType, TemplateReader reader)
			throws DSMException, TemplateException, IOException {
		AnchorTarget block;
		switch (attributeType) {
		case -1736919100: {
			initExpr = reader.readPath();
			break;
		}
		case -764981727: {
			finishExpr = reader.readPath();
			break;
		}
		case -1259150436: {
			titleExpr = reader.readPath();
			break;
		}
		case -1883377312: {
			htmlHeadExpr = reader.readPath();
			break;
		}
		case 1536913071: {
			onloadExpr = reader.readPath();
			break;
		}
		case 64936929: {
			description = reader.readPath();
			break;
		}
		case 69741: {
			reader.readProperties(format);
			break;
		}
		case 332174304: {
			dataBinding.readFrom(reader);
			break;
		}
		case 1507923183: {
			bodyBlock.readFrom(reader);
			break;
		}
			// A null binding leaves the current root type unchanged; the same rule applies to the
			// multiple-binding token below.
			case 617051303: {
					ElementType root = reader.readRuleBinding();
					if(root != null) dataModel = root;
					break;
			}
		case -576252257: {
			// Files from reader version 274 on store the DSM type as a path, older ones as a plain
			// string.
			dsmType = (reader.version >= 274) ?
				reader.readPath() : reader.readString();
			TypeRegistry model = template.getDsm();
			if(model != null) {
				// A DSM whose type name differs makes loading fail unless the template declares
				// "#any"; with no DSM yet, ensureDsm is called.
				if(!dsmType.equals(model.getTypeName()) && !dsmType.equals("#any")) {
					throw new TemplateException(
						Messages.format("Incompatible Data Source Model (DSM) Type:\nThe template has been designed for '%1%' DSM Type.\nThe passed DSM has '%2%' type, which cannot be processed by this template.", dsmType, model.getTypeName())
					);
				}
			}
			else {
                template.ensureDsm();
			}
			break;
		}
		case 2098114860: {
			ElementType root = reader.readRuleBindings();
			if(root != null) dataModel = root;
			break;
		}
		case -965087295: {
			// Each block token adds a new AnchorTarget in read order, and for type 0 writeTo
			// writes them back in that order.
			block = reader.getFactory().createAnchorTarget();
			block.readFields(reader);
			if(elseBlocks == null) {
				elseBlocks = new ElementList();
			}
			elseBlocks.add(block);
			break;
		}
		case 1914131366: {
			framesetFile = reader.readFilePath();
			break;
		}
		case 131763789: {
			// Each frameset token replaces any frameset read before it.
			frameset = reader.getFactory().createStyle();
			frameset.readFields(reader);
			break;
		}
		default: {
			return false;
		}}
		return true;
	}
    
    void writeTo(TemplateWriter writer) {
		int type = template.getTemplateType();
		
		// Uses getDataModel, so writing can resolve and cache the root type; a union type is
		// written as a list of global names, any other type as a single name.
		ElementType rootModel = getDataModel();
		if(rootModel.isUnion()) {
			writer.writeList(
				((UnionElementType)rootModel).enumerateGlobalNames(),
				"ROOT_ETS");
		}
		else {
			writer.writeAttr(rootModel.getGlobalName(), "ROOT_ET");
		}
		
		// description only needs to be non-empty, while the expressions are written only when
		// Messages.hasText accepts them.
		if(description.length() > 0) writer.writeString(description, "DESCR");
        if(Messages.hasText(initExpr)) writer.writeString(initExpr, "INIT_EXPR");
		if(Messages.hasText(finishExpr)) writer.writeString(finishExpr, "FINISH_EXPR");
		// Title and HTML head expressions are written only for types 0 and 1, and the onload
		// expression only for type 0; other types write none of them.
		if(type == 0 || type == 1) {
			if(Messages.hasText(titleExpr)) writer.writeString(titleExpr, "TITLE_EXPR");
			if(Messages.hasText(htmlHeadExpr)) writer.writeString(htmlHeadExpr, "HTML_HEAD_EXPR");
			if(type == 0 && Messages.hasText(onloadExpr)) writer.writeString(onloadExpr, "ONLOAD_EXPR");
		}        

		if(bodyBlock.size() > 0) bodyBlock.writeTo(writer);
		
        if(dataBinding.size() > 0) {
			// The styles are renumbered just before the sheet is written, and an empty sheet is
			// neither renumbered nor written.
			dataBinding.renumberStyles();
			dataBinding.writeTo(writer);
        }
		writer.writeFormat(format, "FMT");
		
		// Type 1 writes the frameset and its file path, type 0 writes the target blocks, and every
		// other type writes neither.
		switch (type) {
		case 1: {
				if(frameset != null && !frameset.isEmpty()) frameset.writeTo(writer);
				if(framesetFile.length() > 0) {
					writer.writeFilePath(framesetFile, "FRAMESET_FILE");
				}
			}
			break;
		case 0: {
				if(elseBlocks != null) {
					Object[] blocks = elseBlocks.toArray();
					int count = elseBlocks.size();
					for (int i=0; i<count; ++i) {
						((AnchorTarget)blocks[i]).writeTo(writer);
					}
				}
			}
			break;
		default : break;
		}
	}

	/**
	 * Container for document formatting properties.
	 */
    private final static class RootAttributes extends FormulaControl {

        public RootAttributes(TemplateImpl template) {
			super(StyleConstants.docPropertySpecs, StyleConstants.docGroups);
            // renderContext is the owning template, and parentValue and defaultValue read its
            // layout.
            this.renderContext = template;
        }

        protected RootAttributes(RootAttributes src) {
            super(src);
            this.renderContext = src.renderContext;
        }

        public Object clone() {
            return new RootAttributes(this);
        }

        public boolean isParentVisible(int propertyID) {
            if(propertyID == 218103810) return true;
            return super.isParentVisible(propertyID);
        }

        // Property 218103810 is inherited from the template layout.
        public Object parentValue(int propertyID) {
            if(propertyID == 218103810) {
                return ArrayUtil.toInteger(renderContext.getLayout().getDpi());
            }
            return super.parentValue(propertyID);
        }

        public boolean hasParent() {
            return true;
        }

        public Object defaultValue(Option option) {
            int id = option.getCode();
            // Only ids whose masked group matches one of these two cases get computed defaults;
            // all others go straight to the superclass default.
            switch (id & 0x7ff00000) {
            case 221249536:
            case 222298112: {
				LengthUnit unit = renderContext.getLayout();
				switch (id) {
				// These two defaults are the paper size index and orientation that the fallback
				// branch below passes to resolvePageMetric.
				case 221249537 : return ArrayUtil.toInteger(3);
				case 221249540 : return ArrayUtil.toInteger(0);
				case 222363654 :
				case 222363655 : {
					// The two ids share one value chosen by layout unit, for example 10.0 in
					// millimetres or 561.6 in twips.
					switch (unit.getUnit()) {
					case 1 : return new Float(0.39f);
					case 2 : return new Float(10.0f);
					case 3 : return new Float(561.6f);
					default : return new Float(28.5f);
					}
				}
				case 222363656: return Boolean.FALSE;
				default : {
						// Uses the current paper size index and orientation, so changing either
						// changes the derived size and margin defaults; a null result falls
						// through to the superclass default.
						Object value = RootElement.resolvePageMetric(id,
										getInt(221249537),
										getInt(221249540),
										unit);
					if(value != null) return value;
				}
			}
			} default: break;
        }
		return super.defaultValue(option);
    }

        /**
         * For templates older than version 270, stores the current value
         * of property 219152385 explicitly before passing the event on.
         */
        public void dispatch(int category, Object[] args) {
            if(category == 9) {
                int version = ((Integer)args[0]).intValue();
                if(version < 270) {
                    setValueById(219152385, getValueById(219152385));
                }
            }
            super.dispatch(category, args);
        }
    }
}
