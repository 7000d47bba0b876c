/*
 * Shows an image with a border and padding, scaled by settings read from a state scope, or shows a
 * caption label when there is no usable image. setImage records the image's natural size and
 * aspect ratio. loadState reads the scale, the maximum width and height and the container
 * percentages, then calls updateScaledSize to compute scaledSize, which getPreferredSize,
 * computeSize and paintComponent all use. A non-zero percentage overrides scaledSize: computeSize
 * shrinks the image to a share of a given container, and painting stretches it to the inner area.
 * cachedVersion holds the length unit value taken at construction and at each loadState.
 */
package com.syrenix.ui;

import com.syrenix.editor.MainWindow;
import com.syrenix.element.StyleConstants;
import com.syrenix.model.TypedValueScope;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.ImageUtils;
import com.syrenix.util.LengthUnit;
import com.syrenix.util.SwingUtils;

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

public class ImagePanel extends JComponent
{
	
	private MainWindow  context;
	/**
	 * Length unit value read at construction and at each loadState, returned by getCachedVersion.
	 */
	private int         cachedVersion;   
	private Image       image;
	private Dimension   imageSize;
	/**
	 * Width divided by height; set to 1 when there is no image.
	 */
	private float       aspectRatio;
	private Dimension   scaledSize;
	private float       scale = 1.0f;
	/**
	 * Integer.MAX_VALUE in either dimension means no limit.
	 */
	private Dimension   maxSize = new Dimension(Integer.MAX_VALUE, 
	                                            Integer.MAX_VALUE);
	/**
	 * Percent of the container size; values of 0 or less leave that dimension to scaledSize.
	 */
	private float       widthPercent = 0;
	private float       heightPercent = 0;
	
	private AccentBorder      style;
	private MarginBorder      marginBorder;
	private JLabel            label;
	

	public ImagePanel(MainWindow context)
	{
		this.context = context;
		cachedVersion = context.getLengthUnit().getValue();
		setLayout(new BorderLayout());
		style = new AccentBorder();
		marginBorder = new MarginBorder();
		// The insets of all three borders (1px empty, accent, margin) are subtracted from the
		// image area everywhere below.
		setBorder(SwingUtils.combineBorders(
			BorderFactory.createEmptyBorder(1, 1, 1, 1),
			style, 
			marginBorder));
		label = new JLabel("Image");
		label.setBorder(BorderFactory.createEmptyBorder(1, 3, 1, 3));
		// Starts with no image, so the caption label is shown and the sizes are zero.
		setImage((Image)null);		
	}

	
	public Dimension getPreferredSize()
	{
		Dimension ps;
		if (image != null)
		{
			Insets insets = getInsets();
			// Preferred size is the scaled image plus the border insets; it ignores the
			// percentages, which computeSize handles.
			ps = new Dimension(scaledSize.width + insets.left + insets.right,
			                   scaledSize.height + insets.top + insets.bottom);
		}
		else
			ps = super.getPreferredSize();
		return ps;
	}
		
	
	/**
	 * Example: container 400 wide, widthPercent 50, side insets 10, scaled 300x150 (aspect 2): max
	 * = 400*50/100-10 = 190, so w=190 and h=95; the height limit is checked after this and may
	 * shrink both again.
	 */
	public Dimension computeSize(Dimension containerSize)
	{
		Dimension ps;
		if (image != null)
		{
			Insets insets = getInsets();
			int iw = insets.left + insets.right;
			int ih = insets.top + insets.bottom;
			int w = scaledSize.width;
			int h = scaledSize.height;
			if (widthPercent > 0)
			{
				int max = (int)(containerSize.width * widthPercent / 100 - iw);
				if (w > max)
				{
					// A container too small for the insets gives a negative max, which is clamped
					// to 0.
					w = max > 0 ? max : 0;
					h = (int)(w / aspectRatio);
				}
			}
			if (heightPercent > 0)
			{
				int max = (int)(containerSize.height * heightPercent / 100 - ih);
				if (h > max)
				{
					h = max > 0 ? max : 0;
					w = (int)(h * aspectRatio);
				}
			}
			ps = new Dimension(w + iw, h + ih);
		}
		else
			ps = super.getPreferredSize();
		return ps;
	}
		
	
	protected void paintComponent(Graphics g)
	{
		Dimension size = getSize();
		Insets insets = getInsets();
		
		Border border = getBorder();
		// The border is painted here explicitly, before the image.
		if (border != null)
			border.paintBorder(this, g, 0, 0, size.width, size.height);
		
		if (image != null)
		{
			int x = insets.left;
			int y = insets.top;
			int w = size.width - (insets.left + insets.right);
			int h = size.height - (insets.top + insets.bottom);
			int iw = scaledSize.width;
			int ih = scaledSize.height;
			
			// In percent mode the image fills the inner width or height and the other side follows
			// the aspect ratio; when both percentages are set, height is applied last and wins.
			if (widthPercent > 0)
			{
				iw = w;
				ih = (int)(w / aspectRatio);
			}
			if (heightPercent > 0)
			{
				ih = h;
				iw = (int)(h * aspectRatio);
			}
				
			// A clip is set only when the image is larger than the inner area; it is intersected
			// with any existing clip so drawing stays inside both.
			if (iw > w || ih > h)
			{
				Rectangle clip = g.getClipBounds();
				Rectangle clientArea = new Rectangle(x, y, w, h);
				if (clip != null)
					clientArea = clip.intersection(clientArea);
				g.setClip(clientArea);
			}
			g.drawImage(image, x, y, iw, ih, this);
		}
		
	}		
		

	public void setImage(Image image)
	{
		removeAll();
		if (image != null)
		{
			imageSize = ImageUtils.getImageSize(image);
			// An image reporting a zero or negative size is treated like no image and falls
			// through to the label.
			if (imageSize.width > 0 && imageSize.height > 0)
			{
				this.image = image;
				aspectRatio = (float)imageSize.width / imageSize.height;
				return;
			}
		}
		
		this.image = null;
		// Both fields point to the same Dimension object here; updateScaledSize writes to
		// scaledSize only while an image is set.
		scaledSize = imageSize = new Dimension(0, 0);
		aspectRatio = 1;
		add(label, BorderLayout.CENTER);
	}


	public void setCaption(String text)
	{
		label.setText(text);
	}

		
	public boolean hasImage()
	{
		return image != null;
	}
	
	
	public void setScale(float percent)
	{
		// The percent becomes a factor: 150 gives 1.5, and negatives become 0.
		scale = percent / 100;
		if (scale < 0)
			scale = 0;
	}
	
	
	public void setMaxWidth(float width)
	{
		// The value is converted with the context length unit's toInchesInt; zero or less means no
		// limit.
		maxSize.width = context.getLengthUnit().toInchesInt(width);
		if (maxSize.width <= 0)
			maxSize.width = Integer.MAX_VALUE;
	}
	
	
	public void setMaxWidthPixels(int width)
	{
		maxSize.width = width;
		if (maxSize.width <= 0)
			maxSize.width = Integer.MAX_VALUE;
	}
	
	
	public void setMaxHeight(float height)
	{
		maxSize.height = context.getLengthUnit().toInchesInt(height);
		if (maxSize.height <= 0)
			maxSize.height = Integer.MAX_VALUE;
	}
	
	
	public void setMaxHeightPixels(int height)
	{
		maxSize.height = height;
		if (maxSize.height <= 0)
			maxSize.height = Integer.MAX_VALUE;
	}


	public void clearMaxWidth()
	{
		maxSize.width = Integer.MAX_VALUE;
	}
	
	
	public void clearMaxHeight()
	{
		maxSize.height = Integer.MAX_VALUE;
	}


	public float getWidthPercent()
	{
		return widthPercent;
	}
	
	
	public float getHeightPercent()
	{
		return heightPercent;
	}

	
	/**
	 * scaledSize keeps its old value after setImage until this runs. Example: image 800x400
	 * (aspect 2), scale 1, maxWidth 300 gives 300x150; a maxHeight of 100 then gives 200x100.
	 */
	public void updateScaledSize()
	{
		if (image != null)
		{
			float w = imageSize.width * scale;
			float h = imageSize.height * scale;
			if (w > maxSize.width)
			{
				w = maxSize.width;
				h = w / aspectRatio;
			}
			if (h > maxSize.height)
			{
				h = maxSize.height;
				w = h * aspectRatio;
			}
			ImageUtils.setSize(scaledSize, w, h);
		}		
	}
	
	
	public void loadState(TypedValueScope state)
	{
		LengthUnit units = context.getLengthUnit();
		// Limits and scale must be set before updateScaledSize; revalidate comes last so the
		// layout picks up the new size and borders.
		cachedVersion = units.getValue();

		// scale percent
		setScale(state.getFloat(185597953));
		
		// maximum width
		if (state.isVisibleId(185663489))
			setMaxWidth(state.getFloat(185663489));
		else
			clearMaxWidth();
			
		// maximum height
		if (state.isVisibleId(185663490))
			setMaxHeight(state.getFloat(185663490));
		else
			clearMaxHeight();
		
		// width and height in percent of the container
		widthPercent = state.getFloat(185729025);
		heightPercent = state.getFloat(185729026);
			
		updateScaledSize();
		style.update(state, StyleConstants.imageBorderKeys);
		marginBorder.loadInsets(state, StyleConstants.imagePaddingKeys, units);
		revalidate();
	}

	
	public int getCachedVersion()
	{
		return cachedVersion;
	}
	
	
	public Dimension getImageSize()
	{
		return imageSize;
	}


	public int getInnerWidth()
	{
		Insets pad = getInsets();
		return getWidth() - pad.left - pad.right;
	}
	
	
	public int getInnerHeight()
	{
		Insets pad = getInsets();
		return getHeight() - pad.top - pad.bottom;
	}


	public int getZoomPercent()
	{
		if (image == null) 
			return 0;

		float zoom;
		Insets pad = getInsets();
		
		// Percent modes measure the actual inner size against the natural size; otherwise zoom is
		// scaled width over natural width, so 200 of 800 gives 25.
		if (widthPercent > 0)
			zoom = (float)(getWidth() - pad.left - pad.right) / imageSize.width;
		else if (heightPercent > 0)
			zoom = (float)(getHeight() - pad.top - pad.bottom) / imageSize.height;
		else
			zoom = (float)scaledSize.width / imageSize.width;
			
		return ArrayUtil.round(zoom * 100);
	}
	
	
}
