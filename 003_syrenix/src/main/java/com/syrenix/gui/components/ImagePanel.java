/*
 * Displays one image, scaled to a size worked out from settings, or a text label when there is no
 * usable image. setImage records the natural size and aspect ratio. load reads the scale
 * percentage, maximum width and height and the width and height fractions from a PropertyReader,
 * then calls updateScaledSize to fix scaledSize. getPreferredSize, fitToBounds and paintComponent
 * derive the drawn size from scaledSize and the fractions. The compound border, a one-pixel empty
 * margin around an EdgeStyleBorder, supplies the insets that each of them subtracts.
 */
package com.syrenix.gui.components;

import com.syrenix.util.ImageUtils;
import com.syrenix.util.ArrayUtil;
import com.syrenix.model.PropertyReader;
import com.syrenix.section.ElementFlags;
import com.syrenix.ui.AppContext;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.border.Border;

public class ImagePanel extends JComponent {
  private AppContext host;
  /**
   * Copied from the host units' value at construction and again on each load; exposed through
   * getScaleMode.
   */
  private int scaleMode;
  private Image image;
  private Dimension imageSize;
  private float aspectRatio;
  private Dimension scaledSize;
  /**
   * Multiplier from setScalePercent, so 150 percent gives 1.5; negative percentages clamp to 0.
   */
  private float scaleFactor = 1f;
  /**
   * Integer.MAX_VALUE in either dimension means no limit; the setters map non-positive values to
   * it.
   */
  private Dimension maxSize = new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
  /**
   * Percentages of the available bounds. A positive width fraction makes the image follow the
   * width, and a positive height fraction makes it follow the height; paintComponent applies the
   * height rule last.
   */
  private float widthFraction = 0;
  private float heightFraction = 0;
  private EdgeStyleBorder borderPanel;
  private JLabel placeholder;

  public ImagePanel(AppContext host) {
    super();
    this.host = host;
    scaleMode = host.getUnits().getValue();

    setLayout(new BorderLayout());

    borderPanel = new EdgeStyleBorder();
    Border emptyBorder = BorderFactory.createEmptyBorder(1, 1, 1, 1);
    setBorder(BorderFactory.createCompoundBorder(emptyBorder, borderPanel));

    placeholder = new JLabel("Image");
    placeholder.setBorder(BorderFactory.createEmptyBorder(1, 3, 1, 3));
    // Starts in the placeholder state, which also gives scaledSize its initial zero Dimension.
    setImage((Image) null);
  };

  /**
   * With an image this is the scaled size plus the insets, so 200x100 with insets of 2 on each
   * side gives 204x104; without an image the layout sizes the placeholder label.
   */
  @Override
  public Dimension getPreferredSize() {
    Dimension size;
    if (image != null) {
      Insets mr = getInsets();
      size = new Dimension(scaledSize.width + mr.left + mr.right, scaledSize.height + mr.top + mr.bottom);
    } else {
      size = super.getPreferredSize();
    }
    return size;
  }

  /**
   * Shrinks the scaled size to a percentage of boundSize, never enlarging it, and keeps the aspect
   * ratio. Example: bound width 500, widthFraction 50 and margins of 4 give maxWidth 246, so a
   * 300x150 image (ratio 2) becomes 246x123, or 250x127 with the margins. The height limit runs
   * second and can narrow the width again.
   */
  public Dimension fitToBounds(Dimension boundSize) {
    Dimension size;
    if (image != null) {
      Insets mr = getInsets();
      int horMargin = mr.left + mr.right;
      int verMargin = mr.top + mr.bottom;

      int newWidth = scaledSize.width;
      int newHeight = scaledSize.height;

      if (widthFraction > 0) {
        int maxWidth = (int) ((boundSize.width * widthFraction / 100f) - horMargin);
        if (newWidth > maxWidth) {
          // When the margins exceed the share the budget goes negative, and the image collapses to
          // zero.
          newWidth = (maxWidth > 0 ? maxWidth : 0);
          newHeight = (int) (newWidth / aspectRatio);
        };
      }

      if (heightFraction > 0) {
        int maxHeight = (int) ((boundSize.height * heightFraction / 100f) - verMargin);
        if (newHeight > maxHeight) {
          newHeight = (maxHeight > 0 ? maxHeight : 0);
          newWidth = (int) (newHeight * aspectRatio);
        };
      };

      size = new Dimension(newWidth + horMargin, newHeight + verMargin);
    } else {
      size = super.getPreferredSize();
    };
    return size;
  }

  /**
   * Unlike fitToBounds, a positive fraction stretches the image to the full inner width or height,
   * up or down, and takes the other side from the aspect ratio. If the result overflows the inner
   * area, drawing is clipped to the inner rectangle intersected with any existing clip, so the
   * image is cut off rather than squeezed.
   */
  @Override
  protected void paintComponent(Graphics g) {
    Dimension mySize = getSize();
    Insets mr = getInsets();

    Border border = getBorder();
    if (border != null) {
      // The border is painted here explicitly, at full component size.
      border.paintBorder(this, g, 0, 0, mySize.width, mySize.height);
    };

    if (image != null) {
      int x = mr.left;
      int y = mr.top;
      int maxWidth = mySize.width - (mr.left + mr.right);
      int maxHeight = mySize.height - (mr.top + mr.bottom);

      int newWidth = scaledSize.width;
      int newHeight = scaledSize.height;

      if (widthFraction > 0) {
        newWidth = maxWidth;
        newHeight = (int) (maxWidth / aspectRatio);
      };

      if (heightFraction > 0) {
        newHeight = maxHeight;
        newWidth = (int) (maxHeight * aspectRatio);
      };

      if (newWidth > maxWidth || newHeight > maxHeight) {
        Rectangle clipRect = g.getClipBounds();
        Rectangle newRect = new Rectangle(x, y, maxWidth, maxHeight);
        if (clipRect != null) {
          newRect = clipRect.intersection(newRect);
        }
        g.setClip(newRect);
      };

      g.drawImage(image, x, y, newWidth, newHeight, this);
    }
  }

  /**
   * Accepts the image only when ImageUtils reports both dimensions positive. Otherwise, including
   * for null, it falls back to the placeholder with a zero size and ratio 1, which keeps divisions
   * by aspectRatio defined. removeAll drops the placeholder first. scaledSize keeps its old value
   * until updateScaledSize runs.
   */
  public void setImage(Image img) {
    removeAll();
    if (img != null) {
      imageSize = ImageUtils.getImageSize(img);
      if (imageSize.width > 0 && imageSize.height > 0) {
        image = img;
        // For example, a 400x300 image gives about 1.333.
        aspectRatio = (float) imageSize.width / imageSize.height;
        return;
      }
    };
    image = null;
    imageSize = new Dimension(0, 0);
    scaledSize = imageSize;
    aspectRatio = 1f;
    add(placeholder, BorderLayout.CENTER);
  }

  public void setText(String text) {
    placeholder.setText(text);
  }

  public boolean hasImage() {
    return (image != null);
  }

  public void setScalePercent(float scalePercent) {
    scaleFactor = scalePercent / 100f;
    if (scaleFactor < 0) {
      scaleFactor = 0;
    }
  }

  public void setMaxWidthPercent(float maxWidthPercent) {
    // Converts the value through the host units' toInchesInt; a result of zero or less removes the
    // limit.
    maxSize.width = host.getUnits().toInchesInt(maxWidthPercent);
    if (maxSize.width <= 0) {
      maxSize.width = Integer.MAX_VALUE;
    }
  }

  public void setMaxWidth(int maxWidth) {
    maxSize.width = maxWidth;
    if (maxWidth <= 0) {
      maxSize.width = Integer.MAX_VALUE;
    }
  }

  public void setMaxHeightPercent(float maxHeightPercent) {
    maxSize.height = host.getUnits().toInchesInt(maxHeightPercent);
    if (maxSize.height <= 0) {
      maxSize.height = Integer.MAX_VALUE;
    }
  }

  public void setMaxHeight(int maxHeight) {
    maxSize.height = maxHeight;
    if (maxHeight <= 0) {
      maxSize.height = Integer.MAX_VALUE;
    }
  }

  public void clearMaxWidth() {
    maxSize.width = Integer.MAX_VALUE;
  }

  public void clearMaxHeight() {
    maxSize.height = Integer.MAX_VALUE;
  }

  public float getWidthFraction() {
    return widthFraction;
  }

  public float getHeightFraction() {
    return heightFraction;
  }

  /**
   * Applies scaleFactor to the natural size, then caps width and then height by maxSize,
   * recomputing the other side from aspectRatio each time. Example: 800x400 at 150 percent is
   * 1200x600; a max width of 900 makes it 900x450, and a max height of 300 then makes it 600x300.
   */
  public void updateScaledSize() {
    if (image != null) {
      float nw = imageSize.width * scaleFactor;
      float nh = imageSize.height * scaleFactor;

      if (nw > maxSize.width) {
        nw = maxSize.width;
        nh = (nw / aspectRatio);
      }

      if (nh > maxSize.height) {
        nh = maxSize.height;
        nw = (nh * aspectRatio);
      }

      ImageUtils.setSize(scaledSize, nw, nh);
    };
  }

  // Reads the image settings from the given properties
  public void load(PropertyReader r) {
    // The limits and fractions must be set before updateScaledSize reads them; revalidate lets the
    // parent layout pick up the new preferred size.
    scaleMode = host.getUnits().getValue();
    setScalePercent(r.getFloat(185597953));
    if (r.isSet(185663489)) {
      setMaxWidthPercent(r.getFloat(185663489));
    } else {
      clearMaxWidth();
    };

    if (r.isSet(185663490)) {
      setMaxHeightPercent(r.getFloat(185663490));
    } else {
      clearMaxHeight();
    };

    widthFraction = r.getFloat(185729025);
    heightFraction = r.getFloat(185729026);
    updateScaledSize();
    borderPanel.setAllSides(ElementFlags.IMAGE_BORDER, r);
    revalidate();
  }

  public int getScaleMode() {
    return scaleMode;
  }

  public Dimension getImageSize() {
    return imageSize;
  }

  /**
   * Before layout getWidth is 0, so the result is negative by the size of the insets.
   */
  public int getAvailableWidth() {
    Insets mr = getInsets();
    return getWidth() - mr.left - mr.right;
  }

  public int getAvailableHeight() {
    Insets mr = getInsets();
    return getHeight() - mr.top - mr.bottom;
  }

  /**
   * Gives the displayed scale as a rounded percentage of the natural size. It uses the inner width
   * if widthFraction is set, else the inner height if heightFraction is set, else scaledSize; an
   * inner width of 300 for a 600-wide image gives 50.
   */
  public int getFitPercent() {
    if (image == null) {
      return 0;
    }
    
    float rate;
    Insets mr = getInsets();
    if (widthFraction > 0) {
      rate = ((float) getWidth() - mr.left - mr.right) / imageSize.width;
    } else if (heightFraction > 0) {
      rate = ((float) getHeight() - mr.top - mr.bottom) / imageSize.height;
    } else {
      rate = (float) scaledSize.width / imageSize.width;
    };
    return ArrayUtil.round(rate * 100);
  }
}
