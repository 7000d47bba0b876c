package com.syrenix.javadoc.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.util.Messages;
import com.sun.javadoc.AnnotationDesc;
import com.sun.javadoc.Doc;
import com.sun.javadoc.Tag;
import com.sun.javadoc.Type;

/**
 * The implementation of "findTag()" function.
 * 
 * It searches and returns tag with given name from the specified Doc (ClassDoc,
 * MemberDoc, PackageDoc or ProgramElementDoc) or from contextElement. It
 * returns first valid occurrence of the specified tag.
 * 
 */
public final class FindTagFunction extends FlexQueryBase {

  public static void registerFindTag(FunctionRegistry registry) {
    // With one argument the context element is searched; with two, the first argument names the
    // element. The name parameter is either a single name or an array of names.
    registry.register("findTag", new ParamInfo[][] { { QueryParams.tagNameParam },
        { QueryParams.tagNamesParam }, { QueryParams.elementParam, QueryParams.tagNameParam },
        { QueryParams.elementParam, QueryParams.tagNamesParam } }, DocletConstants.elementTypes,
        new FindTagFunction());
  }

  // Object tag = findTag(<context Doc>|<Doc>|<DSM Element>, <tag name> |
  // <tag names array>)
  public Object evaluate(EvalContext context)
      throws SyreNixException {

    Object element = null;
    Object tagNames = null;
    // One argument carries only the name. The element comes from the generator's current context.
    if (argumentCount == 1) {
      element = ((GOMContext) context.getGenContext()).getContextElement();
      tagNames = arguments[0].evaluate(context);
    } else {
      element = (GOMElement) arguments[0].evaluate(context);
      tagNames = arguments[1].evaluate(context);

    }

    if (element == null || tagNames == null)
      return null;

    GOMElement elem = (GOMElement) element;
    Object id = elem.getId();
    Doc doc = null;
    // Types resolve to their ClassDoc and annotations to their annotation type. Any other id, or a
    // primitive type with no ClassDoc, gives null.
    if (id instanceof Doc)
      doc = (Doc) id;
    else if (id instanceof Type)
      doc = ((Type) id).asClassDoc();
    else if (id instanceof AnnotationDesc)
      doc = ((AnnotationDesc) id).annotationType();

    if (doc == null)
      return null;

    Tag tag = null;

    // A null or blank name finds nothing and returns null.
    if (tagNames instanceof String) {
      String tagName = (String) tagNames;
      // Search tag by name
      if (Messages.hasText(tagName))
        tag = JavadocDsm.findTag(doc, tagName);
    } else {

      // tagNames must be a String or an Object[]. Names are tried in order and the first one
      // yielding a tag wins. Null and blank entries are skipped.
      for (Object nameObj : (Object[]) tagNames) {
        // Search tag by name
        if (nameObj == null)
          continue;
        String tagName = nameObj.toString();
        if (Messages.hasText(tagName)) {
          tag = JavadocDsm.findTag(doc, tagName);
          if (tag != null)
            break;
        }
      }
    }

    return tag;
  }
}
