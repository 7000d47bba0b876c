package com.syrenix.generator.element;

import com.syrenix.api.util.Binary;
import com.syrenix.util.LengthUnit;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * An image to be embedded in the output (RTF stores the image data in the document): the image
 * data or a file holding it, possibly a temporary file made for the purpose, and its size. The
 * temporary files are deleted at the end of the generation (deleteTempFile).
 */
public class ImageSource extends ImageInfo
{
	/** the file holding the image, or null */
	public File file = null;

	/** the image data, or null */
	public Binary binary = null;

	/** the location the image came from, or null */
	public String source = null;

	/** the image is read from this URL (not copied), or null */
	public URL url = null;

	/** the stream openStream opened, until close */
	private InputStream in = null;

	/** file is a temporary file */
	private boolean temp = false;

	/** the image has been handed to the output at least once */
	boolean used = false;

	/**
	 * No image.
	 */
	public ImageSource()
	{
	}

	public ImageSource(File file, boolean temp, int kind)
	{
		this.file = file;
		this.temp = temp;
		this.kind = kind;
	}

	public ImageSource(Binary binary, int kind)
	{
		this.binary = binary;
		this.kind = kind;
	}

	public ImageSource(URL url, int kind)
	{
		this.url = url;
		this.kind = kind;
	}

	/**
	 * Reads the size of the image file in the given unit.
	 */
	public void setUnit(LengthUnit unit)
	{
		if (file != null)
			readFile(unit, file.getPath());
		else if (url != null)
			readUrl(unit, url);
	}

	/**
	 * Opens the image data (file, data or URL); null when there is none or it cannot be read.
	 */
	public InputStream openStream()
	{
		close();
		try
		{
			if (file != null)
				in = new FileInputStream(file);
			else if (binary != null)
				in = new ByteArrayInputStream(binary.getBytes());
			else if (url != null)
				in = url.openStream();
		}
		catch (IOException e)
		{
			in = null;
		}
		return in;
	}

	/**
	 * Closes the stream openStream opened.
	 */
	public void close()
	{
		if (in != null)
		{
			try
			{
				in.close();
			}
			catch (IOException e)
			{
			}
			in = null;
		}
	}

	public void setSize(LengthUnit unit, int pixelWidth, int pixelHeight)
	{
		setPixelSize(unit, pixelWidth, pixelHeight);
	}

	public void markUsed()
	{
		used = true;
	}

	/**
	 * Deletes the file when it is a temporary one.
	 */
	public void deleteTempFile()
	{
		if (temp && file != null)
		{
			file.delete();
			file = null;
		}
	}
}
