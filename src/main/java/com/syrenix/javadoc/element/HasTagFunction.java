package com.syrenix.javadoc.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.BooleanQuery;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.util.Messages;
import com.sun.javadoc.Doc;
import com.sun.javadoc.Tag;
import com.sun.javadoc.Type;

/**
 * The implementation of "hasTag()" function.
 * 
 * It checks whether the specified Doc (ClassDoc, MemberDoc, PackageDoc or
 * some other ProgramElementDoc) has tag with given name. Optionally it may
 * also check the text of the tag.
 * 
 */
public final class HasTagFunction extends BooleanQuery {

  public static void registerHasTag(FunctionRegistry registry) {
    // The text check is offered only with a single tag name, not with an array.
    registry.register("hasTag", new ParamInfo[][] {
        { QueryParams.elementParam, QueryParams.tagNameParam }, { QueryParams.elementParam, QueryParams.tagNameParam, QueryParams.textParam },
        { QueryParams.elementParam, QueryParams.tagNamesParam } }, DocletConstants.elementTypes,
        new HasTagFunction());
  }

  // boolean hasTag(<Doc>|<DSM Element>, <tag name>, <text>?)
  public Object evaluate(EvalContext context)
      throws SyreNixException {
    boolean result = false;

    // Here the element is always an explicit argument. The context-element forms are in
    // HasContextTagFunction.
    GOMElement elem = (GOMElement) arguments[0].evaluate(context);
    Object tagNames = arguments[1].evaluate(context);

    if (elem == null || tagNames == null)
      return Boolean.FALSE;

    Object id = elem.getId();
    // Only Doc and Type ids are resolved. Any other id, including an AnnotationDesc, gives false.
    Doc doc = null;
    if (id instanceof Doc)
      doc = (Doc) id;
    else if (id instanceof Type)
      doc = ((Type) id).asClassDoc();

    if (doc == null)
      return Boolean.FALSE;

    if (tagNames instanceof String) {
      String tagName = (String) tagNames;
      // Search tag by name
      if (Messages.hasText(tagName)) {
        Tag[] tags = doc.tags(tagName);
        if (tags != null && tags.length > 0) {
          // A third argument counts only tags whose text equals it exactly.
          if (argumentCount == 3) {
            String text = (String) arguments[2].evaluate(context);

            for (Tag tag : tags) {
              // Search tag by text
              if (text != null && text.equals(tag.text())) {
                result = true;
                break;
              }
            }
          } else
            result = true;
        }
      }
    } else {

      // With an array, the result is true once any non-blank name has at least one tag. Text is
      // not checked here.
      for (Object nameObj : (Object[]) tagNames) {
        // Search tag by name
        if (nameObj == null)
          continue;
        String tagName = nameObj.toString();
        if (Messages.hasText(tagName)) {
          Tag[] tags = doc.tags(tagName);
          if (tags != null && tags.length > 0) {
            result = true;
            break;
          }
        }
      }
    }

    return result ? Boolean.TRUE : Boolean.FALSE;
  }
}
