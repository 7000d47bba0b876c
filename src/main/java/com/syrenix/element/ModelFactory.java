package com.syrenix.element;

/**
 * Factory interface creating the template model elements.
 */
public interface ModelFactory {

    /**
     * One factory method per element type; only getBorderSides takes an argument, a TemplateContext.
     */
    public abstract AreaContainer getFrameFactory();

    public abstract Picture getTableFactory();

    public abstract ElementIterator getListFactory();

    public abstract SortSettings getFontFactory();

    public abstract PictureElement getPictureFactory();

    public abstract CallTemplateSection getShapeFactory();

    public abstract Area getBorderSides(TemplateContext iterator);

    public abstract OptionGroup getRunFactory();

    public abstract ColoredSection getNumberingFactory();

    public abstract ValueModel getSectionFactory();

    public abstract TextElement getHeaderFactory();

    public abstract FieldElement getFooterFactory();

    public abstract DelimiterControl getFieldFactory();

    public abstract ImageControl getBookmarkFactory();

    public abstract ParagraphBorder getHyperlinkFactory();

    public abstract StockSectionControl getImageFactory();

    public abstract CallTemplateControl getNoteFactory();

    public abstract IncludeTextControl getCommentFactory();

    public abstract TemplateParameter getStyleFactory();

    public abstract StyleName getTabFactory();

    public abstract AnchorTarget getSettingsFactory();

    public abstract HyperKey getLineFactory();

    public abstract DocHyperlink getColorFactory();

    public abstract UrlHyperlink getUnitFactory();

    public abstract Style getPageFactory();

    public abstract ElementGroup getMarginFactory();

    public abstract NamedStyle getParagraphStyleFactory();

    public abstract NamedBinding getFieldCodeFactory();

    public abstract StyleSheet getGridFactory();

}
