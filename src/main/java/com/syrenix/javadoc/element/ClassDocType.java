/*
 * Describes how a javadoc ClassDoc appears as a DSM element: a table of attribute definitions,
 * each reading one value or array from the ClassDoc passed as self, and a table of navigators that
 * yield child members. JavadocElement takes these arrays from the handler, calls getValue or
 * getValues on a definition with its wrapped value, and calls createElement to find the parent.
 * The shared root's typeParamMode decides on every call whether type parameters appear as an
 * attribute or as TypeVariable children. Parents run from a nested class to its enclosing class
 * and then to the package.
 */
package com.syrenix.javadoc.element;

import com.syrenix.api.dsm.DSMAttribute;
import com.syrenix.api.dsm.DSMChildType;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMTypeRef;
import com.syrenix.api.dsm.DSMTypeConstants;
import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.ProgramElementDoc;

/**
 * Element type that exposes a javadoc ClassDoc. The "all..." attributes call the API with
 * filter=false, so they include members that the doclet's access filter would drop. The navigators
 * below use the filtered calls.
 */
public final class ClassDocType extends DocElementHandler
{
  /**
   * Serves here as the type name, the inner-class navigator name and the target of ClassDoc
   * references; SerialFieldTagType uses it for fieldTypeDoc.
   */
  static final String classDocName = "ClassDoc";

  /**
   * Definitions with 1 after the type override getValues and yield arrays, and those with 0 or no
   * number override getValue and yield one value. JavadocElement treats a null result or an empty
   * array as an absent attribute.
   */
  private AttributeDef[]  attributes = new AttributeDef[] {
     new AttributeDef("allConstructors", DSMTypeConstants.IDREF_TYPE, 1, "ConstructorDoc") {
      @Override
      final Object[] getValues(Object self) {
        // Example: a private constructor is listed here but not by the ConstructorDoc navigator,
        // which uses the filtered constructors().
        return ((ClassDoc) self).constructors(false);
      }
    },
     new AttributeDef("allFields", DSMTypeConstants.IDREF_TYPE, 1, FieldDocType.fieldDocName) {
      @Override
      final Object[] getValues(Object self) {
        return ((ClassDoc) self).fields(false);
      }
    },
     new AttributeDef("allInnerClasses", DSMTypeConstants.IDREF_TYPE, 1, classDocName) {
      @Override
      final Object[] getValues(Object self) {
        return ((ClassDoc) self).innerClasses(false);
      }
    },
     new AttributeDef("allMethods", DSMTypeConstants.IDREF_TYPE, 1, "MethodDoc") {
      @Override
      final Object[] getValues(Object self) {
        return ((ClassDoc) self).methods(false);
      }
    },
     new AttributeDef("definesSerializableFields", DSMTypeConstants.BOOLEAN_TYPE) {
      @Override
      final Object getValue(Object self) {
        // Boolean attributes never yield null, so JavadocElement always reports them as present,
        // holding TRUE or FALSE.
        return ((ClassDoc) self).definesSerializableFields() ? Boolean.TRUE
            : Boolean.FALSE;
      }
    },
     new AttributeDef("enumConstants", DSMTypeConstants.IDREF_TYPE, 1, FieldDocType.fieldDocName) {
      @Override
      final Object[] getValues(Object self) {
        // An empty or null result, as for a class with no enum constants, leaves the attribute
        // absent.
        return ((ClassDoc) self).enumConstants();
      }
    },
     new AttributeDef("importedClasses", DSMTypeConstants.IDREF_TYPE, 1, classDocName) {
      @Override
      final Object[] getValues(Object self) {
        return ((ClassDoc) self).importedClasses();
      }
    },
     new AttributeDef("importedPackages", DSMTypeConstants.IDREF_TYPE, 1,
                      "PackageDoc") {
      @Override
      final Object[] getValues(Object self) {
        return ((ClassDoc) self).importedPackages();
      }
    },
     new AttributeDef("interfaces", DSMTypeConstants.IDREF_TYPE, 1, classDocName) {
      @Override
      final Object[] getValues(Object self) {
        return ((ClassDoc) self).interfaces();
      }
    },
     new AttributeDef("interfaceTypes", DSMTypeConstants.IDREF_TYPE, 1, "Type") {
      @Override
      final Object[] getValues(Object self) {
        return ((ClassDoc) self).interfaceTypes();
      }
    },
     new AttributeDef("isAbstract", DSMTypeConstants.BOOLEAN_TYPE) {
      @Override
      final Object getValue(Object self) {
        return ((ClassDoc) self).isAbstract() ? Boolean.TRUE : Boolean.FALSE;
      }
    },
     new AttributeDef("isExternalizable", DSMTypeConstants.BOOLEAN_TYPE) {
      @Override
      final Object getValue(Object self) {
        return ((ClassDoc) self).isExternalizable() ? Boolean.TRUE
            : Boolean.FALSE;
      }
    },
     new AttributeDef("isSerializable", DSMTypeConstants.BOOLEAN_TYPE) {
      @Override
      final Object getValue(Object self) {
        return ((ClassDoc) self).isSerializable() ? Boolean.TRUE : Boolean.FALSE;
      }
    },
     new AttributeDef("serializableFields", DSMTypeConstants.IDREF_TYPE, 1, FieldDocType.fieldDocName) {
      @Override
      final Object[] getValues(Object self) {
        return ((ClassDoc) self).serializableFields();
      }
    },
     new AttributeDef("serializationMethods", DSMTypeConstants.IDREF_TYPE, 1, "MethodDoc") {
      @Override
      final Object[] getValues(Object self) {
        return ((ClassDoc) self).serializationMethods();
      }
    },
     new AttributeDef("superclass", DSMTypeConstants.IDREF_TYPE, 0, classDocName) {
      @Override
      final Object getValue(Object self) {
        // The superclass can be null, for example for an interface, and then the attribute is
        // absent. superclassType exposes the same link as a Type, which can carry type arguments.
        return ((ClassDoc) self).superclass();
      }
    },
     new AttributeDef("superclassType", DSMTypeConstants.IDREF_TYPE, 0,
                      "Type") {
      @Override
      final Object getValue(Object self) {
        return ((ClassDoc) self).superclassType();
      }
    },
     new AttributeDef("typeParameters", DSMTypeConstants.IDREF_TYPE, 1, "TypeVariable") {
      // Type parameters appear either as this attribute (typeParamMode 0) or as the TypeVariable
      // navigator (mode 1), never both at once.
      @Override
      public boolean isDefined() {
        // root.typeParamMode is read on each call rather than cached, so a change of mode affects
        // every later lookup.
        return root.typeParamMode == 0;
      }

      @Override
      final Object[] getValues(Object self) {
        return ((ClassDoc) self).typeParameters();
      }
    },
     new AttributeDef("typeParamTags", DSMTypeConstants.IDREF_TYPE, 1,
                      "ParamTag") {
      @Override
      final Object[] getValues(Object self) {
        return ((ClassDoc) self).typeParamTags();
      }
    } };

  /**
   * Computed attributes that lead to child elements. This handler owns each of them, so
   * JavadocElement.findChildren follows them only from a ClassDoc value.
   */
  private ComputedAttribute[] navigators = new ComputedAttribute[] {
     new ComputedAttribute("ConstructorDoc", this) {
      @Override
      final Object[] computeValues(Object self) {
        return ((ClassDoc) self).constructors();
      }

    },
     new ComputedAttribute(FieldDocType.fieldDocName, this) {
      @Override
      final Object[] computeValues(Object self) {
        return ((ClassDoc) self).fields();
      }
    },
     new ComputedAttribute(classDocName, this) {
      @Override
      final Object[] computeValues(Object self) {
        // Inner classes become ClassDoc children handled by this same type, so navigation can go
        // down through any depth of nesting.
        return ((ClassDoc) self).innerClasses();
      }
    },
     new ComputedAttribute("MethodDoc", this) {
      @Override
      final Object[] computeValues(Object self) {
        return ((ClassDoc) self).methods();
      }
    },
     new ComputedAttribute("TypeVariable", this) {
      // Counterpart of the typeParameters attribute. It is active only when typeParamMode is 1.
      @Override
      public boolean isChildDefined() {
        return root.typeParamMode == 1;
      }

      @Override
      final Object[] computeValues(Object self) {
        // Same data as the typeParameters attribute. The mode only decides whether the type
        // variables appear as references or as child elements.
        return ((ClassDoc) self).typeParameters();
      }
    } };

  public ClassDocType(JavadocRootDsm root)
  {
    super(root);
  }

  public String getTypeName()
  {
    return classDocName;
  }

  /**
   * ClassDoc is both a program element and a Type in the doclet API, so both supertypes are
   * listed.
   */
  @Override
  public DSMTypeRef[] getChildTypes()
  {
    return new DSMTypeRef[] {
        new DSMTypeRef("ProgramElementDoc"),
        new DSMTypeRef("Type") };
  }

  @Override
  public DSMAttribute[] getAttributeGroups()
  {
    // Returns the field itself, so every call hands out the same array.
    return attributes;
  }

  @Override
  public DSMChildType[] getAttributeTypes()
  {
    return navigators;
  }

  @Override
  boolean matches(Object value)
  {
    // Any ClassDoc matches, including one reached as a Type, because ClassDoc extends Type in the
    // doclet API. findElements and the ancestor searches in JavadocElement rely on this test.
    return (value instanceof ClassDoc);
  }

  /**
   * A nested class has its enclosing class as parent, and a top-level class has its package. The
   * cast holds for anything that matches() accepts.
   */
  @Override
  DSMElement createElement(Object object, JavadocDsm context)
  {
    // The result is the parent's element, not one for object. JavadocElement.getParent calls this
    // with its own value on each call.
    ClassDoc parent = ((ProgramElementDoc) object).containingClass();
    JavadocElement pelem;
    if (parent != null) {
      // Example: for Outer.Inner the result wraps Outer, and asking Outer for its parent then
      // gives its package element.
      pelem = context.createElement(parent, context.classDocElement);
    }
    else {
      pelem = context.createElement(((ProgramElementDoc) object)
          .containingPackage(), context.packageElement);
    }
    return pelem;
  }

}
