package com.syrenix.xml.functions;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.xml.QName;
import com.syrenix.xml.XmlCatalogSupport;
import com.syrenix.xml.XmlConstants;

/**
 * SyreNix implementation of function <code>isXSPredefinedType</code> that 
 * checks if given type name or a particular type name represents a 
 * predefined XML Schema type.
 */
public final class IsXSPredefinedType extends FlexQueryBase {

 /**
  * Creates new instance of the function.
  */
 public IsXSPredefinedType() {
  super();
 }

 /**
  * Utility method that registers instances of this function in given registry.
  * @param registry Function registry.
  */
 public static void register(FunctionRegistry registry) {

  // Registering for checking given type
  registry.register(
   "isXSPredefinedType",
   new ParamInfo[][]{
    { QueryParams.qNameParam },
    { QueryParams.qNameParam, new ParamInfo("typeName", STRING_CLASS) }
   },
   XmlConstants.XML_FUNCTION_GROUP,
   new IsXSPredefinedType()
  );
 }

 public Object evaluate(EvalContext evalContext)
 throws SyreNixException {
  QName type = (QName) arguments[0].evaluate(evalContext);
  // Both forms delegate to XmlCatalogSupport. The QName is passed even when it is null.
  return (argumentCount == 1) 
   ? XmlCatalogSupport.isXsdTypeName(type)
   : XmlCatalogSupport.isXsdNamed(type, (String) arguments[1].evaluate(evalContext));
 }
}
