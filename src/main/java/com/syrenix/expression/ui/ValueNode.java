/*
 * Abstract base for tree nodes backed by a FieldInfo value specification. Subclasses add their own
 * step in collectExpression and delegate to their parent, and getExpressionPath turns the
 * collected steps into a LocationPath string. collectValueExpr adds snippets that read the value,
 * either through a location path or through contextElement directly.
 */
package com.syrenix.expression.ui;

import com.syrenix.data.FieldInfo;
import com.syrenix.path.LocationPath;
import com.syrenix.util.Messages;

import java.util.Vector;

abstract class ValueNode extends TreeItemNode {

   private FieldInfo valueSpec;

   ValueNode(ReferenceTreePanel owner, FieldInfo valueSpec) {
      super(owner);
      this.valueSpec = valueSpec;
   }

   boolean hasDocumentation() {
      return true;
   }

   abstract void collectExpression(Vector path, boolean asSelected);

   String getExpressionPath(boolean asSelected) {
      Vector path = new Vector();
      collectExpression(path, asSelected);
      return new LocationPath(path).toString();
   }

   void collectValueExpr(Vector paths) {

      String valuePath = null;

      // A location path is used only when the parent is also a ValueNode; otherwise the context
      // element is read directly.
      if (valueSpec.isMultiValued()) {
         if (getParent() instanceof ValueNode) {
            valuePath = getExpressionPath(false);
            paths.add(Messages.format("getValuesByLPath(\"%1%\")", valuePath));
         } else {
            paths.add("contextElement.values");
         }
      } else {
         // Picks a conversion from the value type; unlisted types get no suffix. For example, a
         // single value of type 4 directly under the context element gives
         // contextElement.value.toInt().
         String callSuffix;
         switch (valueSpec.getValueType()) {
            case 9 : callSuffix = ".toBinary()";
            break;

            case 4 : callSuffix = ".toInt()";
            break;

            case 6 :
            case 7 :
            case 8 : callSuffix = ".toDate()";
            break;

            case 2 : callSuffix = ".toString()";
            break;

            case 5 : callSuffix = ".toBoolean()";
            break;

            case 3 : callSuffix = ".toNumber()";
            break;

            case 12 : callSuffix = ".toQName()";
            break;

            default: callSuffix = Messages.EMPTY;
         }
         StringBuffer buf = new StringBuffer();
         if (getParent() instanceof ValueNode) {
            valuePath = getExpressionPath(false);
            Messages.appendFormat(buf, "getValueByLPath(\"%1%\")", new String[]{valuePath});
         } else {
            buf.append("contextElement.value");
         }
         buf.append(callSuffix);

         paths.add(buf.toString());
      }

      // valuePath is set only on the location-path branches, so hasValueByLPath is never offered
      // for contextElement.
      if (valuePath != null)
         paths.add(Messages.format("hasValueByLPath(\"%1%\", value)", valuePath));
   }

}
