/*
 * Exposes copyFile, a query function that evaluates a source URI and a destination directory,
 * delegates the copy to the generation engine's copyFile and returns whatever that call returns.
 * register declares the two string parameters.
 */
package com.syrenix.e.d.a.files;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.generator.element.GenContext;
import com.syrenix.generator.element.GeneratorConstants;

/**
 *	@syrenix.desc copyFile(String srcUri, String dstDir)
 */
public final class CopyFile extends FlexQueryBase
{
	public static void register(FunctionRegistry registry)
	{
		registry.register(
			"copyFile",
			new ParamInfo []{
				new ParamInfo("srcURI", STRING_CLASS),
				new ParamInfo("dstDir", STRING_CLASS),
			},
			GeneratorConstants.RESULT_DEFAULT,
			new CopyFile());
	}

	public Object evaluate(EvalContext ctx)
		throws SyreNixException
	{
		GenContext genCtx = (GenContext)ctx.getGenContext();
		String srcUri = (String)this.arguments[0].evaluate(ctx);
		String dstDir = (String)this.arguments[1].evaluate(ctx);
		// Neither string is trimmed or checked here; both reach the engine exactly as evaluated.
		return genCtx.getEngine().copyFile(srcUri, dstDir);
	}
}
