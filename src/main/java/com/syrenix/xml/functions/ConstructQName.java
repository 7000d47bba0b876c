/*
 * Registers the QName query function, which turns a qualified-name string into a QName by calling
 * parseQName on the active XmlDocumentSet. The call passes the elements whose namespace
 * declarations should resolve the name's prefix. Depending on the call shape, those come from the
 * generator's current context element, one given element, an Enumeration or an Object array. In
 * every shape the string is trimmed first.
 */
package com.syrenix.xml.functions;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.util.ArrayUtil;
import com.syrenix.xml.XmlConstants;
import com.syrenix.xml.XmlDocumentSet;
import com.syrenix.api.flexquery.FlexQueryBase;

import java.util.Enumeration;

/**
 * Implementation of <code>QName</code> function. 
 */
public final class ConstructQName extends FlexQueryBase {

 private static final String functionName = "QName";

 /**
  * Creates new instance of the function.
  */
 public ConstructQName() {
  super();
 }

 /**
  * All three registrations share the name QName and differ by the type of the second parameter;
  * the first also covers the one-argument call.
  */
 public static void register(FunctionRegistry registry) {

  // Element variant
  registry.register(
   functionName,
   new ParamInfo[][] {{QueryParams.qualifiedNameParam},{QueryParams.qualifiedNameParam, QueryParams.contextElementParam}},
   XmlConstants.XML_FUNCTION_GROUP,
   new ConstructQName()
  );

  // Custom elements list variant
  registry.register(
   functionName,
   new ParamInfo[]{ QueryParams.qualifiedNameParam, QueryParams.contextElementsListParam },
   XmlConstants.XML_FUNCTION_GROUP,
   new FlexQueryBase() {
    public Object evaluate(EvalContext evalContext)
    throws SyreNixException {
     GOMContext context = (GOMContext) evalContext.getGenContext();
     XmlDocumentSet dset = (XmlDocumentSet) context.getDataSource();
     // The Enumeration is copied into an array by ArrayUtil.toArray, so parseQName receives the
     // same form as in the array variant.
     return dset.parseQName(
      ((String) arguments[0].evaluate(evalContext)).trim (),
      ArrayUtil.toArray((Enumeration) arguments[1].evaluate(evalContext))
     );
    }
   }
  );

  // Custom element array variant
  registry.register(
   functionName,
   new ParamInfo[]{ QueryParams.qualifiedNameParam, QueryParams.contextElementsArrayParam },
   XmlConstants.XML_FUNCTION_GROUP,
   new FlexQueryBase() {
    public Object evaluate(EvalContext evalContext)
    throws SyreNixException {
     GOMContext context = (GOMContext) evalContext.getGenContext();
     XmlDocumentSet dset = (XmlDocumentSet) context.getDataSource();
     return dset.parseQName(
      ((String) arguments[0].evaluate(evalContext)).trim (),
      (Object[]) arguments[1].evaluate(evalContext)
     );
    }
   }
  );
 }

 public Object evaluate(EvalContext evalContext)
 throws SyreNixException {
  GOMContext context = (GOMContext) evalContext.getGenContext();
  XmlDocumentSet dset = (XmlDocumentSet) context.getDataSource();
  String qName = ((String) arguments[0].evaluate(evalContext)).trim();
  // With one argument the prefix is resolved in the scope of the generator's current context
  // element; with two, the given element is used instead.
  return (argumentCount == 1) ? dset.parseQName(qName, context.getContextElement()) : dset.parseQName(qName, (GOMElement) arguments[1].evaluate(evalContext));
 }
}
