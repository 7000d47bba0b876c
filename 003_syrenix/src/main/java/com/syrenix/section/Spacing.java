/*
 * Holds one spacing entry read from a value scope and links further entries through next. load
 * reads a type and, for types other than 0, 1 and 3, a text; it uses one pair of ids when kind is
 * 6 and another pair otherwise. prepare walks the chain and replaces each DataControl source with
 * delimiter attributes loaded from it.
 */
package com.syrenix.section;

import com.syrenix.util.Messages;
import com.syrenix.model.ValueScope;

public final class Spacing {
  public int type;
  public String text;
  public boolean fixed  = false;
  public boolean wrap   = false;
  public ValueScope source;
  public Spacing next  = null;

  private int kind;

  public Spacing() {
    kind = 8;
  }

  public Spacing(int kind) {
    this.kind = kind;
  }

  public Spacing(ValueScope source) {
    kind = 8;
    load(source);
  }

  public void reset(ValueScope source) {
    next = null;
    load(source);
  }

  void load(ValueScope source) {
    this.source = source;
    type = kind == 6 ? ((Integer)source.getValue(154271745)).intValue()
        : ((Integer)source.getValue(84934657)).intValue();

    // Type 0 gives empty text and types 1 and 3 give a single space. Any other type uses the
    // scope's text, normalized, or empty text when that is null.
    switch (type) {
      case 0:
        text = Messages.EMPTY;
        break;

      case 1:
      case 3:
        text = " ";
        break;

      default:
        text = kind == 6 ?
            (String)source.getValue(154271746) : (String)source.getValue(84934658);
        text = text != null ? Messages.normalize(text) : Messages.EMPTY;
        break;
    }
  }

  public void append(Spacing next) {
    // Recurses to the tail, so appending to a chain of n entries takes n calls.
    if (this.next != null) {
      this.next.append(next);
    }
    else {
      this.next = next;
    }
  }


  public void prepare() {
    if (source instanceof DataControl) {
      ElementAttributes props = new ElementAttributes();
      props.setFlags(ElementFlags.DELIMITER_FLAGS);
      props.setFlags(kind == 6 ? ElementFlags.VERTICAL_DELIMITER_FLAGS : ElementFlags.HORIZONTAL_DELIMITER_FLAGS);
      props.finishInit();
      props.loadAnywhere(source);
      source = props;
    }

    if (next != null) next.prepare();
  }
}
