package com.syrenix.generator.element;

/**
 * Constants of the generator runtime: the groups under which the generator registers its
 * FlexQuery functions and properties, and the image formats it recognizes.
 * <p>
 * A group is the contextTypes array of FunctionRegistry.register: it holds no Class, so the
 * functions of every group are available with any data source model; its one entry names the
 * group.
 * <p>
 * Image format codes (see FlexQueryUtils.imageTypeFromName): 0 unknown, 1 WMF, 2 EMF, 3 JPEG,
 * 4 GIF, 5 PNG, 6 BMP.
 */
public final class GeneratorConstants
{
	private GeneratorConstants() {}

	// function groups
	public static final Object[] FUNCTION_GROUP = { "generator" };
	public static final Object[] CATEGORY = { "predecessor" };
	public static final Object[] FUNCTION_CATEGORY = { "element" };
	public static final Object[] PARAM_CATEGORY = { "param" };
	public static final Object[] VARIABLE_CATEGORY = { "variable" };
	public static final Object[] RESULT_DEFAULT = { "default" };
	public static final Object[] RESULT_ALT = { "dsm" };

	// property groups
	public static final Object[] GENERATOR_SCOPE = { "generator" };
	public static final Object[] CONTEXT_CATEGORY = { "context" };
	public static final Object[] CLASS_GROUP = { "iterator" };
	public static final Object[] TYPE_GROUP = { "hypertarget" };
	public static final Object[] SECTION_BLOCK = { "sectionBlock" };
	public static final Object[] QUERY_SCOPE = { "element" };
	public static final Object[] ELEMENT_TYPE = { "elementType" };
	public static final Object[] ATTRIBUTE_TYPE = { "attribute" };

	/**
	 * File name extensions of the image formats, by format code.
	 */
	public static final String[] IMAGE_EXTENSIONS = { "", ".wmf", ".emf", ".jpg", ".gif", ".png", ".bmp" };

	// leading bytes of the image formats
	public static final byte[] GIF_SIGNATURE = { 'G', 'I', 'F', '8' };
	public static final byte[] PNG_SIGNATURE = { (byte) 0x89, 'P', 'N', 'G', 0x0D, 0x0A, 0x1A, 0x0A };
	public static final byte[] JPEG_SIGNATURE = { (byte) 0xFF, (byte) 0xD8 };
	public static final byte[] BMP_SIGNATURE = { 'B', 'M' };
	/** placeable WMF header key */
	public static final byte[] WMF_SIGNATURE = { (byte) 0xD7, (byte) 0xCD, (byte) 0xC6, (byte) 0x9A };
	/** EMF header signature (at offset 40 of the file) */
	public static final byte[] EMF_SIGNATURE = { ' ', 'E', 'M', 'F' };
}
