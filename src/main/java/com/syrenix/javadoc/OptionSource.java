package com.syrenix.javadoc;

/**
 * Implemented by the doclet's options (DocletOptions), the Javadoc counterpart of the XML
 * generator's XmlOptions. The options are read through the fields of DocletOptions, so this
 * interface declares nothing more.
 */
public interface OptionSource {
}
