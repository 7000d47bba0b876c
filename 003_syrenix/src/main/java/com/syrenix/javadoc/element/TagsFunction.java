package com.syrenix.javadoc.element;

import com.syrenix.api.ApiException;
import com.syrenix.api.flexquery.AbstractFlexQuery;
import com.syrenix.api.flexquery.FlexQueryRegistry;
import com.syrenix.api.flexquery.QueryContext;
import com.syrenix.api.flexquery.QueryParam;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.util.ListUtils;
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
public final class TagsFunction extends AbstractFlexQuery {

  public TagsFunction() {
    // Results are Object arrays, or null.
    super(OBJECT_ARRAY_CLASS);
  }

  public static void registerTags(FlexQueryRegistry registry) {
    // Same four signatures as findTag: an optional element, then one name or an array of names.
    registry.registerFunction("tags", new QueryParam[][] {
        { QueryParams.tagNameParam },
        { QueryParams.tagNamesParam }, { QueryParams.elementParam, QueryParams.tagNameParam }, { QueryParams.elementParam, QueryParams.tagNamesParam } },
        DocletConstants.elementTypes,
        new TagsFunction());
  }

  // Object result = tags(<context Doc>|<Doc>|<DSM Element>, <tag name>)
  // result is array of com.sun.javadoc.Tag or null
  public Object evaluate(QueryContext context)
      throws ApiException {

    Object element = null;
    Object tagNames = null;
    if (argumentCount == 1) {
      element = ((GOMContext) context.getGOMContext()).getContextElement();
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

    if (doc == null)
      return null;

    Object[] tagArray = null;

    // A single name returns doc.tags() directly, which may be an empty array.
    if (tagNames instanceof String) {
      String tagName = (String) tagNames;
      // Search tag by name
      if (Messages.hasText(tagName))
        tagArray = doc.tags(tagName);

    } else {
      // tagNames must be a String or an Object[]. Tags are concatenated in name order, so a name
      // listed twice yields its tags twice.
      Vector tagVector = new Vector();

      for (Object nameObj : (Object[]) tagNames) {
        if (nameObj == null)
          continue;
        String tagName = nameObj.toString();
        // Search tag by name
        if (Messages.hasText(tagName)) {
          ListUtils.addAll(tagVector, doc.tags(tagName));
        }
      }

      // No tags at all yields null, not an empty array as in the single-name case.
      if (!tagVector.isEmpty())
        tagArray = tagVector.toArray();
    }

    return tagArray;
  }
}
