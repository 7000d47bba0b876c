package com.syrenix.help.browser;

import com.syrenix.data.FieldInfo;
import com.syrenix.path.LocationPath;
import com.syrenix.util.Messages;

import java.util.Vector;

//###################################################################
//Node Representing a Value of Element or Attribute
//###################################################################

/** Base node for items that have single or multiple values. <p>
  * The value type information is taken from the corresponding 
  * <b>ElementTypeBase</b> object and controls the conversion call
  * appended to the suggested source code.
  */
abstract class ValueNode extends AttributeNode2 {

  private FieldInfo valueType;

  ValueNode(DocBrowserPanel tree, FieldInfo type) {
    super(tree);
    valueType = type;
  }//ValueNode

  @Override
  boolean isBound() {
    return true;
  }//isBound

  /** Collect the path, that is used to find the corresponding item */
  abstract void collectPath(Vector steps, boolean expanded);

  /**
   * Steps are in the order collectPath adds them, and LocationPath renders that list.
   */
  String pathString(boolean expanded) {
    Vector steps = new Vector();
    collectPath(steps, expanded);
    return new LocationPath(steps).toString();
  }//pathString

  /**
   * Under a ValueNode parent the value is looked up by location path, and a hasValueByLPath check
   * is added. Otherwise the context element is read directly and no presence check is added.
   */
  void addValueAccess(Vector paths) {
    String lpath = null;
    
    if( valueType.isMultiValued() ) { // multiple values
      ValueNode pvn = (getParent() instanceof ValueNode ? 
          (ValueNode)getParent() : null);
      if( pvn != null ) {
        lpath = pathString(false);
        paths.add(Messages.format("getValuesByLPath(\"%1%\")", lpath));
      }
      else {
        paths.add("contextElement.values");
      }//else
    }//if
    else { // single values
      String conversion;
      // The type code picks the conversion appended to a single value, e.g. code 4 under a
      // ValueNode gives getValueByLPath("p").toInt(). Codes 6, 7 and 8 all convert to a date, and
      // unlisted codes get no conversion.
      switch( valueType.getDsmType() ) {
      case 2:
        conversion = ".toString()";
        break;
      case 3:
        conversion = ".toNumber()";
        break;
      case 4:
        conversion = ".toInt()";
        break;
      case 5:
        conversion = ".toBoolean()";
        break;
      case 6:
      case 7:
      case 8:
        conversion = ".toDate()";
        break;
      case 9:
        conversion = ".toBinary()";
        break;
      case 12:
        conversion = ".toQName()";
        break;
      default:
        conversion = Messages.EMPTY;
      }//switch
      StringBuffer buf = new StringBuffer();
      ValueNode pvn = (getParent() instanceof ValueNode ? 
          (ValueNode)getParent() : null);
      if( pvn != null ) {
        lpath = pathString(false);
        Messages.appendFormat(buf, "getValueByLPath(\"%1%\")", new String[]{lpath});
      }
      else {
        buf.append("contextElement.value");
      }//else
      buf.append(conversion);
      paths.add(buf.toString());
    }//else
    
    // check for a value by the path
    if( lpath != null )
      paths.add(Messages.format("hasValueByLPath(\"%1%\", value)", lpath));
  }//addValueAccess

}//class ValueNode
