/*
 * Implements the "hasTag" forms that take no element argument: the Doc checked is the generator's
 * current context element. Its id is used directly when it is a Doc, or converted with asClassDoc
 * when it is a Type; anything else gives FALSE. With a single name, the result is TRUE when the
 * Doc has at least one tag of that name and, if a text argument is given, one of those tags has
 * exactly that text. With an array of names, it is TRUE as soon as any one name has a tag, and no
 * text is checked.
 */
package com.syrenix.javadoc.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.BooleanQuery;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.util.Messages;
import com.sun.javadoc.Doc;
import com.sun.javadoc.Tag;
import com.sun.javadoc.Type;

/**
 * Implementation of "hasTag()" function that checks whether the context Doc
 * has tag with given name. Optionally it may also check the text of the tag.
 * 
 */
public final class HasContextTagFunction extends BooleanQuery {

  public static void registerHasTagInContext(FunctionRegistry registry) {
    registry.register("hasTag", new ParamInfo[][] {
      { QueryParams.tagNameParam }, { QueryParams.tagNameParam, QueryParams.textParam },
      { QueryParams.tagNamesParam } }, DocletConstants.elementTypes,
        new HasContextTagFunction());
  }

  // boolean hasTag(<tag name>, <text>?)
  public Object evaluate(EvalContext context)
      throws SyreNixException {
    boolean result = false;

    GOMElement elem = ((GOMContext) context.getGenContext())
        .getContextElement();
    // Either a String or, for the tagNamesParam form, an array of names; any non-String value is
    // treated as Object[].
    Object tagNames = arguments[0].evaluate(context);

    if (tagNames == null)
      return Boolean.FALSE;

    Object id = elem.getId();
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
          if (argumentCount == 2) {
            // Evaluated only when tags of that name exist, so with no matching tags the text
            // argument is never evaluated.
            String text = (String) arguments[1].evaluate(context);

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

      // Null entries and names that Messages.hasText rejects are skipped; the loop stops at the
      // first name with any tag.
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
