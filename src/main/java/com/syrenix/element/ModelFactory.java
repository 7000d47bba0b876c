/*
 * Lets callers obtain template model elements through an implementation instead of calling
 * constructors. The factory has no state of its own, and each call returns the element its
 * implementation builds. ParagraphBorder, for one, receives a factory and builds its area model by
 * calling createArea with itself as the context.
 */
package com.syrenix.element;

/**
 * Factory interface creating the template model elements.
 */
public interface ModelFactory {

    /**
     * One factory method per element type; only createArea takes an argument, a TemplateContext.
     */
    public abstract AreaContainer createAreaContainer();

    public abstract Picture createPicture();

    public abstract ElementIterator createElementIterator();

    public abstract SortSettings createSortSettings();

    public abstract PictureElement createPictureElement();

    public abstract CallTemplateSection createCallTemplateSection();

    /**
     * The argument is the context that owns the new area. ParagraphBorder passes itself and keeps
     * the result as its border-side model, which it later copies with the new owner.
     */
    public abstract Area createArea(TemplateContext iterator);

    public abstract OptionGroup createOptionGroup();

    public abstract ColoredSection createColoredSection();

    public abstract ValueModel createValueModel();

    public abstract TextElement createTextElement();

    public abstract FieldElement createFieldElement();

    public abstract DelimiterControl createDelimiterControl();

    public abstract ImageControl createImageControl();

    public abstract ParagraphBorder createParagraphBorder();

    public abstract StockSectionControl createStockSectionControl();

    public abstract CallTemplateControl createCallTemplateControl();

    public abstract IncludeTextControl createIncludeTextControl();

    public abstract TemplateParameter createTemplateParameter();

    public abstract StyleName createStyleName();

    public abstract AnchorTarget createAnchorTarget();

    /**
     * A key built by either HyperKey constructor starts with flags 0, so both isRequired and
     * isGlobal report false until bits are set.
     */
    public abstract HyperKey createHyperKey();

    public abstract DocHyperlink createDocHyperlink();

    public abstract UrlHyperlink createUrlHyperlink();

    public abstract Style createStyle();

    public abstract ElementGroup createElementGroup();

    public abstract NamedStyle createNamedStyle();

    public abstract NamedBinding createNamedBinding();

    public abstract StyleSheet createStyleSheet();

}
