/*
 * Holds an image's kind, its size in a length unit and in pixels, and its path. readFile and
 * readUrl take the kind from the name or URL when it is unset. They then either parse a WMF or EMF
 * header from a stream through readStream, or load a raster image and take its pixel size through
 * setImage. Errors on the metafile path are swallowed, which leaves the size fields as they were.
 */
package com.syrenix.generator.element;

import com.syrenix.element.Size;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.FileUtils;
import com.syrenix.util.ImageUtils;
import com.syrenix.util.LengthUnit;

import java.awt.Image;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ImageInfo
{
	public int			kind			 = 0;

	public int			sourceType		 = 0;

	public float		width;

	public float		height;

	public int			pixelWidth;

	public int			pixelHeight;

	public float		scale;

	public String		path			 = null;

	public ImageInfo()
	{
	}

	public ImageInfo(ImageInfo source)
	{
		// don't copy the scale
		kind = source.kind;
		sourceType = source.sourceType;
		width = source.width;
		height = source.height;
		pixelWidth = source.pixelWidth;
		pixelHeight = source.pixelHeight;

		// shallow copy
		path = source.path;
	}

	public Size toDimension()
	{
		return new Size(width, height);
	}

	void setPixelSize(LengthUnit unit, int pixelWidth, int pixelHeight)
	{
		this.pixelWidth = pixelWidth;
		this.pixelHeight = pixelHeight;

		// The physical size is derived from the pixels through the unit's screen-pixel conversion,
		// so both pairs stay consistent.
		width = unit.fromScreenPixels(pixelWidth);
		height = unit.fromScreenPixels(pixelHeight);
	}

	void setImage(LengthUnit unit, Image image)
	{
		if (image != null)
		{
			pixelWidth = image.getWidth(null);
			pixelHeight = image.getHeight(null);
		}
		else
		{
			// A missing image yields a zero size rather than an error.
			pixelWidth = 0;
			pixelHeight = 0;
		}

		width = unit.fromScreenPixels(pixelWidth);
		height = unit.fromScreenPixels(pixelHeight);
	}

	private void readStream(LengthUnit unit, InputStream in) throws Exception
	{
		switch (kind)
		{
		case 1: // WMF
		{
			// The first four bytes decide the layout. A signature match means a placeable header
			// with a bounding box; otherwise sourceType 1 is recorded and no size is read.
			byte[] headerBytes = FileUtils.readBytesRange(in, 0, 4);

			if (ArrayUtil.startsWith(headerBytes, GeneratorConstants.WMF_SIGNATURE))
			{
				sourceType = 2;

				// placeable header
				FileUtils.skipExact(in, 2);

				// bounding box
				int x1 = (short) FileUtils.readLittleEndian(in, 2);
				// These coordinates are 16-bit little-endian values cast to short, so negative
				// corners keep their sign.
				int y1 = (short) FileUtils.readLittleEndian(in, 2);
				int x2 = (short) FileUtils.readLittleEndian(in, 2);
				int y2 = (short) FileUtils.readLittleEndian(in, 2);

				// inch
				int inch = (short) FileUtils.readLittleEndian(in, 2);

				// dimension
				width = (float) (x2 - x1) / inch;
				// The width in inches is the box extent divided by the units-per-inch field: x1 0,
				// x2 2880 and inch 1440 give 2 inches. That value is converted to points, then to
				// the target unit, rounded, and passed through toInchesInt for pixelWidth.
				width = LengthUnit.inchesToPoints(width);
				width = unit.fromPoints(width);
				width = unit.roundValue(width);
				pixelWidth = unit.toInchesInt(width);

				height = (float) (y2 - y1) / inch;
				height = LengthUnit.inchesToPoints(height);
				height = unit.fromPoints(height);
				height = unit.roundValue(height);
				pixelHeight = unit.toInchesInt(height);
			}
			else
			{
				sourceType = 1;
			}
		}
			break;

		case 2: // EMF
		{
			// The bounds follow an 8-byte skip, and the 4-byte signature comes after 16 more
			// bytes. The sizes are set only when that signature matches and are otherwise left
			// untouched.
			FileUtils.skipExact(in, 8);

			int x1 = FileUtils.readLittleEndian(in, 4);
			int y1 = FileUtils.readLittleEndian(in, 4);
			int x2 = FileUtils.readLittleEndian(in, 4);
			int y2 = FileUtils.readLittleEndian(in, 4);

			FileUtils.skipExact(in, 16);

			byte[] headerBytes = FileUtils.readBytesRange(in, 0, 4);

			if (ArrayUtil.startsWith(headerBytes, GeneratorConstants.EMF_SIGNATURE))
			{
				pixelWidth = x2 - x1;
				pixelHeight = y2 - y1;

				width = unit.fromScreenPixels(pixelWidth);
				height = unit.fromScreenPixels(pixelHeight);
			}
		}
			break;

		default:
			break;
		}
	}

	void readFile(LengthUnit unit, String fileName)
	{
		// A kind set beforehand wins over the name-based guess.
		if (kind == 0)
		{
			kind = FlexQueryUtils.imageTypeFromName(fileName);
		}

		switch (kind)
		{
		case 1:
		case 2:
		{
			InputStream in = null;

			try
			{
				in = new FileInputStream(fileName);
				readStream(unit, in);
			}
			catch (Exception ex)
			{
			}
			finally
			{
				if (in != null)
				{
					try
					{
						in.close();
					}
					catch (IOException ex)
					{
					}
				}
			}
		}
			break;

		default:
			Image image = ImageUtils.loadImage(fileName);
			setImage(unit, image);
			break;
		}
	}

	void readUrl(LengthUnit unit, URL url)
	{
		if (kind == 0)
		{
			kind = FlexQueryUtils.imageTypeFromUrl(url);
		}

		switch (kind)
		{
		case 1:
		case 2:
		{
			InputStream in = null;

			try
			{
				in = url.openStream();
				readStream(unit, in);
			}
			catch (Exception ex)
			{
			}
			finally
			{
				if (in != null)
				{
					try
					{
						in.close();
					}
					catch (IOException ex)
					{
					}
				}
			}
		}
			break;

		default:
			Image image = ImageUtils.loadImage(url);
			setImage(unit, image);
			break;
		}
	}
}
