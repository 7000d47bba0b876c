/*
 * Holds an image's format, status, size in a length unit, pixel size and source. The load methods
 * detect the format when it is 0. For formats 1 and 2 they parse the header from a file or URL
 * stream; otherwise they load the image through ImageUtils and take its pixel size. Sizes are
 * converted with the LengthUnit passed in.
 */
package com.syrenix.expression;

import com.syrenix.util.FileUtils;
import com.syrenix.util.ImageUtils;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.LengthUnit;
import com.syrenix.element.Size;
import java.awt.Image;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ImageInfo {
  public int format = 0;

  public int status = 0;

  public float width;

  public float height;

  public int pixelWidth;

  public int pixelHeight;

  public float resolution;

  public String source = null;

  public ImageInfo () {
  }

  public ImageInfo (com.syrenix.expression.ImageInfo info) {
    format      = info.format;
    status      = info.status;
    width       = info.width;
    height      = info.height;
    pixelWidth  = info.pixelWidth;
    pixelHeight = info.pixelHeight;
    source      = info.source;
  }

  public Size toSize() {
    return new Size (width, height);
  }

  void setPixels (LengthUnit rm, int pw, int ph) {
    pixelWidth  = pw;
    pixelHeight = ph;
    width       = rm.fromScreenPixels (pw);
    height      = rm.fromScreenPixels (ph);
  }

  /**
   * A null image yields 0 by 0 pixels, and width and height are converted from those zeros.
   */
  void setFromImage (LengthUnit rm, Image img) {
    if (img != null) {
      pixelWidth  = img.getWidth (null);
      pixelHeight = img.getHeight (null);
    }
    else {
      pixelWidth  = 0;
      pixelHeight = 0;
    }
    width  = rm.fromScreenPixels (pixelWidth);
    height = rm.fromScreenPixels (pixelHeight);
  }

  /**
   * Reads only the leading header fields, so the stream must be positioned at its start.
   */
  private void readHeader (LengthUnit rm, InputStream istream) throws Exception {
    switch (format) {
      case 1: {
        byte[] b = FileUtils.readBytes (istream, 0, 4);
        // Status 2 marks a matching signature and status 1 a mismatch; on a mismatch the sizes
        // stay as they were.
        if (ArrayUtil.startsWith (b, DefinitionSet.WMF_KEY)) {
          status = 2;
          FileUtils.skip (istream, 2);
          short left        = (short) FileUtils.readValue (istream, 2);
          short top         = (short) FileUtils.readValue (istream, 2);
          short right       = (short) FileUtils.readValue (istream, 2);
          short bottom      = (short) FileUtils.readValue (istream, 2);
          short inchFactor  = (short) FileUtils.readValue (istream, 2);
          // The float cast makes the division fractional. Extents 0 and 720 with a factor of 1440
          // give 0.5 inches, where integer division would give 0.
          float inches = (float) (right - left) / inchFactor;
          width  = rm.roundValue (rm.fromPoints (LengthUnit.inchesToPoints (inches)));
          // The pixel size is derived from the rounded width through toInchesInt, not read from
          // the header.
          pixelWidth = rm.toInchesInt (width);
          inches = (float) (bottom - top) / inchFactor;
          height = rm.roundValue (rm.fromPoints (LengthUnit.inchesToPoints (inches)));
          pixelHeight = rm.toInchesInt (height);
        }
        else {
          status = 1;
        }
        break;
      }

      case 2: {
        // Skipping 8 bytes, reading 16 bytes of bounds and skipping 16 more puts the signature
        // check at byte offset 40.
        FileUtils.skip (istream, 8);
        int left   = FileUtils.readValue (istream, 4);
        int top    = FileUtils.readValue (istream, 4);
        int right  = FileUtils.readValue (istream, 4);
        int bottom = FileUtils.readValue (istream, 4);
        FileUtils.skip (istream, 16);
        byte[] b = FileUtils.readBytes (istream, 0, 4);
        if (ArrayUtil.startsWith (b, DefinitionSet.EMF_SIGNATURE)) {
          // The bounds are used only when the signature matches, and status is not changed on this
          // path.
          pixelWidth  = right - left;
          pixelHeight = bottom - top;
          width       = rm.fromScreenPixels (pixelWidth);
          height      = rm.fromScreenPixels (pixelHeight);
        }
        break;
      }
    }
  }

  void loadFromPath (LengthUnit rm, String fullPath) {
    // A format already set skips detection.
    if (format == 0) {
      format = ErrorUtil.detectFormat (fullPath);
    }

    switch (format) {
      case 1:
      case 2: {
        InputStream istream = null;
        try {
          istream = new FileInputStream (fullPath);
          // Any failure while reading is caught, so the fields keep whatever readHeader set before
          // it. The stream is still closed in finally.
          readHeader(rm, istream);
        } catch (Exception e) {
        } finally {
          if (istream != null) {
            try {
              istream.close ();
            } catch (IOException ie) {
            }
          }
        }
        break;
      }

      default:
        Image img = ImageUtils.load (fullPath);
        setFromImage (rm, img);
        break;
    }
  }

  /**
   * Same flow as loadFromPath, with the stream opened from the URL.
   */
  void loadFromUrl (LengthUnit rm, URL url) {
    if (format == 0) {
      format = ErrorUtil.detectFormat (url);
    }

    switch (format) {
      case 1:
      case 2: {
        InputStream istream = null;
        try {
          istream = url.openStream ();
          readHeader(rm, istream);
        } catch (Exception e) {
        } finally {
          if (istream != null) {
            try {
              istream.close ();
            } catch (IOException ie) {
            }
          }
        }
        break;
      }

      default:
        Image img = ImageUtils.load (url);
        setFromImage (rm, img);
        break;
    }
  }
}
