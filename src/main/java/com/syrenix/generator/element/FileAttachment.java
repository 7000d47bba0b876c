package com.syrenix.generator.element;

import com.syrenix.element.Size;
import com.syrenix.util.LengthUnit;

/**
 * An image file the output refers to (made by ElementImageBuilder): the file path, where the
 * image came from, and its size. An attachment without a path stands for an image that could not
 * be had; the formats write nothing for it.
 */
public class FileAttachment extends ImageInfo
{
	/** the image file the output refers to, or null */
	public String filePath = null;

	/** the location the image came from (file, URL), or null */
	public String source = null;

	public FileAttachment()
	{
	}

	public FileAttachment(String filePath)
	{
		this.filePath = filePath;
	}

	/**
	 * The same image saved again under another path.
	 */
	public FileAttachment(FileAttachment prev, String filePath)
	{
		super(prev);
		this.source = prev.source;
		this.filePath = filePath;
	}

	/**
	 * Reads the size of the image file in the given unit.
	 */
	public void setUnit(LengthUnit unit)
	{
		if (filePath != null)
			readFile(unit, filePath);
	}

	public void setSize(LengthUnit unit, int pixelWidth, int pixelHeight)
	{
		setPixelSize(unit, pixelWidth, pixelHeight);
	}

	public Size getSize()
	{
		return toDimension();
	}
}
