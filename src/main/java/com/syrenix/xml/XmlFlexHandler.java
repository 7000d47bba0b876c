package com.syrenix.xml;

import com.syrenix.api.dsm.DSMImageProvider;
import com.syrenix.api.util.Settings;
import com.syrenix.util.ConfigSource;
import com.syrenix.util.DocumentEngine;

/**
 *	Handler that is initialized together with the flex kit and is
 *	notified about XML document sets.
 */
public interface XmlFlexHandler extends DSMImageProvider, ConfigSource {

	/**
	 *	Initializes this flexhandler.
	 */
	void init(Settings props,DocumentEngine flexKit);
	
	/**
	 *	Notifies about opening of an XML document set.
	 */
	void onOpen(XmlDocumentSet doc);

	/**
	 *	Notifies about a possible update of the XML document set contents.
	 */
	void onUpdate(XmlDocumentSet doc);
}
