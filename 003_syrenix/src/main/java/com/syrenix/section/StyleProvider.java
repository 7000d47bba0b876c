package com.syrenix.section;

/**
 * Factory interface creating the template model elements.
 */
public interface StyleProvider {

    /**
     * One factory method per element type; only createAreaList takes an argument, an ItemIterator.
     */
    public abstract AreaElement createAreaElement();

    public abstract GroupSection createGroupSection();

    public abstract ElementIterator createElementIterator();

    public abstract ComponentModel createComponentModel();

    public abstract Section createSection();

    public abstract CallTemplate createCallTemplate();

    public abstract AreaList createAreaList(ItemIterator iterator);

    public abstract StyleSet2 createStyleSet2();

    public abstract ColorBlock createColorBlock();

    public abstract VerticalSpacer createVerticalSpacer();

    public abstract TextElement createTextElement();

    public abstract DataSourceElement createDataSourceElement();

    public abstract DataControl createDataControl();

    public abstract ImageControl createImageControl();

    public abstract DocumentTemplate createDocumentTemplate();

    public abstract StockSectionCall createStockSectionCall();

    public abstract InlineElement createInlineElement();

    public abstract IncludeTextControl createIncludeTextControl();

    public abstract TemplateParam createTemplateParam();

    public abstract PassedParameter createPassedParameter();

    public abstract LinkTarget createLinkTarget();

    public abstract FlaggedName createFlaggedName();

    public abstract HyperTargetLink createHyperTargetLink();

    public abstract UrlLink createUrlLink();

    public abstract FrameSet createFrameSet();

    public abstract FrameDef createFrameDef();

    public abstract StyleSet createStyleSet();

    public abstract TextStyle createTextStyle();

}
