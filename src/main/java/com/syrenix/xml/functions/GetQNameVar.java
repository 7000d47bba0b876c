/*
 * Reads a variable by name and returns it as a QName. QName values and null pass through
 * unchanged; any other value is converted with toString and parsed by parseQName in the scope of
 * the generator's current context element. The variable store is either the first argument or,
 * when that is absent or null, the generator's engine.
 */
package com.syrenix.xml.functions;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.generator.element.GenContext;
import com.syrenix.generator.element.VariableStore;
import com.syrenix.xml.DSMElementSource;
import com.syrenix.xml.QName;
import com.syrenix.xml.XmlConstants;
import com.syrenix.xml.XmlDocumentSet;

/**
 * Implementation of <code>getQNameVar</code> function that returns a variable
 * of the type QName.
 */
public final class GetQNameVar extends FlexQueryBase {

 /**
  * Creates new instance of the function.
  */
 public GetQNameVar() {
  super(QName.qNameClass);
 }

 public static void register(FunctionRegistry registry) {
  registry.register(
   "getQNameVar",
   new ParamInfo[][] {
     { QueryParams.nameParam },
     { QueryParams.scopeContextParam, QueryParams.nameParam },
     { QueryParams.scopeSectionParam, QueryParams.nameParam }
   },
   XmlConstants.XML_FUNCTION_GROUP,
   new GetQNameVar()
  );
 }
 
 public Object evaluate(EvalContext evalContext)
 throws SyreNixException {
  
  VariableStore scope;
  String name;
  
  // Two arguments mean scope first, then name. Per the registration, the scope is a GOMContext or
  // a GOMStockSection, and either one is used as a VariableStore.
  if (argumentCount > 1) {
    scope = (VariableStore) arguments[0].evaluate(evalContext);
    if (scope == null) {
      // A null scope falls back to the engine, the same store that the one-argument form uses.
      scope = ((GenContext) evalContext.getGenContext()).getEngine();
    }
    name = (String) arguments[1].evaluate(evalContext);
  }
  else {
    scope = ((GenContext) evalContext.getGenContext()).getEngine();
    name = (String) arguments[0].evaluate(evalContext);
  }

  Object value = scope.getVariable(name);
  // A missing variable, read as null, is returned as null rather than being parsed.
  if ((value instanceof QName) || (value == null)) {
   return value;
  }
  
  // Convert any other value to its string form
  String idValue = value.toString();
  
  GOMContext context = (GOMContext) evalContext.getGenContext();
  XmlDocumentSet dset = (XmlDocumentSet) context.getDataSource();

  // Convert the string to a QName in the scope of the context element
  return dset.parseQName(idValue, (DSMElementSource) context.getContextElement().getDSMElement());
 }
  
}
