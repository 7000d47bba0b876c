/*
 * Registers the adaptQName query function and evaluates it by passing a QName to resolveQName on
 * the active XmlDocumentSet, together with the elements whose namespace declarations should apply.
 * The call shapes differ only in where those elements come from: the generator's current context
 * element, one given element, an Enumeration of elements, or an Object array. Every path casts the
 * generator context to GOMContext and its data source to XmlDocumentSet, so the function works
 * only while an XML document set is the data source.
 */
package com.syrenix.xml.functions;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.util.ArrayUtil;
import com.syrenix.xml.QName;
import com.syrenix.xml.XmlConstants;
import com.syrenix.xml.XmlDocumentSet;
import com.syrenix.api.flexquery.FlexQueryBase;

import java.util.Enumeration;

/**
 * Implementation of <code>adaptQName</code> helper function that adapts
 * given qualified name to namespace representation defined by XML schema.
 */
public final class AdaptQName extends FlexQueryBase {
  
 private static final String functionName = "adaptQName";

 /**
  * Creates new instance of the function.
  */
 public AdaptQName() {
  super();
 }

 /**
  * All three registrations share one name, and the registry tells them apart by the type of the
  * second parameter: element, Enumeration or Object[]. The first registration also covers the
  * one-argument form.
  */
 public static void register(FunctionRegistry registry) {

  // Element variant
  registry.register(
   functionName,
   new ParamInfo[][] {{QueryParams.qNameParam},{QueryParams.qNameParam, QueryParams.contextElementParam}},
   XmlConstants.XML_FUNCTION_GROUP,
   new AdaptQName()
  );

  // Custom elements list variant
  registry.register(
   functionName,
   new ParamInfo[]{ QueryParams.qNameParam, QueryParams.contextElementsListParam },
   XmlConstants.XML_FUNCTION_GROUP,
   new FlexQueryBase() {
    public Object evaluate(EvalContext evalContext)
    throws SyreNixException {
     GOMContext context = (GOMContext) evalContext.getGenContext();
     XmlDocumentSet dset = (XmlDocumentSet) context.getDataSource();
     // The Enumeration is copied into an array by ArrayUtil.toArray, so the same array overload of
     // resolveQName serves both list variants.
     return dset.resolveQName(
      (QName) arguments[0].evaluate(evalContext), 
      ArrayUtil.toArray((Enumeration) arguments[1].evaluate(evalContext))
     );
    }      
   }
  );
  
  // Custom elements array variant
  registry.register(
   functionName,
   new ParamInfo[]{ QueryParams.qNameParam, QueryParams.contextElementsArrayParam },
   XmlConstants.XML_FUNCTION_GROUP,
   new FlexQueryBase() {
    public Object evaluate(EvalContext evalContext)
    throws SyreNixException {
     GOMContext context = (GOMContext) evalContext.getGenContext();
     XmlDocumentSet dset = (XmlDocumentSet) context.getDataSource();
     return dset.resolveQName(
      (QName) arguments[0].evaluate(evalContext), 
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
  QName name = (QName) arguments[0].evaluate(evalContext);
  // argumentCount separates the two forms handled by this class. With one argument the name is
  // resolved against the generator's current context element; with two, it is resolved against the
  // element passed second.
  return (argumentCount == 1) ? dset.resolveQName(name, context.getContextElement()) : dset.resolveQName(name, (GOMElement) arguments[1].evaluate(evalContext));
 }
}
