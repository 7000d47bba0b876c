package com.syrenix.api.dsm;

import com.syrenix.api.generator.LinkCollector;

import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Provides icons for the default display of a {@link DSMElement} in a tree and,
 * if available, provides an onwn actial element's image that can be displayed in the image component
 * of the Form View.
 * Optionally, the actual data can be rendered to the output of the {@link DocumentGenerator} interface.
 */
public interface DSMImageProvider {
	/**
	 * The Class object of this interface. As an interface constant it is implicitly public static
	 * final, and every implementing class inherits the same value.
	 */
	public static final Class ELEMENT_CLASS_REF = DSMImageProvider.class;
	
	/**
	 * Indicates that an actual image is available for the given element
	 * @param element specifies which element is queried
	 * @return whether an actual image has been set for this <code>element</code>
	 */
	public boolean hasImage(DSMElement element);
	
	/**
	 * Provides a proper relative xpath name by which the <code>DocumentGenerator</code> implementation
	 * should be able to use to access an element's image file for rendering.
	 * @param element provides the context element for a relative name.
	 * @param targetFormat allows to match the file name in the target format 
	 * @return a relative xpath name or <code>null</code> if no image is available 
	 */
	public String getImagePath(DSMElement element, String targetFormat);

	/**
	 * Provides a unique name of an image related to <code>element</code>.
	 * <code>hasImage(e)</code> must return <code>true</code> for <code>getImageName(e)</code>
	 * to be called and to succed.
	 * @param element specifies which element is queried
	 * @return a unique name of an image related to <code>element</code>
	 */
	public String getImageName(DSMElement element);
	
	/**
	 * Provides the count of distinct images available for the whole mDSMImageProvider
	 * (e.g. 'image cache' size to estimate. It is considered unknown by default;
	 * a negative number can be returned.
	 * @return the count of distinct images available for the whole mDSMImageProvider
	 * or a negative number
	 */
	public int getImageCount();
	
	/**
	 * Allows to avoid the need to write to the OutputStream.
	 * Returns <code>null</code> if no image file exists for the element.
	 * @param element identifies the DSM element for which the image file is requied
	 * @return the File object for the image file (read-only) of the element or <code>null</code> 
 	 * @throws IOException
	 */
	public File getImageFile(DSMElement element) throws IOException;

	/**
	 * Writes the image file to the given output stream
	 * @param element collection element for which the image file is requested 
	 * @param out the resulting output stream. It will not be closed by the callee
	 * @param targetFormat lets to match the image output format with target formatted output.
	 * @throws IOException
	 */
	public void writeImage(DSMElement element, OutputStream out, String targetFormat) throws IOException;
	
	/**
	 * Writes the image contained in the provider to the actual output of the generator.
	 * Has a garantee to be called
	 * only for elements that have an image (<code>hasImage(element)==true</code>)
	 * @param element the element whose image is written
	 * @param generator the generator receiving the output
	 * @throws DSMException if nothing can be written
	 */
	public void render(DSMElement element, LinkCollector generator)
	throws DSMException;
	
	/**
	 * Loads the actual image for the given element, if such image has been set in the system distinct from the default
	 * image provisioned by the associate element type metadata.
	 * Only a type Image object can be returned or <code>null</code> if no such is available.
	 * @param e the source element
	 * @return the actual image object or <code>null</code>
	 */
	public Image loadImage(DSMElement e);
	
	/**
	 * Returns the image for the DSM element - the actual image or a default image provisioned by
	 * another source if no actual image has been set.
	 * @param element the source element
	 * @return the image for the element
	 */
	public Image getImage(DSMElement element);
}
