/*
 * Holds shared ParamInfo constants that function registrations combine into signatures. Each
 * constant pairs a parameter name with the class its value must have, using the type constants
 * inherited from FlexQueryTypes.
 */
package com.syrenix.xml.functions;

import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.api.generator.GOMStockSection;
import com.syrenix.xml.QName;

/**
 * Repository of common parameter sets for functions.
 */
public interface QueryParams
extends FlexQueryTypes {
 
  /**
   * Both contextElements entries share a name, as do both scope entries, and they differ only in
   * class. Registrations such as adaptQName's therefore tell an Enumeration from an Object array
   * by class alone.
   */
  public static final ParamInfo
   elementParam = new ParamInfo("element", GOMElement.CLASS),
   contextElementParam = new ParamInfo("contextElement", GOMElement.CLASS),
   contextElementsArrayParam = new ParamInfo("contextElements", OBJECT_ARRAY_CLASS),
   contextElementsListParam = new ParamInfo("contextElements", ENUMERATION_CLASS),
   nameParam = new ParamInfo("name", STRING_CLASS),
   attrNameParam = new ParamInfo("attrName", STRING_CLASS),
   namespaceURIParam = new ParamInfo("namespaceURI", STRING_CLASS),
   localNameParam = new ParamInfo("localName", STRING_CLASS),
   prefixParam = new ParamInfo("prefix", STRING_CLASS),
   prefixesParam = new ParamInfo("prefixes", STRING_CLASS),
   qualifiedNameParam = new ParamInfo("qualifiedName", STRING_CLASS),
   xmlURIParam = new ParamInfo("xmlURI", STRING_CLASS),
   objParam = new ParamInfo("obj", OBJECT_CLASS),
   keyParam = new ParamInfo("key", OBJECT_CLASS),
   qNameParam = new ParamInfo("qName", QName.qNameClass),
   scopeContextParam = new ParamInfo("scope", GOMContext.CLASS),
   scopeSectionParam = new ParamInfo("scope", GOMStockSection.CLASS)
   ;
}
