/*
 * Gathers static helpers for the generator. One helper fills a FunctionRegistry with the query
 * properties and functions of the generator classes, then loads extra definitions from a classpath
 * properties resource if it exists. Four helpers map an image file name, URL, type code or leading
 * bytes onto one shared integer numbering, where 0 means unrecognized, and imageTypeFromUrl
 * delegates to imageTypeFromName. The rest release a list of element nodes, wrap a
 * SyreNixException as a GeneratorException, and resolve a string of type names into one union
 * ElementType. The class keeps no state, so none of its methods depends on another having run
 * first.
 */
package com.syrenix.generator.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.api.template.TemplateLocation;
import com.syrenix.element.TemplateElement;
import com.syrenix.api.util.Binary;
import com.syrenix.data.ElementType;
import com.syrenix.data.TypeRegistry;
import com.syrenix.generator.element.query.array.ArrayConcat;
import com.syrenix.generator.element.query.array.ArrayContains;
import com.syrenix.generator.element.query.array.ArrayItem;
import com.syrenix.generator.element.query.array.ArrayLength;
import com.syrenix.generator.element.query.array.ArraySort;
import com.syrenix.generator.element.query.check.IsBoolean;
import com.syrenix.generator.element.query.check.IsDefined;
import com.syrenix.generator.element.query.check.IsNumber;
import com.syrenix.generator.element.query.check.IsString;
import com.syrenix.generator.element.query.common.Abs;
import com.syrenix.generator.element.query.common.Choose;
import com.syrenix.generator.element.query.common.Coalesce;
import com.syrenix.query.core.CompareFunction;
import com.syrenix.generator.element.query.common.Contains;
import com.syrenix.generator.element.query.common.Count;
import com.syrenix.generator.element.query.common.Distinct;
import com.syrenix.generator.element.query.common.EndsWith;
import com.syrenix.generator.element.query.common.Equals;
import com.syrenix.generator.element.query.common.HashCode;
import com.syrenix.generator.element.query.common.IsBlank;
import com.syrenix.generator.element.query.common.IsEmpty;
import com.syrenix.generator.element.query.common.IsNull;
import com.syrenix.generator.element.query.common.Join;
import com.syrenix.generator.element.query.common.Length;
import com.syrenix.generator.element.query.common.Matches;
import com.syrenix.query.core.MaxFunction;
import com.syrenix.query.core.MinFunction;
import com.syrenix.generator.element.query.common.Reverse;
import com.syrenix.generator.element.query.common.Sort;
import com.syrenix.generator.element.query.common.StartsWith;
import com.syrenix.conversion.ToBooleanFunction;
import com.syrenix.conversion.ToStringFunction;
import com.syrenix.generator.element.query.common.Tokenize;
import com.syrenix.generator.element.query.element.CountChildren;
import com.syrenix.generator.element.query.element.GetAttrValues;
import com.syrenix.generator.element.query.element.GetAttrTypedValue;
import com.syrenix.generator.element.query.element.HasAttrValue;
import com.syrenix.generator.element.query.element.GetElementByLinkAttr;
import com.syrenix.generator.element.query.element.GetElementsByLinkAttr;
import com.syrenix.generator.element.query.element.GetAttribute;
import com.syrenix.generator.element.query.element.GetChildren;
import com.syrenix.generator.element.query.element.GetContextElement;
import com.syrenix.generator.element.query.element.GetDocument;
import com.syrenix.generator.element.query.element.GetElementId;
import com.syrenix.generator.element.query.element.GetElementName;
import com.syrenix.generator.element.query.element.GetElementTypeName;
import com.syrenix.generator.element.query.element.GetParent;
import com.syrenix.generator.element.query.element.GetPosition;
import com.syrenix.generator.element.query.element.GetRootElement;
import com.syrenix.generator.element.query.element.HasAttribute;
import com.syrenix.generator.element.query.element.IsFirst;
import com.syrenix.generator.element.query.element.IsLast;
import com.syrenix.query.element.FilterElementsByExpressionFunction;
import com.syrenix.query.element.FilterElementsByKeyFunction;
import com.syrenix.query.element.FilterElementsByTypeFunction;
import com.syrenix.query.element.FindElementByFilterFunction;
import com.syrenix.elementmap.CheckElementByKey;
import com.syrenix.elementmap.CheckElementMap;
import com.syrenix.elementmap.CheckElementsByKey;
import com.syrenix.elementmap.CheckElementsByKeys;
import com.syrenix.elementmap.ClearElementMap;
import com.syrenix.elementmap.CountElementsByKey;
import com.syrenix.elementmap.CountElementsByKeys;
import com.syrenix.elementmap.CountMappedElements;
import com.syrenix.elementmap.CreateElementMap;
import com.syrenix.elementmap.CreateElementMaps;
import com.syrenix.elementmap.FindElementByKey;
import com.syrenix.elementmap.FindElementsByKey;
import com.syrenix.elementmap.FindElementsByKeyFiltered;
import com.syrenix.elementmap.FindElementsByKeys;
import com.syrenix.elementmap.FindLastElementByKey;
import com.syrenix.elementmap.FindOrLoadElementByKey;
import com.syrenix.elementmap.GetElementMapKeys;
import com.syrenix.elementmap.GetMappedElements;
import com.syrenix.elementmap.PrepareElementMap;
import com.syrenix.elementmap.PutElementByKey;
import com.syrenix.elementmap.PutElementByKeys;
import com.syrenix.elementmap.PutElementsByKey;
import com.syrenix.elementmap.PutElementsByKeys;
import com.syrenix.elementmap.RemoveElementByKey;
import com.syrenix.elementmap.RemoveElementMap;
import com.syrenix.elementmap.RemoveElementsByKey;
import com.syrenix.e.d.a.dsm.HasImageProvider;
import com.syrenix.e.d.a.dsm.ItemAt;
import com.syrenix.conversion.FormatFunction;
import com.syrenix.query.core.RoundFunction;
import com.syrenix.conversion.ToIntFunction;
import com.syrenix.conversion.ToNumberFunction;
import com.syrenix.conversion.ToArrayFunction;
import com.syrenix.conversion.ToBinaryFunction;
import com.syrenix.conversion.ToDateFunction;
import com.syrenix.conversion.ToEnumFunction;
import com.syrenix.conversion.ToVectorFunction;
import com.syrenix.query.core.ArgumentListFunction;
import com.syrenix.query.core.EchoFunction;
import com.syrenix.query.core.HashKeyFunction;
import com.syrenix.query.map.PutByKeyFunction;
import com.syrenix.query.subquery.BooleanQueryFunction;
import com.syrenix.query.subquery.ExecBooleanQueryFunction;
import com.syrenix.query.subquery.ExecFlexQueryFunction;
import com.syrenix.query.subquery.ExecSubqueryFunction;
import com.syrenix.query.subquery.FlexQueryFunction;
import com.syrenix.query.subquery.ParseBooleanQueryFunction;
import com.syrenix.query.subquery.ParseFlexQueryFunction;
import com.syrenix.query.subquery.RepeatFunction;
import com.syrenix.e.d.a.files.CallForName;
import com.syrenix.e.d.a.files.InstanceOfClass;
import com.syrenix.query.param.GetArrayParamQuery;
import com.syrenix.query.param.GetBooleanParamQuery;
import com.syrenix.query.param.GetElementParamQuery;
import com.syrenix.query.param.GetIntParamQuery;
import com.syrenix.query.param.GetNumberParamQuery;
import com.syrenix.query.param.GetParamQuery;
import com.syrenix.query.param.GetStringParamQuery;
import com.syrenix.query.param.HasParamValueQuery;
import com.syrenix.stocksection.CallStockSection;
import com.syrenix.stocksection.CheckStockSectionOutput;
import com.syrenix.generator.element.query.string.Concat;
import com.syrenix.generator.element.query.string.Replace;
import com.syrenix.generator.element.query.string.Split;
import com.syrenix.generator.element.query.string.Substring;
import com.syrenix.generator.element.query.string.ToLowerCase;
import com.syrenix.generator.element.query.string.ToUpperCase;
import com.syrenix.generator.element.query.string.Trim;
import com.syrenix.query.predecessor.CheckAllPredecessorsByTypes;
import com.syrenix.query.predecessor.CheckElementType;
import com.syrenix.query.predecessor.CheckPredecessorByType;
import com.syrenix.query.predecessor.CheckPredecessorsByTypes;
import com.syrenix.query.predecessor.FindElementTypeByName;
import com.syrenix.query.predecessor.FindElementsByType;
import com.syrenix.query.predecessor.FindPredecessorByPath;
import com.syrenix.query.predecessor.FindPredecessorByType;
import com.syrenix.query.predecessor.GetPredecessorsUntilType;
import com.syrenix.query.predecessor.IsInstanceOf;
import com.syrenix.query.predecessor.LoadElementTypes;
import com.syrenix.query.predecessor.ResolveElementType;
import com.syrenix.query.predecessor.ToElementTypeArray;
import com.syrenix.e.d.a.files.CopyFile;
import com.syrenix.e.d.a.files.CopyFiles;
import com.syrenix.e.d.a.files.DeleteDir;
import com.syrenix.generator.element.query.util.EncodeHtmlString;
import com.syrenix.e.d.a.files.EncodeJScriptString;
import com.syrenix.generator.element.query.util.EncodeXmlString;
import com.syrenix.e.d.a.files.MakeUniquePath;
import com.syrenix.e.d.a.vars.CheckVar;
import com.syrenix.e.d.a.vars.GetBooleanVar;
import com.syrenix.e.d.a.vars.GetElementVar;
import com.syrenix.e.d.a.vars.GetIntVar;
import com.syrenix.e.d.a.vars.GetNumberVar;
import com.syrenix.e.d.a.vars.GetStringVar;
import com.syrenix.e.d.a.vars.GetVar;
import com.syrenix.e.d.a.vars.IncVarQuery;
import com.syrenix.e.d.a.vars.RemoveVar;
import com.syrenix.e.d.a.vars.RemoveVars;
import com.syrenix.e.d.a.vars.SetVar;
import com.syrenix.e.d.a.vars.TraceVars;
import com.syrenix.path.LocationPathException;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.ElementList;
import com.syrenix.util.Messages;

import java.io.IOException;
import java.net.URL;

/**
 * Provides auxiliary methods for FlexQuery registration, image types
 * and generator exceptions.
 */
public class FlexQueryUtils {

    /**
     * Registers all FlexQuery functions and properties at the given registry.
     *
     * @param registry The FlexQuery registry
     */
    public static void registerAll(FunctionRegistry registry) {
        // Everything is written into the one registry passed in and nothing is kept in this class,
        // so each separate registry is filled by its own call. Class-owned properties and fields
        // come first, each class registering through its own static method that takes the
        // registry.
        GenContext.registerContextProperties(registry);
        XmlGeneratorBase.registerFlexQueryMetadata(registry);
        BaseOutputFormat.registerProperties(registry);
        StockIterator.registerProperties(registry);
        ExecutionSectionBlock.registerFlexQueryMembers(registry);
        StockSection.registerProperties(registry);
        ElementNode.registerQueryFields(registry);
        PooledAttribute.registerQueryFields(registry);
        ElementType.registerFunctions(registry);
        HyperTarget.registerFields(registry);

        // The parameter query classes each declare their own registration method name instead of a
        // shared register method, so adding one means calling whatever method that class declares.
        GetParamQuery.registerGetParam(registry);
        GetStringParamQuery.registerGetStringParam(registry);
        GetNumberParamQuery.registerGetNumberParam(registry);
        GetIntParamQuery.registerGetIntParam(registry);
        GetBooleanParamQuery.registerGetBooleanParam(registry);
        GetElementParamQuery.registerGetElementParam(registry);
        GetArrayParamQuery.registerGetArrayParam(registry);
        HasParamValueQuery.registerHasParamValue(registry);

        // The variable functions mostly use the common register method; IncVarQuery is the one
        // class in this group with a method name of its own.
        SetVar.register(registry);
        GetVar.register(registry);
        GetStringVar.register(registry);
        GetNumberVar.register(registry);
        GetIntVar.register(registry);
        GetBooleanVar.register(registry);
        GetElementVar.register(registry);
        IncVarQuery.registerIncVar(registry);
        CheckVar.register(registry);
        RemoveVar.register(registry);
        RemoveVars.register(registry);
        TraceVars.register(registry);

        CallStockSection.register(registry);
        CheckStockSectionOutput.register(registry);

        Concat.register(registry);
        Substring.register(registry);
        Replace.register(registry);
        Split.register(registry);
        Trim.register(registry);
        ToUpperCase.register(registry);
        ToLowerCase.register(registry);

        ToNumberFunction.register(registry);
        ToIntFunction.register(registry);
        RoundFunction.register(registry);

        Equals.register(registry);
        IsNull.register(registry);
        IsEmpty.register(registry);
        Contains.register(registry);
        StartsWith.register(registry);

        // The element filter functions also each declare a distinct registration method name.
        FilterElementsByTypeFunction.registerTypeFilter(registry);
        FilterElementsByExpressionFunction.registerExpressionFilter(registry);
        FilterElementsByKeyFunction.registerKeyFilter(registry);
        FindElementByFilterFunction.registerFindByFilter(registry);

        CreateElementMap.register(registry);
        CreateElementMaps.register(registry);
        PrepareElementMap.register(registry);
        RemoveElementMap.register(registry);
        CheckElementMap.register(registry);
        ClearElementMap.register(registry);
        CountMappedElements.register(registry);
        GetMappedElements.register(registry);
        GetElementMapKeys.register(registry);
        PutElementByKey.register(registry);
        PutElementByKeys.register(registry);
        PutElementsByKey.register(registry);
        PutElementsByKeys.register(registry);
        FindElementByKey.register(registry);
        FindLastElementByKey.register(registry);
        FindElementsByKeyFiltered.register(registry);
        FindElementsByKeys.register(registry);
        CountElementsByKey.register(registry);
        CountElementsByKeys.register(registry);
        CheckElementByKey.register(registry);
        CheckElementsByKey.register(registry);
        CheckElementsByKeys.register(registry);
        RemoveElementByKey.register(registry);
        RemoveElementsByKey.register(registry);
        FindOrLoadElementByKey.register(registry);
        FindElementsByKey.register(registry);

        LoadElementTypes.register(registry);
        ToElementTypeArray.register(registry);
        FindElementTypeByName.register(registry);
        FindElementsByType.register(registry);
        FindPredecessorByPath.register(registry);
        FindPredecessorByType.register(registry);
        CheckPredecessorByType.register(registry);
        CheckAllPredecessorsByTypes.register(registry);
        CheckPredecessorsByTypes.register(registry);
        GetPredecessorsUntilType.register(registry);

        FormatFunction.register(registry);
        GetAttribute.register(registry);
        HasAttribute.register(registry);
        GetAttrValues.register(registry);
        GetAttrTypedValue.register(registry);
        HasAttrValue.register(registry);
        GetElementByLinkAttr.register(registry);
        GetElementsByLinkAttr.register(registry);
        GetElementId.register(registry);
        GetElementName.register(registry);
        GetElementTypeName.register(registry);
        GetParent.register(registry);
        GetChildren.register(registry);
        CountChildren.register(registry);
        GetPosition.register(registry);
        IsFirst.register(registry);
        IsLast.register(registry);

        ArrayLength.register(registry);
        ArrayContains.register(registry);
        ArrayConcat.register(registry);
        ArraySort.register(registry);
        ArrayItem.register(registry);

        GetContextElement.register(registry);
        GetRootElement.register(registry);
        GetDocument.register(registry);
        IsDefined.register(registry);

        IsInstanceOf.register(registry);
        CheckElementType.register(registry);
        ResolveElementType.register(registry);

        IsNumber.register(registry);
        IsString.register(registry);
        IsBoolean.register(registry);

        EndsWith.register(registry);
        MinFunction.register(registry);
        MaxFunction.register(registry);
        Abs.register(registry);
        Length.register(registry);
        CompareFunction.register(registry);
        Coalesce.register(registry);
        Choose.register(registry);
        IsBlank.register(registry);
        HashCode.register(registry);
        ToStringFunction.register(registry);
        ToBooleanFunction.register(registry);
        Matches.register(registry);
        Tokenize.register(registry);
        Join.register(registry);
        Reverse.register(registry);
        Sort.register(registry);
        Count.register(registry);
        Distinct.register(registry);

        EncodeXmlString.register(registry);
        EncodeHtmlString.register(registry);
        ItemAt.register(registry);
        HasImageProvider.register(registry);

        EncodeJScriptString.register(registry);

        CopyFile.register(registry);
        CopyFiles.register(registry);
        DeleteDir.register(registry);
        MakeUniquePath.register(registry);
        CallForName.register(registry);
        InstanceOfClass.register(registry);

        ToArrayFunction.register(registry);
        ToVectorFunction.register(registry);
        ToEnumFunction.register(registry);
        ToDateFunction.register(registry);
        ToBinaryFunction.register(registry);
        EchoFunction.register(registry);
        HashKeyFunction.register(registry);
        ArgumentListFunction.register(registry);
        PutByKeyFunction.register(registry);

        BooleanQueryFunction.register(registry);
        FlexQueryFunction.register(registry);
        ParseFlexQueryFunction.register(registry);
        ParseBooleanQueryFunction.register(registry);
        ExecFlexQueryFunction.register(registry);
        ExecSubqueryFunction.register(registry);
        ExecBooleanQueryFunction.register(registry);
        RepeatFunction.register(registry);

        // Load additional function definitions from the properties resource, if present
        URL url = GOMContext.CLASS.getResource(
                "/com/syrenix/resources/flexquery_gom.properties");
        // With a leading slash, Class.getResource resolves the name from the class loader's root
        // rather than from GOMContext's package. If the resource is not on the classpath, url is
        // null and the step is skipped without error. This step runs after every built-in
        // registration above.
        if (url != null) {
            try {
                // The class used to locate the resource is also passed to loadDefinitions. Only
                // IOException is caught here, so any other exception from loading still leaves
                // registerAll.
                registry.loadDefinitions(url, GOMContext.CLASS);
            } catch (IOException e) {
                // ignored: the definitions are optional
            }
        }
    }

    /**
     * Releases every node in the list from last to first, then empties the list and returns how
     * many nodes it held; an empty list returns 0. Each entry must be an ElementNode, or the cast
     * throws before clear runs, and the nodes already released stay in the list.
     */
    static int releaseAll(final ElementList list) {
        final Object[] items = list.toArray();
        final int n = list.size();
        int i = n;
        while (--i >= 0)
            ((ElementNode) items[i]).release();
        list.clear();
        return n;
    }

    /**
     * Returns the integer code of the image format, calculated by the given
     * image file name.
     *
     * @param fileName A file name containing an image extension
     * @return 1 for WMF, 2 for EMF, 3 for JPEG, 4 for GIF, 5 for PNG, 6 for BMP,
     * or 0 if the format is not recognized
     */
    public static int imageTypeFromName(final String fileName) {
        int code = 0;
        // A name that Messages.hasText rejects skips all matching and yields 0.
        if (Messages.hasText(fileName)) {
            // Trimming and lower-casing make the match ignore case and surrounding blanks: "
            // Photo.JPEG " becomes "photo.jpeg" and gives 3. Only the ending counts, so "gif.txt"
            // and "a.png.bak" both give 0.
            final String name = fileName.trim().toLowerCase();
            if (name.endsWith(".gif"))
                code = 4;
            else if (name.endsWith(".png"))
                code = 5;
            else if (name.endsWith(".wmf"))
                code = 1;
            else if (name.endsWith(".emf"))
                code = 2;
            else if (name.endsWith(".jpg") || name.endsWith(".jpeg"))
                code = 3;
            else if (name.endsWith(".bmp"))
                code = 6;
        }
        return code;
    }

    /**
     * Returns the integer code of the image format, calculated by the given
     * image URL.
     *
     * @param url An URL whose file name contains an image extension
     * @return An integer code of the image format
     */
    public static int imageTypeFromUrl(final URL url) {
        // URL.getFile returns the path together with any query string, so a file of "/img/a.png"
        // gives 5 but "/img/a.png?v=2" gives 0; a null URL gives 0.
        return (url != null) ? imageTypeFromName(url.getFile())
                : 0;
    }

    /**
     * Returns the integer code of the image format, calculated by the given
     * string code.
     *
     * @param code Code of the image type: 'WMF', 'EMF', 'JPG', 'GIF', 'PNG'.
     * @return An integer code of the image format
     */
    public static int imageTypeFromCode(final String code) {
        int n = 0;
        // Matching is exact and case-sensitive, and equals is called on the literal, so a null
        // code simply returns 0. Codes such as "gif" or "JPEG" also give 0; only the five listed
        // codes give a non-zero result.
        if ("GIF".equals(code))
            n = 4;
        else if ("PNG".equals(code))
            n = 5;
        else if ("WMF".equals(code))
            n = 1;
        else if ("EMF".equals(code))
            n = 2;
        else if ("JPG".equals(code))
            n = 3;
        return n;
    }

    /**
     * Returns the integer code of the image format, calculated by the given
     * image bytes.
     *
     * @param data A {@link Binary} object containing the image
     * @return An integer code of the image format
     */
    public static int imageTypeFromBytes(final Binary data) {
        // Only the leading bytes are compared, against the signature constants in
        // GeneratorConstants, in the order GIF, PNG, JPEG, BMP, EMF, and the first match decides.
        // The result is 4, 5, 3, 6 or 2, or 0 for null data or no match.
        if (data != null) {
            final byte[] bytes = data.getBytes();
            if (ArrayUtil.startsWith(bytes, GeneratorConstants.GIF_SIGNATURE))
                return 4;
            else if (ArrayUtil.startsWith(bytes,
                    GeneratorConstants.PNG_SIGNATURE))
                return 5;
            else if (ArrayUtil.startsWith(bytes,
                    GeneratorConstants.JPEG_SIGNATURE))
                return 3;
            else if (ArrayUtil.startsWith(bytes,
                    GeneratorConstants.BMP_SIGNATURE))
                return 6;
            else if (ArrayUtil.startsWith(bytes,
                    GeneratorConstants.EMF_SIGNATURE))
                return 2;
        }
        return 0;
    }

    /**
     * A GeneratorException is copied into a new one that keeps its own source template and detail
     * wherever the matching argument is null. For example, wrapping with a null source and detail
     * "x" keeps the original location but replaces the detail. Any other SyreNixException is
     * passed with the arguments exactly as given, nulls included. Both branches build a new
     * object, so e itself is never returned.
     */
    static GeneratorException wrapException(SyreNixException e, TemplateLocation source,
                                            String detail) {
        return (e instanceof GeneratorException) ?
                new GeneratorException((GeneratorException) e,
                        ((source == null) ? ((GeneratorException) e).getSourceTemplate() : source),
                        ((detail == null) ? ((GeneratorException) e).getDetail() : detail)) :
                new GeneratorException(e, source, detail);
    }

    /**
     * Every type named in tpNames is looked up through the registry, and the results are merged
     * into one ElementType by TypeRegistry.makeUnion. A LocationPathException from the lookup is
     * not caught here and reaches the caller unchanged.
     */
    public static ElementType resolveTargetElement(final TypeRegistry reg, final String tpNames)
            throws LocationPathException {
        final ElementType types[] =
                reg.lookupTypes(tpNames, "Target Element Type(s)");
        return TypeRegistry.makeUnion(types);
    }
}
