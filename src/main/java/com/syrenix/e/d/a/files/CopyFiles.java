/*
 * Exposes copyFiles with two signatures: source and destination directories, or those plus a
 * recursive flag and an array of subdirectory names to exclude. evaluate turns the exclude array
 * into a String array, or null when no usable name remains, then passes all four values to the
 * engine's compareFiles and returns its result.
 */
package com.syrenix.e.d.a.files;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.generator.element.GenContext;
import com.syrenix.generator.element.GeneratorConstants;
import com.syrenix.util.Messages;

import java.util.Vector;

/**
 * @syrenix.desc copyFiles(String srcDir, String dstDir, boolean recursive, Object[] excludeSubdirs)
 */
public final class CopyFiles extends FlexQueryBase
{
	public static void register(FunctionRegistry registry)
	{
		ParamInfo fromP =
			new ParamInfo("srcDir", STRING_CLASS);
		ParamInfo toP =
			new ParamInfo("dstDir", STRING_CLASS);
		registry.register(
			"copyFiles",
			new ParamInfo[][]{
				new ParamInfo[]{
					fromP,
					toP,
				},
				new ParamInfo []{
					fromP,
					toP,
					new ParamInfo("recursive", BOOLEAN_CLASS),
					new ParamInfo("excludeSubdirs", OBJECT_ARRAY_CLASS),
				}
			},
			GeneratorConstants.RESULT_DEFAULT,
			new CopyFiles());
	}

	public Object evaluate(EvalContext ctx)
		throws SyreNixException
	{
		GenContext genCtx = (GenContext)ctx.getGenContext();
		String srcDir = (String)this.arguments[0].evaluate(ctx);
		String dstDir = (String)this.arguments[1].evaluate(ctx);
		boolean recursive = false;
		String[] exclude = null;
		// With only two arguments, recursive stays false and exclude stays null.
		if (this.argumentCount > 2)
		{
			recursive = this.evaluateBoolean(ctx, 2);
			Object[] excludeArgs = (Object[])this.arguments[3].evaluate(ctx);
			if (excludeArgs != null && excludeArgs.length > 0)
			{
				Vector names = new Vector(excludeArgs.length);
				for (int i = 0; i < excludeArgs.length; i++)
				{
					Object object = excludeArgs[i];
					// Each entry is converted with toString and trimmed, and null or blank entries
					// are skipped, so {" lib ", null, ""} yields {"lib"}.
					String name = object != null
						? object.toString().trim()
						: Messages.EMPTY;
					if (name.length() > 0)
					{
						names.add(name);
					}
				}
				// An array holding only blank entries produces null rather than an empty array.
				if (!names.isEmpty())
				{
					exclude = new String[names.size()];
					names.toArray(exclude);
				}
			}
		}
		return genCtx.getEngine().compareFiles(srcDir, dstDir, recursive, exclude);
	}
}
