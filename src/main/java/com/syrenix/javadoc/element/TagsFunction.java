/*
 * Implements "tags()", returning an Object[] of Tag objects. With one argument the Doc comes from
 * the generator's current context element; with two it comes from the element given first. The
 * element's id is used as a Doc directly or through asClassDoc when it is a Type, otherwise the
 * result is null. A single name returns the Doc's tags of that name; an array of names
 * concatenates the tags of each name in array order.
 */
package com.syrenix.javadoc.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.Messages;
import com.sun.javadoc.Doc;
import com.sun.javadoc.Type;

import java.util.Vector;

/**
 * The implementation of "tags()" function.
 * 
 * It returns all Tag elements of given name from the specified Doc (ClassDoc,
 * MemberDoc, PackageDoc or ProgramElementDoc) or from contextElement.
 * 
 * @see FindTagFunction
 */
public final class TagsFunction extends FlexQueryBase {

  public TagsFunction() {
    // Declares the result type as an object array, matching what evaluate returns.
    super(OBJECT_ARRAY_CLASS);
  }

  public static void registerTags(FunctionRegistry registry) {
    registry.register("tags", new ParamInfo[][] {
        { QueryParams.tagNameParam },
        { QueryParams.tagNamesParam }, { QueryParams.elementParam, QueryParams.tagNameParam }, { QueryParams.elementParam, QueryParams.tagNamesParam } },
        DocletConstants.elementTypes,
        new TagsFunction());
  }

  // Object result = tags(<context Doc>|<Doc>|<DSM Element>, <tag name>)
  // result is array of com.sun.javadoc.Tag or null
  public Object evaluate(EvalContext context)
      throws SyreNixException {

    Object element = null;
    Object tagNames = null;
    // One argument means only the name or names were given, so the context element is the target.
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
    if (id instanceof Doc)
      doc = (Doc) id;
    else if (id instanceof Type)
      doc = ((Type) id).asClassDoc();

    // Also reached for a primitive Type, for which asClassDoc returns null.
    if (doc == null)
      return null;

    Object[] tagArray = null;

    // The single-name result comes straight from doc.tags, so a Doc without such tags yields its
    // empty array rather than null.
    if (tagNames instanceof String) {
      String tagName = (String) tagNames;
      // Search tag by name
      if (Messages.hasText(tagName))
        tagArray = doc.tags(tagName);

    } else {
      Vector tagVector = new Vector();

      // Null entries and names rejected by Messages.hasText are skipped; a name listed twice adds
      // its tags twice.
      for (Object nameObj : (Object[]) tagNames) {
        if (nameObj == null)
          continue;
        String tagName = nameObj.toString();
        // Search tag by name
        if (Messages.hasText(tagName)) {
          // For example, names {"see", "since"} on a Doc with two @see tags and one @since tag
          // give three entries, the @see tags first.
          ArrayUtil.addAll(tagVector, doc.tags(tagName));
        }
      }

      // An array of names that finds nothing yields null, unlike the single-name form.
      if (!tagVector.isEmpty())
        tagArray = tagVector.toArray();
    }

    return tagArray;
  }
}
