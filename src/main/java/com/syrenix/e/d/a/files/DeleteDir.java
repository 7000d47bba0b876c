/*
 * Exposes deleteDir, which removes a directory given by path and returns Boolean.TRUE or FALSE.
 * With a second argument of false it only attempts to delete the directory itself. Otherwise
 * deleteTree removes the whole tree depth-first, reporting progress through the generation
 * context's progress indicator and stopping once that indicator is cancelled.
 */
package com.syrenix.e.d.a.files;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.generator.ProgressIndicator;
import com.syrenix.generator.element.GenContext;
import com.syrenix.generator.element.GeneratorConstants;
import com.syrenix.util.FileUtils;
import com.syrenix.util.Messages;

import java.io.File;

/**
 *	@syrenix.desc deleteDir(String fileName)
 */
public class DeleteDir extends FlexQueryBase
{
	public static void register(FunctionRegistry registry)
	{
		ParamInfo dirP =
			new ParamInfo("dir", STRING_CLASS);
		registry.register(
			"deleteDir",
			new ParamInfo[][]{
				new ParamInfo []{dirP},
				new ParamInfo []{dirP, new ParamInfo("all", BOOLEAN_CLASS)}
			},
			GeneratorConstants.RESULT_DEFAULT,
			new DeleteDir());
	}

	/**
	 * Deletes dir recursively: subdirectories first, then plain files, then dir itself. A failed
	 * delete is recorded but the walk continues, so the result is false if any delete failed; a
	 * cancellation returns false at once and leaves the rest in place.
	 */
	private boolean deleteTree(File dir, ProgressIndicator pi)
	{
		boolean ok = true;
		File[] files = dir.listFiles();
		// listFiles returns null when dir cannot be listed, and that counts as a failure.
		if (files == null) { return false; }
		int count = files.length;
		// First, delete all subdirectories
		for (int i = 0; i < count; i++)
		{
			if (pi.isCancelled()) { return false; }
			File file = files[i];
			if (file.isDirectory())
			{
				if (!deleteTree(file, pi))
				{
					ok = false;
				}
			}
		}
		// Then, delete all files within target directory
		if (pi.isEnabled())
		{
			pi.setMessage(Messages.format(
				"Deleting %1%",
				FileUtils.shortenPath(dir, pi.isFinished())));
		}
		for (int i = 0; i < count; i++)
		{
			if (pi.isCancelled()) { return false; }
			File file = files[i];
			if (file.isFile())
			{
				if (!file.delete())
				{
					ok = false;
				}
			}
		}
		if (pi.isCancelled()) { return false; }
		// Delete directory itself
		if (!dir.delete())
		{
			ok = false;
		}
		return ok;
	}

	public Object evaluate(EvalContext ctx)
		throws SyreNixException
	{
		boolean ok = false;
		String fileName = ((String)this.arguments[0].evaluate(ctx)).trim();
		if (fileName.length() > 0)
		{
			fileName = FileUtils.normalizeSeparators(fileName);
			File file = new File(fileName);
			// A blank path, or a path that is not an existing directory, returns FALSE.
			if (file.isDirectory())
			{
				if (this.argumentCount > 1)
				{
					if (!this.evaluateBoolean(ctx, 1))
					{
						ok = file.delete();
						return ok ? Boolean.TRUE : Boolean.FALSE;
					}
				}
				ProgressIndicator pi =
					((GenContext)ctx.getGenContext()).getProgressIndicator();
				String oldMessage = pi.getMessage();
				ok = this.deleteTree(file, pi);
				// The message saved before the walk is restored only when the indicator is enabled
				// and not cancelled, so a cancelled run keeps its last "Deleting" message.
				if (pi.isEnabled() && !pi.isCancelled())
				{
					pi.setMessage(oldMessage);
				}
			}
		}
		return ok ? Boolean.TRUE : Boolean.FALSE;
	}
}
