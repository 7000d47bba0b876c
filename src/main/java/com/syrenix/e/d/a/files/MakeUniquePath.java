/*
 * Exposes makeUniquePath, which builds an output path from a parent directory, a base name and an
 * extension by delegating to the engine's resolveOutputPath with its last flag set to true. The
 * extension is cleaned first. On systems whose file separator is not '/', the separators in the
 * returned path are converted to '/'.
 */
package com.syrenix.e.d.a.files;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.generator.element.GenContext;
import com.syrenix.generator.element.GeneratorConstants;
import com.syrenix.util.FileUtils;
import com.syrenix.util.Messages;

import java.io.File;

/**
 * makeUniquePath(String parentDir, String name, String ext);
 * <p>
 * Create unique path.
 */
public final class MakeUniquePath extends FlexQueryBase
{
	public static void register(FunctionRegistry registry)
	{
		registry.register(
			"makeUniquePath",
			new ParamInfo []{
				new ParamInfo("parentDir", STRING_CLASS),
				new ParamInfo("name", STRING_CLASS),
				new ParamInfo("ext", STRING_CLASS)
			},
			GeneratorConstants.RESULT_DEFAULT,
			new MakeUniquePath());
	}

	public Object evaluate(EvalContext ctx)
		throws SyreNixException
	{
		GenContext genCtx = (GenContext)ctx.getGenContext();
		String parentDir = (String)arguments[0].evaluate(ctx);
		String name = (String)arguments[1].evaluate(ctx);
		String ext = (String)arguments[2].evaluate(ctx);
		// The extension is trimmed and passed through sanitizeFileName, and then every remaining
		// '/' and '\' is removed so that neither reaches resolveOutputPath as a separator.
		ext = FileUtils.sanitizeFileName(ext.trim());
		ext = Messages.removeChar(ext, '/');
		ext = Messages.removeChar(ext, '\\');
		parentDir = genCtx.getEngine().resolveOutputPath(
			parentDir, name, ext, true);
		if (File.separatorChar != '/')
		{
			parentDir = parentDir.replace(File.separatorChar, '/');
		}
		return parentDir;
	}
}
