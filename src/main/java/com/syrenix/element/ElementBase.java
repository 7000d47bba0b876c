package com.syrenix.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.template.TemplateException;
import com.syrenix.data.ElementType;
import com.syrenix.util.ElementList;

import java.io.IOException;

/**
 * The base class for all the sections that can contain others as children.
 */
public class ElementBase extends ScopedElement implements Container {

  /**
   * Children in list order; writeTo() emits them in this order.
   */
  protected ElementList children = new ElementList();
  private String openText;
  private String closeText;
  private int endToken;

  /**
   * Creates a group node with the given open and close texts and the token
   * that ends the list of its children when it is read.
   */
  public ElementBase(TemplateContext parent, String openText, String closeText, int endToken) {
    super(parent);
    this.openText = openText;
    this.closeText = closeText;
    this.endToken = endToken;
  }

  protected ElementBase(TemplateContext parent, ElementBase original) {
    super(parent);
    openText = original.openText;
    closeText = original.closeText;
    endToken = original.endToken;

    // Works on a snapshot array, and each copied child is re-parented to this copy so the copy
    // shares no child with the original. Copied children do not get onAttached().
    Object[] a = original.children.toArray();
    for (int i = 0, count = original.children.size(); i < count; i++) {
      BaseElement child = ((BaseElement)a[i]).copy();
      child.setContainer(this);
      children.add(child);
    }
  }

  public ElementBase copy(TemplateContext parent) {
    return new ElementBase(parent, this);
  }


  /**
   * True when there are no children. Otherwise every child must accept the type.
   */
  public boolean matches(ElementType nodeType) {
    Object[] a = children.toArray();
    for (int i = 0, count = children.size(); i < count; i++) {
      if (!((BaseElement)a[i]).accepts(nodeType)) return false;
    }
    return true;
  }

  public ElementList getChildList() {
    return children;
  }

  public boolean canAccept(BaseElement current) {
    return current.accepts(getRootRule());
  }


  /**
   * An index outside the list does not throw: a negative index inserts at the front, and any other
   * out-of-range index appends. setContainer() runs before onParentSet(), so the hook sees the new
   * parent.
   */
  public void insert(int index, BaseElement child) {
    try {
      children.add(index, child);
    }
    catch (ArrayIndexOutOfBoundsException e) {
      if (index < 0)
        children.add(0, child);
      else
        children.add(child);
    }

    child.setContainer(this);
    child.onParentSet();
  }


  public void add(BaseElement child) {
    children.add(child);
    child.setContainer(this);
    child.onParentSet();
  }


  /**
   * Returns false and changes nothing when the element is not a child. Only the replacement is
   * given this parent and attached.
   */
  public boolean replace(BaseElement element, BaseElement replacement) {
    int index = children.indexOf(element);
    if (index >= 0) {
      children.set(index, replacement);
      replacement.setContainer(this);
      replacement.onParentSet();
      return true;
    }
    else
      return false;
  }

  
  /**
   * Only drops the list entry; the child's parent link is kept. Section.moveTo relies on that
   * to re-insert through the same parent.
   */
  public boolean remove(BaseElement child) {
    return children.remove(child);
  }

  public int indexOf(BaseElement child) {
    return children.indexOf(child);
  }

  public int count() {
    return children.size();
  }


  public void onEvent(int eventKind, Object[] params) {
    Object[] a = children.toArray();
    for (int i = 0, count = children.size(); i < count; i++) {
      ((BaseElement)a[i]).onEvent(eventKind, params);
    }
  }


  @Override
  public void resolve() throws SyreNixException {
    // This node is resolved before its children. Children already resolved are passed over.
    super.resolve();
    Object[] a = children.toArray();
    for (int i = 0, count = children.size(); i < count; i++) {
      BaseElement child = (BaseElement)a[i];
      if (!child.resolved) child.resolve();
    }
  }


  /**
   * True when the element is a child of this node or lies in the subtree of one.
   */
  public boolean containsElement(BaseElement element) {
    Object[] a = children.toArray();
    for (int i = 0, count = children.size(); i < count; i++) {
      BaseElement child = (BaseElement)a[i];
      if (child == element) return true;
      if (child instanceof TemplateElement && element instanceof TemplateElement
          && ((TemplateElement)child).contains((TemplateElement)element)) return true;
    }
    return false;
  }


  /**
   * Hook for subclasses: returning true means the token and its data were consumed here, so
   * read() does not read it as a child.
   */
  public boolean readProperty(int tokenId, TemplateReader ds) throws TemplateException, IOException {
    return false;
  }

  public void writeProperties(TemplateWriter ds) {
  }

  public void read(TemplateReader ds) throws TemplateException, IOException {
    int id;
    // Reads until the token given to the constructor. Children read here are added directly,
    // without setContainer() or onParentSet().
    while ((id = ds.readWordToken()) != endToken) {
      if (!readProperty(id, ds)) {
        BaseElement child = ds.readElement(this, id);
        children.add(child);
      }
    }
  }

  public void writeTo(TemplateWriter ds) {
    // Output order: open text, block, header, children, end of block, close text. The reader
    // expects this order.
    ds.writeLine(openText);
    ds.indent();
    writeProperties(ds);
    Object[] a = children.toArray();
    for (int i = 0, count = children.size(); i < count; i++) {
      ds.writeElement((BaseElement)a[i]);
    }
    ds.unindent();
    ds.writeLine(closeText);
  }
}
