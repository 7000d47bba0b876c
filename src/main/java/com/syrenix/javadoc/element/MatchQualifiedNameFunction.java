package com.syrenix.javadoc.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamInfo;

/**
 * Implementation of the function matchQualifiedName. This function takes a
 * qualified name and returns true if it matches the given pattern or one of
 * the given patterns. Pattern matching follows a very simple logic. If no "*"
 * wildcard character is found, it is treated as an atomic pattern. That is,
 * full qualified name must match. If a wildcard is present, the part of the
 * pattern up to the first "*" character is treated as a prefix, and the
 * qualified name must start with this prefix to match. For example, the name
 * "com.example.a" will match the pattern "com.example.*", but not
 * "com.example.A*".
 */
public final class MatchQualifiedNameFunction extends FlexQueryBase
{

  public MatchQualifiedNameFunction()
  {}

  public static void registerMatchQualifiedName(FunctionRegistry registry)
  {
    // Two signatures: a single pattern string, or an array of patterns where any match wins.
    registry
        .register(
                  "matchQualifiedName",
                  new ParamInfo[][] {
                     { QueryParams.qualifiedNameParam,
                      new ParamInfo("pattern", STRING_CLASS) },
                     { QueryParams.qualifiedNameParam,
                      new ParamInfo("patterns", OBJECT_ARRAY_CLASS) } },
                  DocletConstants.templateTypes,
                  new MatchQualifiedNameFunction());
  }

  public Object evaluate(EvalContext ctx) throws SyreNixException
  {
    String name = (String) arguments[0].evaluate(ctx);
    // A null pattern argument matches nothing. Null array entries are skipped, and all others are
    // compared by their toString().
    Object patterns = arguments[1].evaluate(ctx);
    if (patterns instanceof String) {
      if (matchesPattern(name, patterns.toString())) {
        return Boolean.TRUE;
      }
    }
    else if (patterns != null) {
      Object[] values = (Object[]) patterns;
      for (int i = 0; i < values.length; i++) {
        if ((values[i] != null) && matchesPattern(name, values[i].toString())) {
          return Boolean.TRUE;
        }
      }
    }
    return Boolean.FALSE;
  }

  /**
   * Only the text before the first '*' matters: "a*b" acts as "a*", and "*" alone matches every
   * name. The prefix test has no dot boundary, so "java.util*" also matches "java.utilities.X".
   */
  private static boolean matchesPattern(String qName, String pattern)
  {
    int n = pattern.indexOf('*');
    if (n >= 0) {
      return qName.startsWith(pattern.substring(0, n));
    }
    else {
      return qName.equals(pattern);
    }
  }

}
