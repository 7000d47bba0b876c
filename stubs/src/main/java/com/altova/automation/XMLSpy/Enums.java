/*
 * Stand-in for XMLSpy's Java automation API (com.altova.automation): the enum constants the
 * XMLSpy integration reads by reflection.
 */
package com.altova.automation.XMLSpy;

public class Enums {

	public enum SPYURLTypes { spyURLTypeAuto, spyURLTypeXML, spyURLTypeDTD }

	public enum SPYLoading { spyUseCacheProxy, spyReload }

	public enum SPYViewModes { spyViewGrid, spyViewText, spyViewSchema }

	public enum SPYImageKind { spyImageType_PNG, spyImageType_EMF }
}
