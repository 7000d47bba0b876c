/*
 * Runs a nested template for one output element of the calling template, writing either a separate
 * file or, for output type 1, into the calling document. attachTo must run first: it reads the
 * output and root modes from the OutputSettings and compiles each configured expression once. Each
 * evaluation goes through openTemplate, which gets or reuses the nested generator instance, binds
 * its root element and passes parameters. It then runs the generation call chosen by output type,
 * and in a finally block unbinds the data source and resets the instance. Evaluation failures are
 * rethrown as GeneratorException tagged with the matching context string.
 */
package com.syrenix.generator.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.flexquery.ConstantQuery;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.category.WrappedQuery;
import com.syrenix.element.BaseElement;
import com.syrenix.element.NamedBinding;
import com.syrenix.element.OutputSettings;
import com.syrenix.element.ParamList;
import com.syrenix.element.StyleName;
import com.syrenix.element.TemplateImpl;
import com.syrenix.element.TemplateParameter;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.FileUtils;
import com.syrenix.util.Messages;
import com.syrenix.model.ValueScope;

import java.io.File;
import java.io.IOException;

public final class OutputGenerationTask implements CellContainer
{
	/**
	 * Context strings attached to a GeneratorException to name the expression that failed.
	 */
	private static final String OUTPUT_DIR_CONTEXT = "at Expression for Output Directory";
	private static final String OUTPUT_FILE_CONTEXT = "at Expression for Output File Name";
	private static final String ASSOC_DIR_CONTEXT = "at Expression for Associated Files Output Directory";
	private static final String INPUT_PATH_CONTEXT = "at Expression for Input Files Search Path";
	private static final String PASSED_ROOT_CONTEXT = "at Expression for Passed Root Element";
	private static final String DSM_PARAMS_CONTEXT = "at Expression for DSM Init Parameters";
	private static final String ROOT_ID_CONTEXT = "at Expression for Root Element ID";

	private OutputSettings context;
	/**
	 * Owner of the settings; used as the source location of every error raised here.
	 */
	BaseElement sourceNode;
	XmlGeneratorBase templateInstance;
	private GeneratorEngine manager;

	/**
	 * Both are set from the settings in attachTo; openTemplate may later switch outputType to 1.
	 */
	private int rootMode;
	private int outputType;

	/**
	 * Generator instance obtained by openTemplate and kept for reuse across evaluations.
	 */
	private XmlGeneratorBase currentInstance = null;

	private FlexQuery outputDirExpr = null;
	private FlexQuery outputFileNameExpr = null;
	private FlexQuery assocDirExpr = null;
	private FlexQuery inputPathExpr = null;
	private FlexQuery rootElementExpr = null;
	private FlexQuery dsmParamsExpr = null;
	private FlexQuery rootIdExpr = null;
	private ParamSpec[] passedParams = null;
	InputFileSpec[] inputFiles = null;

	OutputGenerationTask(OutputSettings context, XmlGeneratorBase templateInstance)
	{
		this.context = context;
		sourceNode = context.getOwner();
		this.templateInstance = templateInstance;
		manager = templateInstance.session;
	}

	@Override
	public void attachTo(AbstractElementExpression expression)
			throws GeneratorException
	{
		this.rootMode = context.getDsmMode();
		this.outputType = context.getOutputType();

		// Output type 1, which the error message calls 'into this document', is refused when the
		// owning element's type code is 0.
		switch (outputType)
		{
		case 0:
		{
			String str;
			if (Messages.hasText(str = context.getOutputDir()))
			{
				outputDirExpr = expression.compileFinish(str, OUTPUT_DIR_CONTEXT);
			}
			if (Messages.hasText(str = context.getFileName()))
			{
				outputFileNameExpr = expression.compileFinish(str, OUTPUT_FILE_CONTEXT);
			}
			if (Messages.hasText(str = context.getAssociatedDir()))
			{
				assocDirExpr = expression.compileFinish(str, ASSOC_DIR_CONTEXT);
			}
			break;
		}
		case 1:
			if (sourceNode.getTypeCode() == 0)
			{
				throw new GeneratorException("Output Type 'into this document' is not allowed !",
						sourceNode);
			}
		}

		// Root mode 0 takes the root from an expression, or the current element, over the caller's
		// data; mode 1 opens a data source from init parameters and an optional root ID.
		switch (rootMode)
		{
		case 0:
		{
			String expr;
			if (Messages.hasText(expr = context.getRootElement()))
			{
				rootElementExpr = expression.compileContext(expr, PASSED_ROOT_CONTEXT);
			}
			break;
		}
		case 1:
		{
			String str;
			if (Messages.hasText(str = context.getDsmInitParams()))
			{
				dsmParamsExpr = expression.compileTyped(str, FlexQueryTypes.OBJECT_ARRAY_CLASS,
						DSM_PARAMS_CONTEXT);
			}
			if (Messages.hasText(str = context.getDsmRootId()))
			{
				rootIdExpr = expression.compileExpression(str, ROOT_ID_CONTEXT);
			}
			break;
		}
		}

		int linkCount = context.getParamCount();
		if (linkCount > 0)
		{
			this.passedParams = (ParamSpec[])context
					.getItemArray(new ParamSpec[linkCount]);
			// For each spec, exactly one of boundParam and valueQuery ends up non-null, and
			// passParameters checks boundParam first.
			for (int i = 0; i < linkCount; i++)
			{
				ParamSpec item = passedParams[i];
				String expr = item.getDefaultName();
				// The default name holds the value expression; with none, the value comes from
				// this template's parameter of the same name, or is a constant null if there is
				// none.
				if (expr != null)
				{
					FlexQuery query = expression.compileExpression(expr,
							Messages.format("Invalid expression for Passed Parameter '%1%'",
									item.getName()));
					// a plain reference to a template parameter is bound directly
					if (query instanceof WrappedQuery)
					{
						FlexQuery inner = ((WrappedQuery)query).getWrapped();
						if (inner instanceof TemplateParameter)
						{
							item.boundParam = (TemplateParameter)inner;
							continue;
						}
					}
					item.valueQuery = query;
				}
				else
				{
					item.boundParam = (TemplateParameter)templateInstance.getBlock(item.getName());
					if (item.boundParam == null)
					{
						item.valueQuery = new ConstantQuery(null);
					}
				}
			}
		}
		if ((linkCount = context.getLinkCount()) > 0)
		{
			inputFiles = (InputFileSpec[])context.getLinkArray(new InputFileSpec[linkCount]);
			for (int i = 0; i < linkCount; i++)
			{
				InputFileSpec item = inputFiles[i];
				// ordinal is the symbol number the engine interns for the input file's name.
				item.ordinal = manager.internSymbol(item.getName());
				item.converter = (SiblingElement)item.getBinding();
			}
		}
		String str;
		// The input search path expression is compiled whatever the output type, since both
		// generation paths resolve it.
		if (Messages.hasText(str = context.getInputFilesPath()))
		{
			inputPathExpr = expression.compileFinish(str, INPUT_PATH_CONTEXT);
		}
	}

	@Override
	public boolean hasContent()
	{
		return true;
	}

	private String resolveOutputDir(GenContext genContext) throws GeneratorException
	{
		try
		{
			String str = genContext.evaluateAsString(outputDirExpr);
			// Forward slashes become the platform separator before the path is resolved against
			// the calling template's output directory, e.g. 'out/docs' becomes 'out\docs' where
			// the separator is a backslash.
			str = str.replace('/', File.separatorChar);
			return FileUtils.resolvePath(templateInstance.outputFiles.getOutputDir(), str);
		}
		catch (FlexQueryException ex)
		{
			throw new GeneratorException(ex, sourceNode, OUTPUT_DIR_CONTEXT);
		}
	}

	private String resolveOutputFileName(GenContext genContext, XmlGeneratorBase instance)
			throws GeneratorException
	{
		String str;
		if (outputFileNameExpr != null)
		{
			try
			{
				str = genContext.evaluateAsString(outputFileNameExpr).trim();
			}
			catch (FlexQueryException ex)
			{
				throw new GeneratorException(ex, sourceNode, OUTPUT_FILE_CONTEXT);
			}
		}
		else
		{
			// Without a name expression the template's own name is used; only an expression result
			// is trimmed, and an empty result of either kind is an error.
			str = instance.template.getTemplateName();
		}
		if (str.length() == 0)
		{
			throw new GeneratorException("Empty Output File Name !", sourceNode);
		}
		return str;
	}

	private String resolveAssocDir(GenContext genContext) throws GeneratorException
	{
		if (assocDirExpr != null)
		{
			try
			{
				String name = genContext.evaluateAsString(assocDirExpr);
				return name.replace('/', File.separatorChar);
			}
			catch (FlexQueryException ex)
			{
				throw new GeneratorException(ex, sourceNode, ASSOC_DIR_CONTEXT);
			}
		}
		else
		{
			// With no expression the empty string is returned rather than null.
			return Messages.EMPTY;
		}
	}

	private String resolveInputPath(GenContext genContext) throws GeneratorException
	{
		if (inputPathExpr != null)
		{
			try
			{
				String str = genContext.evaluateAsString(inputPathExpr);
				str = str.trim();
				str = str.replace('/', File.separatorChar);
				// A blank result, after trimming, falls back to the calling template's search
				// path.
				return (str.length() > 0) ? str : templateInstance.getInputFilesPath();
			}
			catch (FlexQueryException ex)
			{
				throw new GeneratorException(ex, sourceNode, INPUT_PATH_CONTEXT);
			}
		}
		else
		{
			return templateInstance.getInputFilesPath();
		}
	}

	private XmlGeneratorBase openTemplate(GenContext genContext) throws GeneratorException
	{
		TemplateImpl template;
		// A cached instance whose parent is null is reused with its template; otherwise one is
		// obtained from the output format, with plain text file output using the engine's text
		// format.
		if (currentInstance != null && currentInstance.parent == null)
		{
			template = currentInstance.template;
		}
		else
		{
			BaseOutputFormat format = ((outputType == 0)
					&& context.isPlainText()) ? manager.getTextOutput() : templateInstance.format;
			try
			{
				currentInstance = format.getOrCreateInstance(templateInstance,
						context.getTemplateFile(), rootMode, outputType);
				template = currentInstance.template;
			}
			catch (IOException ex)
			{
				throw new GeneratorException(ex, sourceNode, context.describeTemplate());
			}
			catch (GeneratorException ex)
			{
				throw new GeneratorException(ex, sourceNode, context.describeTemplate());
			}
			catch (SyreNixException ex)
			{
				throw new GeneratorException(ex, sourceNode, context.describeTemplate());
			}
			// A kind-1 template may only be called from a kind-1 template.
			if (currentInstance.templateKind == 1
					&& templateInstance.templateKind != 1)
			{
				throw new GeneratorException(new SyreNixException(template.getIncompatibilityMessage(
						templateInstance.template, templateInstance.template.getFullPath()),
						true), sourceNode, context.describeOutput());
			}
			// Template type 2 forces output type 1; the change is stored in the field, so later
			// evaluations keep it.
			if (template.getTemplateType() == 2)
			{
				outputType = 1;
			}
		}
		template.setParentContext(sourceNode);
		// With output type 1 the root section hangs under the calling element, otherwise under its
		// own template.
		if (outputType == 1)
		{
			template.getRootSection().setParent(sourceNode);
		}
		else
		{
			template.getRootSection().setParent(template);
		}
		// Chains the nested element model under the caller's as its parent scope.
		currentInstance.elementModel.setParentContainer(
				(ValueScope)templateInstance.elementModel);
		currentInstance.setParent(templateInstance);
		// Parameters are passed only after a root is bound; with no root, null is returned and
		// nothing is generated.
		if (!bindRootElement(genContext, currentInstance))
		{
			return null;
		}
		passParameters(genContext, currentInstance.templateBlocks);
		return currentInstance;
	}

	private boolean bindRootElement(GenContext genContext, XmlGeneratorBase instance)
			throws GeneratorException
	{
		// Returns false when no root element or data source is found, so the caller skips
		// generation.
		DsmContext dsmContext = null;
		ElementNode rootElement = null;
		switch (rootMode)
		{
		case 0:
		{
			if (rootElementExpr != null)
			{
				try
				{
					rootElement = genContext.evaluateElement(rootElementExpr);
					if (rootElement == null)
					{
						return false;
					}
				}
				catch (SyreNixException ex)
				{
					throw new GeneratorException(ex, sourceNode, PASSED_ROOT_CONTEXT);
				}
			}
			else
			{
				rootElement = genContext.currentElement();
			}
			// Mode 0 shares the caller's data binding and points its info at the nested instance;
			// the finally blocks of the evaluate methods point it back.
			dsmContext = this.templateInstance.dsmBinding;
			dsmContext.setInfo(instance);
			break;
		}
		case 1:
		{
			Object[] params = null;
			if (dsmParamsExpr != null)
			{
				try
				{
					params = (Object[])genContext.evaluateObject(dsmParamsExpr);
				}
				catch (FlexQueryException ex)
				{
					throw new GeneratorException(ex, sourceNode, DSM_PARAMS_CONTEXT);
				}
			}
			try
			{
				// bindData gets an empty array when no init parameters are configured; a null
				// result means there is no data source.
				dsmContext = instance.bindData((params != null) ? params : ArrayUtil.EMPTY_ARRAY);
			}
			catch (DSMException ex)
			{
				throw new GeneratorException(ex, sourceNode);
			}
			if (dsmContext == null)
			{
				return false;
			}
			if (rootIdExpr != null)
			{
				try
				{
					rootElement = dsmContext.getElement(genContext.evaluateObject(rootIdExpr));
				}
				catch (FlexQueryException ex)
				{
					// The data source opened above is disposed before the failure is rethrown.
					dsmContext.dispose();
					throw new GeneratorException(ex, sourceNode, ROOT_ID_CONTEXT);
				}
			}
			else
			{
				rootElement = dsmContext.getRoot();
			}
			if (rootElement == null)
			{
				// A missing root also disposes the data source before giving up.
				dsmContext.dispose();
				return false;
			}
			break;
		}
		}
		try
		{
			instance.setDsmBinding(dsmContext);
			instance.setRootElement(rootElement);
		}
		catch (SyreNixException ex)
		{
			throw FlexQueryUtils.wrapException(ex, sourceNode, null);
		}
		return true;
	}

	private void passParameters(GenContext genContext, ParamList paramList)
			throws GeneratorException
	{
		// Receiving parameters are looked up by position in this array.
		Object[] params = paramList.getParams().toArray();
		if (passedParams != null)
		{
			for (int i = 0, length = passedParams.length; i < length; i++)
			{
				ParamSpec spec = passedParams[i];
				// On the first call the name is looked up and checked, and the position is stored
				// in paramIndex, so later calls skip both checks; e.g. a spec 'x' found at 2 reads
				// params[2] directly from then on.
				int index = spec.paramIndex;
				TemplateParameter receiver;
				// the receiving parameter index is looked up once and then cached
				if (index < 0)
				{
					if ((index = paramList.indexOfName(spec.getName())) < 0)
					{
						StringBuffer sb = new StringBuffer();
						Messages.appendFormat(sb, "Cannot pass the value of parameter '%1%' of template:\n%2%",
								spec.getName(), paramList.getOwner().getSourceLocation());
						sb.append("\nThis template has no parameter with such a name!");
						throw new GeneratorException(sb.toString(), sourceNode);
					}
					receiver = (TemplateParameter)params[index];
					if (receiver.isFixed())
					{
						StringBuffer sb = new StringBuffer();
						Messages.appendFormat(sb, "Cannot pass the value of parameter '%1%' of template:\n%2%",
								spec.getName(), paramList.getOwner().getSourceLocation());
						sb.append("\nThe receiving parameter is fixed, so its value cannot be passed from the outside!");
						throw new GeneratorException(sb.toString(), sourceNode);
					}
					spec.paramIndex = index;
				}
				else
				{
					receiver = (TemplateParameter)params[index];
				}
				try
				{
					// A bound parameter is copied with assignFrom; otherwise the value query is
					// evaluated in the current context.
					if (spec.boundParam != null)
					{
						receiver.assignFrom(spec.boundParam);
					}
					else
					{
						receiver.setValue(genContext.evaluateObject(spec.valueQuery));
					}
				}
				catch (FlexQueryException ex)
				{
					String message = Messages.format(
							"at Expression for Passed Parameter '%1%'", spec.getName());
					throw new GeneratorException(ex, sourceNode, message);
				}
				catch (SyreNixException ex)
				{
					String message = Messages.format("When passing parameter '%1%'",
							spec.getName());
					throw new GeneratorException(ex, sourceNode, message);
				}
			}
		}
	}

	@Override
	public boolean evaluateSingle(GenContext genContext) throws GeneratorException
	{
		// For separate-file output without empty suppression the answer is true without opening
		// the template.
		if (outputType == 0
				&& !context.isSuppressEmpty())
		{
			return true;
		}
		XmlGeneratorBase instance = null;
		boolean result = false;
		try
		{
			switch (outputType)
			{
			case 0:
				if (context.isSuppressEmpty())
				{
					// With suppression the section is actually generated to find out whether it
					// yields anything.
					if ((instance = openTemplate(genContext)) != null)
					{
						result = instance.generateSection(resolveOutputDir(genContext),
								resolveOutputFileName(genContext, instance),
								resolveAssocDir(genContext), resolveInputPath(genContext));
					}
				}
				else
				{
					result = true;
				}
				break;
			case 1:
				if ((instance = openTemplate(genContext)) != null)
				{
					result = instance.generateFromRenderer(genContext, resolveInputPath(genContext));
				}
				break;
			}
		}
		finally
		{
			// A data source opened in mode 1 is cleared, while the shared binding of mode 0 is
			// pointed back at the calling template; the instance is then reset.
			if (instance != null)
			{
				if (rootMode == 1)
				{
					instance.clearDsm();
				}
				else
				{
					instance.dsmBinding.setInfo(templateInstance);
				}
				instance.reset();
			}
		}
		return result;
	}

	@Override
	public boolean evaluate(GenContext genContext, boolean flag)
			throws GeneratorException
	{
		boolean generated = false;
		XmlGeneratorBase instance = null;
		try
		{
			if ((instance = openTemplate(genContext)) != null)
			{
				String inputPath = resolveInputPath(genContext);
				switch (outputType)
				{
				case 0:
				{
					String outDir = resolveOutputDir(genContext);
					String outFile = resolveOutputFileName(genContext, instance);
					String assocDir = resolveAssocDir(genContext);
					// generatePart reports content only under empty suppression in a
					// multi-document generator.
					if (context.isSuppressEmpty() && instance.multiDocument)
					{
						// nothing was generated, so the file entry is dropped
						if (!(generated = instance.generatePart(outDir, outFile, assocDir,
								inputPath, true)))
						{
							manager.removeFileEntry(instance.outputFiles.getOutputFile());
						}
					}
					else
					{
						// Otherwise the part always counts as generated.
						instance.generatePart(outDir, outFile, assocDir, inputPath, false);
						generated = true;
					}
					break;
				}
				case 1:
					generated = instance.generateFromRenderer(genContext, inputPath, flag);
					break;
				}
			}
		}
		finally
		{
			if (instance != null)
			{
				if (rootMode == 1)
				{
					instance.clearDsm();
				}
				else
				{
					instance.dsmBinding.setInfo(templateInstance);
				}
				instance.reset();
			}
		}
		return generated;
	}

	@Override
	public int count(GenContext genContext) throws GeneratorException
	{
		int count = 0;
		XmlGeneratorBase instance = null;
		// When the block flag is off, this element's overrides are applied to the template body
		// and restored in finally.
		boolean flag = genContext.isBlockFlag();
		try
		{
			if ((instance = openTemplate(genContext)) != null)
			{
				if (!flag)
				{
					instance.templateBody.applyOverrides(this);
				}
				String inputPath = resolveInputPath(genContext);
				switch (outputType)
				{
				case 0:
				{
					String outputDir = resolveOutputDir(genContext);
					String outFile = resolveOutputFileName(genContext, instance);
					String assocDir = resolveAssocDir(genContext);
					// Under empty suppression in a multi-document generator, a section that
					// produces nothing leaves count at 0 and skips the segment.
					if (context.isSuppressEmpty() && instance.multiDocument)
					{
						if (!instance.generateSection(outputDir, outFile, assocDir, inputPath))
						{
							break;
						}
					}
					// The progress unit is read before generating so the report after it uses the
					// same unit; progress is reported only when the calling template is
					// multi-document.
					String unit = templateInstance.session.getProgressUnit();
					instance.generateSegment(outputDir, outFile, assocDir, inputPath);
					if (templateInstance.multiDocument)
					{
						templateInstance.session.reportProgress(unit, false);
					}
					count = 1;
					break;
				}
				case 1:
					count = instance.generateFromRendererCount(genContext, inputPath);
					break;
				}
			}
		}
		catch (IOException ex)
		{
			throw new GeneratorException(ex.toString(), sourceNode);
		}
		finally
		{
			if (instance != null)
			{
				// The nested instance's generated count is added to the caller's even when
				// generation threw.
				templateInstance.generatedCount += instance.generatedCount;
				if (rootMode == 1)
				{
					instance.clearDsm();
				}
				else
				{
					instance.dsmBinding.setInfo(templateInstance);
				}
				if (!flag)
				{
					instance.templateBody.restoreAll();
				}
				instance.reset();
			}
		}
		return count;
	}

	/**
	 * Input file link; attachTo fills in ordinal and converter.
	 */
	static final class InputFileSpec extends NamedBinding
	{
		int ordinal;
		SiblingElement converter;
	}

	/**
	 * Passed parameter; paramIndex stays -1 until passParameters resolves the receiving parameter.
	 */
	static final class ParamSpec extends StyleName
	{
		FlexQuery valueQuery = null;
		TemplateParameter boundParam = null;
		int paramIndex = -1;
	}

}
