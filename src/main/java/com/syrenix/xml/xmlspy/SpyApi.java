package com.syrenix.xml.xmlspy;

/**
 * The XMLSpy Java APIs a connector can drive: the index of the connector in SpyKit's table.
 */
interface SpyApi {

    /** The older XMLSpyInterface API (SpyInterfaceConnector) */
    int INTERFACE = 0;

    /** The com.altova.automation API (AltovaSpyConnector) */
    int AUTOMATION = 1;

    /** Used when the "api" option is missing or not a number */
    int DEFAULT = AUTOMATION;
}
