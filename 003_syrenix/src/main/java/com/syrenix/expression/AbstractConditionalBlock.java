/*
 * Base for a layout node that renders a group of conditional blocks, each block holding items tied
 * to element contexts. Three passes run over a group: handleContent only tests for a match,
 * handleContentWith applies matching blocks through prepareItem, and handleContentBits renders
 * them through renderBlock and renderItem. When the first block of a group matches, the group's
 * header items go to the parent BlockWriter and pendingOpen is set. The footer list is kept in
 * pendingList and sent to the parent when a kind 5, group type 10 element arrives, or from
 * closeWith or onEndCount. Subclasses supply the markup hooks such as beginGroup, beginPart and
 * beginItem, and release returns the cleared instance to a pool.
 */
package com.syrenix.expression;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.ContainerElement;
import com.syrenix.element.Bounds;
import com.syrenix.util.ElementList;

public abstract class AbstractConditionalBlock extends LayoutNode {
  /**
   * Supplies the template element and configures this node; it must be set before setFixedWidth,
   * which calls back into it.
   */
  protected Container2 container = null;

  /**
   * Set just before beginPart and cleared after endPart in renderBlock, so it is non-null only
   * while a block's items are being rendered.
   */
  protected Block currentBlock = null;

  /**
   * Values of mode, chosen in kindOf from the element kind: 4 gives MODE_FIRST, 5 gives
   * MODE_SECOND and any other kind gives MODE_NONE.
   */
  public static final int MODE_NONE = 0;
  public static final int MODE_FIRST = 1;
  public static final int MODE_SECOND = 2;

  protected int mode = MODE_NONE;

  /**
   * True once a group's first matching block has sent the header items; while true, the footer in
   * pendingList is still owed to the parent.
   */
  private boolean pendingOpen = false;
  /**
   * Set when handleContentBits calls beginPending, so that applyCollect calls endPending exactly
   * once and then resets it.
   */
  private boolean headerWritten = false;
  /**
   * Footer items of the last group that matched, sent to the parent when that group closes.
   */
  private ElementList pendingList = null;

  protected Bounds renderer =
          new Bounds();

  public AbstractConditionalBlock(ElementFactory eltFactory) {
    super(eltFactory);
  }


  /**
   * Resets every per-use field to its initial value and hands this instance to spec.blockPool for
   * reuse, so the caller must not touch it after the call.
   */
  protected void release() {
    container = null;

    currentBlock = null;

    mode = MODE_NONE;
    pendingOpen = false;
    headerWritten = false;
    pendingList = null;

    spec.blockPool.put(this);
  }


  /**
   * Stores the container, lets it configure this node, then adopts the container's template
   * element.
   */
  public void setContainer(Container2 container) {
    this.container = container;
    container.configure(this);
    setTemplateElement(container.getTemplateElement());
  }

  /**
   * Reapplies the container's configuration after the width changes, so a container must already
   * be set.
   */
  public void setFixedWidth(float width) {
    super.setFixedWidth(width);
    container.configure(this);
  }

  public final int getType() {
    return 4;
  }

  /**
   * Accepts only notification nodes whose step type code is 12.
   */
  final boolean isApplicable(NotificationNode elt) {
    return elt.getStepType() == 12;
  }

  /**
   * Kind 4 elements of group type 9 and kind 5 elements of group type 10 are offered to the parent
   * BlockWriter first. Because of the short-circuit, the superclass is asked only when the parent
   * declines or when the element has another kind or group type.
   */
  final boolean applyFirst(ContainerElement elt)
      throws GeneratorException {
    switch (elt.getKind()) {
    case 4:
      return (elt.getGroupType() == 9 &&
          ((BlockWriter) parent).applyFirst(elt)) ||
          super.applyFirst(elt);

    case 5:
      return (elt.getGroupType() == 10 &&
          ((BlockWriter) parent).applyFirst(elt))
              || super.applyFirst(elt);

    default:
      return super.applyFirst(elt);
    }
  }

  /**
   * Unlike applyFirst, every step runs and the results are ORed. The parent sees a kind 4, group 9
   * element before the superclass; for a kind 5, group 10 element, the pending footer is applied
   * first and the parent sees the element afterwards.
   */
  final boolean applyAll(ContainerElement elt, boolean more)
      throws GeneratorException {
    boolean propagated = false;
    if (elt.getKind() == 4 &&
        elt.getGroupType() == 9 &&
        ((BlockWriter) parent).applyAll(elt, more))
      propagated = true;

    if (super.applyAll(elt, more))
      propagated = true;

    if (elt.getKind() == 5 &&
        elt.getGroupType() == 10) {
      // A group is still open, so its footer is owed to the parent before the element itself is
      // forwarded.
      if (pendingOpen) {
        if (pendingList != null &&
            ((BlockWriter) parent).applyList(pendingList, more))
          propagated = true;
        pendingOpen = false;
      }

      if (((BlockWriter) parent).applyAll(elt, more))
        propagated = true;
    }

    return propagated;
  }

  /**
   * Bits from the parent and the superclass are ORed together. mode is set from the element kind
   * before the superclass call, so that call already sees it.
   */
  final int applyCollect(ContainerElement elt)
      throws GeneratorException {
    int ret = 0;
    if (elt.getKind() == 4 &&
        elt.getGroupType() == 9)
      ret |= ((BlockWriter) parent).applyCollect(elt);

    mode = kindOf(elt);
    ret |= super.applyCollect(elt);
    // A pending section begun by handleContentBits is ended after the superclass call, and the
    // flag is reset so the next group begins a new one.
    if (headerWritten) {
      endPending();
      headerWritten = false;
    }

    if (elt.getKind() == 5 &&
        elt.getGroupType() == 10) {
      // The open group is ended in subclass markup before its footer is written, and then the
      // element is forwarded.
      if (pendingOpen) {
        endGroup();
        if (pendingList != null)
          ((BlockWriter) parent).writeList(pendingList);
        pendingOpen = false;
      }

      ret |= ((BlockWriter) parent).applyCollect(elt);
    }

    return ret;
  }

  /**
   * Test-only pass that returns true at the first block whose context resolves and one of whose
   * items matches; it writes nothing and leaves the pending state untouched.
   */
  final boolean handleContent(ConditionGroup grp)
      throws GeneratorException {
    for (Block block : grp.blocks) {
      ElementContext ec = block.resolveContext(context);
      if (ec != null) {
        if (matches(block, ec))
          return true;
      }
    }

    return false;
  }

  /**
   * Apply pass over every block of the group. context.filterMode is 0 while matching and is set to
   * 1 afterwards, whatever the outcome. The first match sends the header items once, each matching
   * block's items are prepared under its context when its rule has apply enabled, and the group's
   * footer is remembered for the close.
   */
  final boolean handleContentWith(ConditionGroup grp, boolean more)
      throws GeneratorException {
    boolean propagated = false;
    for (Block block : grp.blocks) {
      ElementContext ec = block.resolveContext(context);
      if (ec != null) {
        context.filterMode = 0;

        if (matches(block, ec)) {
          context.filterMode = 1;
          if (!pendingOpen) {
            if (grp.headerItems != null)
              ((BlockWriter) parent).applyList(grp.headerItems, more);
            pendingOpen = true;
          }

          // The block's rule is recorded under the pushed context before its items are prepared.
          AuxRule aux = block.holder.getRule();
          if (aux.applyEnabled) {
            boolean pushed = context.enterElement(ec);

            if (aux.isRecorded()) {
              aux.record(context, false);
            }

            Item[] items = block.getItems();
            for (int i = 0; i < items.length; i++) {
              Item item = items[i];
              prepareItem(item);
            }

            if (pushed)
              context.popScope();
          }

          pendingList = grp.footerItems;
          propagated = true;
        }
        else {
          context.filterMode = 1;
        }
      }
    }

    return propagated;
  }

  /**
   * Generation pass shaped like handleContentWith, but with filterMode 2. Header items are written
   * and beginGroup runs once per open group, beginPending runs once until applyCollect clears
   * headerWritten, and every matching block is rendered. It returns 3 if any block rendered and 0
   * otherwise; on 0, pendingList keeps its earlier value.
   */
  final int handleContentBits(ConditionGroup grp)
      throws GeneratorException {
    int ret = 0;
    for (Block block : grp.blocks) {
      ElementContext ec = block.resolveContext(context);
      if (ec != null) {
        context.filterMode = 0;

        if (matches(block, ec)) {
          context.filterMode = 2;
          if (!pendingOpen) {
            if (grp.headerItems != null)
              ((BlockWriter) parent).writeList(grp.headerItems);
            beginGroup();
            pendingOpen = true;
          }

          if (!headerWritten) {
            beginPending();
            headerWritten = true;
          }

          renderBlock(block, ec);
          ret = 3;
        }
        else {
          context.filterMode = 2;
        }
      }
    }

    if (ret != 0) {
      pendingList = grp.footerItems;
    }

    return ret;
  }

  private int kindOf(ContainerElement elt) {
    switch (elt.getKind()) {
    case 4:
      return MODE_FIRST;

    case 5:
      return MODE_SECOND;

    default:
      return MODE_NONE;
    }
  }

  /**
   * Pushes the block's context, checks its items in order until one matches, and pops only if a
   * scope was pushed; items after the first match are never tested.
   */
  private boolean matches(Block block, ElementContext ec)
      throws GeneratorException {
    boolean matched = false;

    boolean pushed = context.enterElement(ec);

    Item[] items = block.getItems();

    for (int i = 0; i < items.length; i++) {
      Item item = items[i];
      if (matchesItem(item)) {
        matched = true;
        break;
      }
    }

    if (pushed) {
      context.popScope();
    }

    return matched;
  }

  /**
   * Makes two passes over the items. The first marks each item visible or hidden and parks its
   * resolved context on it; the second renders the visible items in order. items[0] is read
   * directly, so the block must hold at least one item.
   */
  private void renderBlock(Block block, ElementContext ec)
      throws GeneratorException {
    boolean pushed = context.enterElement(ec);

    Item[] items = block.getItems();
    int len = items.length;

    // items without a context are hidden; the index range of such a run
    // is recorded on the visible item that precedes or follows it
    int spanStart = -1;

    int i = 0;
    Item item = items[0];
    ElementContext vec;
    // Leading hidden items open a span at index 0, which is recorded on the first visible item.
    if ((vec = item.resolveContext(context)) == null) {

      item.visible = false;
      spanStart = 0;

      for (i = 1; i < len; i++) {
        item = items[i];
        if ((vec = item.resolveContext(context)) != null)
          break;

        item.visible = false;
      }
    }

    // n counts the visible items reached so far; when the scan ends it is passed to beginPart as
    // the number of visible items.
    int n = 1;

    for (;; n++) {
      Item nItem = null;
      ElementContext nVec = null;

      for (i++; i < len; i++) {
        nItem = items[i];
        if ((nVec = nItem.resolveContext(context)) != null)
          break;

        nItem.visible = false;

        // A run of hidden items after a visible item starts its span at that visible item's own
        // index.
        if (spanStart < 0)
          spanStart = i - 1;
        nItem = null;
      }

      // Example with items A, B, C, D where only A and D resolve: the scan after A hides B and C,
      // spanStart becomes 0 and the loop stops at i=3, so A gets span 0..2. D then finds no later
      // item and the block renders with n=2.
      if (spanStart >= 0) {
        int spanEnd = i - 1;
        // laidOut is cleared only when the span actually changes, which forces that item to be
        // laid out again.
        if (item.spanStart != spanStart ||
            item.spanEnd != spanEnd) {
          item.spanStart = spanStart;
          item.spanEnd = spanEnd;
          item.laidOut = false;
        }

        spanStart = -1;
      }
      else if (item.spanStart >= 0) {
        // The item had a span before but has none now, so the old span is dropped and layout is
        // redone.
        item.spanStart = -1;
        item.spanEnd = -1;
        item.laidOut = false;
      }

      item.visible = true;

      // The context stays on the item until the rendering loop below, which clears it after use.
      item.elementContext = vec;

      // No later visible item was found, so the scan is done and the block is rendered.
      if (nItem == null) {
        currentBlock = block;

        beginPart(block, n);

        // Block actions are applied to this node's style around the items and restored afterwards.
        Action[] actions = block.holder.getActions(context);
        if (actions != null) {
          style.applyActions(this, actions);
          Action.prepare(actions);
        }

        int ilist = 0;
        for (i = 0; i < len; i++) {
          item = items[i];
          if (item.visible) {
            // ilist numbers only the visible items, starting from 0.
            renderItem(item, ilist++, item.elementContext);

            item.elementContext = null;
          }
        }

        if (actions != null)
          style.restoreActions(this, actions);

        endPart();

        currentBlock = null;

        if (pushed)
          context.popScope();

        return;
      }

      item = nItem;
      vec = nVec;
    }
  }

  /**
   * Tests one item by its rule's item kind: kind 2 through a fresh BlockWriter, kinds 3 and 20
   * through a choice renderer, and kinds 4 to 6 through a step created by the rule. Any other
   * kind, or a rule whose context does not resolve, gives false, and every helper created is
   * released before returning.
   */
  private boolean matchesItem(Item item)
      throws GeneratorException {
    boolean matched = false;

    AuxRule vw =
        ((ContextHolder) item.getTemplateElement()).getRule();

    ElementContext vec = vw.resolveContext(context);
    if (vec != null) {
      BlockWriter writer =
          context.createWriter(this);

      int itemKind = vw.getItemKind();
      switch (itemKind) {
      case 2:
            matched = writer.testFor(vw, vec);
            break;

      case 3:
      case 20: {
            ChoiceRenderer choice = context.createChoice(writer);

            matched = choice.testFor(vw, vec);

            choice.release();
          }
          break;

      case 4:
      case 5:
      case 6: {
            LayoutNode step = vw.createStep(context,
                                                  itemKind, writer);

            matched = step.testFor(vw, vec);

            step.release();
          }
          break;

      default:
            break;
      }

      writer.release();
    }

    return matched;
  }


  /**
   * Apply-pass counterpart of matchesItem. It does nothing unless the rule has apply enabled and
   * its context resolves; otherwise it makes the item's template element current and applies the
   * item through a writer, which is closed with more set to false and then released.
   */
  private void prepareItem(Item item)
      throws GeneratorException {

    AuxRule vw =
        ((ContextHolder) item.getTemplateElement()).getRule();

    if (!vw.applyEnabled)
      return;

    ElementContext vec = vw.resolveContext(context);
    if (vec != null) {
      setTemplateElement(item.getTemplateElement());

      BlockWriter writer =
          context.createWriter(this);

      writer.onExit();

      int itemKind = vw.getItemKind();
      switch (itemKind) {
      case 2: {

            writer.applyFor(vw, vec, false);

          }
          break;

      case 3:
      case 20: {
            // Kinds 3 and 20 are applied in their own scope with the writer as the current step.
            // The choice is applied only if its test passes, with filterMode 0 during the test and
            // 1 afterwards.
            context.enterScope();

            context.setStep(writer);

            ChoiceRenderer choice = context.createChoice(writer);

            context.filterMode = 0;

            if (choice.testFor(vw, vec)) {
              context.filterMode = 1;

              writer.setTemplateElement(vw.templateElement);

              choice.onExit();

              choice.applyFor(vw, vec, false);

              choice.closeWith(false);
            }
            else {
              context.filterMode = 1;
            }
            choice.release();

            context.popScope();
          }
          break;

      case 4:
      case 5:
      case 6: {

            LayoutNode step = vw.createStep(context,
                                                  itemKind, writer);
            step.onExit();

            step.applyFor(vw, vec, false);

            step.closeWith(false);

            step.release();
          }
          break;

      default:
            break;
      }

      writer.closeWith(false);
      writer.release();
    }
  }

  /**
   * Generation counterpart of prepareItem. It wraps the item in beginItem and endItem, gives the
   * writer this node's width from getWidth2, and brackets generation with onStartCount and
   * onEndCount. If the status lacks either of its two low bits, onNoMatch runs; the item is then
   * marked as laid out.
   */
  private void renderItem(Item item, int n, ElementContext vec)
      throws GeneratorException {
    int status = 0;
    setTemplateElement(item.getTemplateElement());

    beginItem(item, n);

    AuxRule vw =
        ((ContextHolder) item.getTemplateElement()).getRule();

    BlockWriter writer =
          context.createWriter(this);
    writer.setFixedWidth(getWidth2());

    writer.onStartCount();

    int itemKind = vw.getItemKind();
    switch (itemKind) {
    case 2:

          status = writer.generateFor(vw, vec);
          break;

    case 3:
    case 20: {
          context.enterScope();

          context.setStep(writer);

          ChoiceRenderer choice = context.createChoice(writer);

          context.filterMode = 0;

          // Nested output is opened for a choice only when its test passes; filterMode ends at 2
          // either way.
          if (choice.testFor(vw, vec)) {
            context.filterMode = 2;

            writer.setTemplateElement(vw.templateElement);

            writer.openNested();

            choice.onStartCount();

            status = choice.generateFor(vw, vec);

            choice.onEndCount();

            writer.closeNested();
          }
          else {
            context.filterMode = 2;
          }
          choice.release();

          context.popScope();
        }
        break;

    case 4:
    case 5:
    case 6: {
          LayoutNode step = vw.createStep(context,
                                                itemKind,
                                                writer);

          step.onStartCount();

          status = step.generateFor(vw, vec);

          step.onEndCount();

          step.release();
        }
        break;

    default:
          break;
    }

    writer.onEndCount();

    writer.release();

    if ((status & 3) != 3)
      onNoMatch();

    endItem();

    item.laidOut = true;
  }


  /**
   * Apply-pass close: sends the pending footer to the parent with the caller's more flag and
   * reports whether it was accepted. With no open group it returns false.
   */
  final boolean closeWith(boolean more)
      throws GeneratorException {
    boolean propagated = false;
    if (pendingOpen) {
      if (pendingList != null)
        propagated = ((BlockWriter)
                      parent).applyList(pendingList, more);
      pendingOpen = false;
    }

    return propagated;
  }

  /**
   * Generation-pass close: ends the open group in subclass markup and writes its footer to the
   * parent.
   */
  public final void onEndCount()
      throws GeneratorException {
    if (pendingOpen) {
      endGroup();
      if (pendingList != null)
        ((BlockWriter) parent).writeList(pendingList);
      pendingOpen = false;
    }
  }


  public abstract void beginGroup();

  public abstract void endGroup();

  public abstract void beginPending();

  public abstract void endPending();

  public abstract void beginPart(Block block, int number);

  public abstract void endPart();

  public abstract void beginItem(Item i, int number);

  public abstract void endItem();

  public abstract float getWidth2();

  /**
   * Called by renderItem when an item's generation status lacks either low bit; it does nothing by
   * default.
   */
  public void onNoMatch() {}
}
