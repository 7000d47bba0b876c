package com.syrenix.ui;

import com.syrenix.section.DocTemplate;
import com.syrenix.section.ElementType;
import com.syrenix.section.GroupElement;
import com.syrenix.gui.components.TabbedDialog;
import com.syrenix.entryeditor.HypertextPage;
import com.syrenix.g.parameters.FormattingPanel;
import com.syrenix.g.parameters.GeneralOptionsPanel;
import com.syrenix.g.parameters.OutputFilePage;
import com.syrenix.g.parameters.ParameterListPanel;
import com.syrenix.g.parameters.ProcessingPanel;
import com.syrenix.util.Messages;

import java.awt.event.ActionEvent;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;

/**
 * Tree node for the template page. It adds toggling and pasting of the page header and footer, and
 * keeps the header as the first child and the footer as the last.
 */
final class PageSectionMenu
    extends ContainerNode {

  private DocTemplate         sectionPage;

  private static final
  String  HEADER_ACTION = "toggle-page-header",
          FOOTER_ACTION = "toggle-page-footer";



  protected void attach(DocTree tree, ElementType model) {
    super.attach(tree, model);
    this.sectionPage = (DocTemplate) model;
  }






  public JPopupMenu createPopupMenu() {

    JPopupMenu popup = new JPopupMenu();
    JPopupMenu    menu  = popup;
    fileMenu(menu);
    menu.addSeparator();
    controlMenu(menu);
    menu.addSeparator();
    addPasteItem(menu);
    menu.addSeparator();

    // Header and footer can be toggled only for document-type templates. Each check mark shows
    // whether that part is present now.
    DocTemplate
        doc = (DocTemplate) content;
    boolean
        enabled = doc.isDocumentType();
    JCheckBoxMenuItem
        item  = new JCheckBoxMenuItem(
        ElementType.TYPE_NAMES[
        1
        ],
        tree.iconAt(1),
        doc.hasPageHeader()
        );
    menu.add(item);
    item.setActionCommand(HEADER_ACTION);
    item.addActionListener(this);
    item.setEnabled(enabled);

    item  = new JCheckBoxMenuItem(
        ElementType.TYPE_NAMES[
        2
        ],
        tree.iconAt(2),
        doc.hasPageFooter()
        );
    menu.add(item);
    item.setActionCommand(FOOTER_ACTION);
    item.addActionListener(this);
    item.setEnabled(enabled);

    return popup;
  }




  /**
   * Besides what the base node accepts, takes kind 1 and kind 2 group elements, but only while the
   * application is editable.
   */
  public boolean accepts(Object o) {

    if (super.accepts(o)) {
      return true;
    }
    if (o instanceof GroupElement) {

      AppContext app = getFrame();

      if (app.isEditable()) {
        switch (((GroupElement) o).getKind()) {
          case 1:
          case 2:
            return true;
        }
      }
    }
    return false;
  }








  /**
   * A pasted kind 1 element replaces the header and a kind 2 element replaces the footer. Either
   * returns without the base paste, even when editing is refused.
   */
  protected void pasteIntoNode() {


    AppContext    app = getFrame();
    Object  model = app.getClipboard().getContents();

    if (model instanceof GroupElement) {
      GroupElement
          pasteElement = (GroupElement) model;

      switch (pasteElement.getKind()) {
        case 1:
          if (app.checkEditable()) {
            switchHeaderType(pasteElement);
          }
          return;
        case 2:
          if (app.checkEditable()) {
            switchFooterType(pasteElement);
          }
          return;
      }
    }
    super.pasteIntoNode();
  }










  public void actionPerformed(ActionEvent e) {

    String  action = e.getActionCommand();

    if (action.equals(HEADER_ACTION)) {
      toggleHeader();
    }else
    if (action.equals(FOOTER_ACTION)) {
      toggleFooter();
    }else {
      super.actionPerformed(e);
    }
  }




  public void reset() {
    getFrame().resetView();
  }



  /**
   * The dialogTitle argument is replaced by a title built from the template file name. The
   * hypertext page appears only for template type 0, and the output file page is left out in run
   * mode 2.
   */
  protected TabbedDialog buildPropertiesDialog(String dialogTitle) {

    AppContext  app = getFrame();
    DocTemplate doc = getFrame().getTemplate();
    dialogTitle = Messages.format("Properties of %1%", doc.getFileName());

    TabbedDialog
        dialog  = new TabbedDialog(
        app, dialogTitle
        );

    dialog.setHeading(
        ElementType.TYPE_NAMES[0]
        );
    GeneralOptionsPanel
        general = new GeneralOptionsPanel(app);
    dialog.setPageEnabled(general, true);
    dialog.addPage(
        new ParameterListPanel(app, general)
        );
    dialog.addPage(
        new ProcessingPanel(app)
        );
    dialog.addPage(
        new FormattingPanel(app)
        );
    if (doc.getTemplateType() == 0) {
      dialog.addPage(
          new HypertextPage(app, app.getDocumentContext(), editorOptions)
          );
    }
    if (app.getRunMode() != 2) {
      dialog.addPage(
          new OutputFilePage(app)
          );
    }

    return dialog;
  }







  protected GroupElement createChildStore() {
    return ((DocTemplate) content).getRoot();
  }


  /**
   * New children go after the header when one is present, so the header stays first.
   */
  protected int getInsertIndex() {
    return sectionPage.hasPageHeader() ? 1 : 0;
  }








  /**
   * Removes the active header node or adds a new one at index 0, and marks the template modified
   * either way. The header is registered with the frame before its node is created.
   */
  private
      final
  void toggleHeader() {


    if (sectionPage.hasPageHeader()) {


      removeChild(
          findChildByModel(
          sectionPage.getActivePageHeader()
          )
          );
    }else {

      GroupElement
          header = sectionPage.getPageHeader();
      getFrame().registerElement(header, sectionPage);
      insertChildAt(tree.createNode(header), 0);
    }
    getFrame().markModified();
  }








  /**
   * Same as toggleHeader, but for the footer, which is appended so it stays last.
   */
  private
      final
  void toggleFooter() {


    if (sectionPage.hasPageFooter()) {


      removeChild(
          findChildByModel(
          sectionPage.getActivePageFooter()
          )
          );
    }else {

      GroupElement
          footer  = sectionPage.getPageFooter();
      getFrame().registerElement(footer, sectionPage);
      appendChild(tree.createNode(footer));
    }
    getFrame().markModified();
  }









  /**
   * Replaces any existing header with a copy of the pasted element. If the user declines the
   * replacement, nothing changes.
   */
  private
      final
  void switchHeaderType(GroupElement pasteElement) {

    GroupElement
        header;

    if (sectionPage.hasPageHeader()) {


      SectionNode
          current = findChildByModel(sectionPage.getActivePageHeader());
      if (! confirmReplace(current)) {
        return;
      }
      removeChild(current);
    }

    header = (GroupElement) pasteElement.copy(sectionPage);
    sectionPage.setPageHeader(header);
    insertChildAt(tree.createNode(header), 0);
    getFrame().markModified();
  }








  /**
   * Footer counterpart of switchHeaderType. The new footer is appended as the last child.
   */
  private
      final
  void switchFooterType(GroupElement pasteElement) {

    GroupElement
        footer;

    if (sectionPage.hasPageFooter()) {


      SectionNode
          current = findChildByModel(sectionPage.getActivePageFooter());
      if (! confirmReplace(current)) {
        return;
      }
      removeChild(current);
    }

    footer = (GroupElement) pasteElement.copy(sectionPage);
    sectionPage.setPageFooter(footer);
    appendChild(tree.createNode(footer));
    getFrame().markModified();
  }

}
