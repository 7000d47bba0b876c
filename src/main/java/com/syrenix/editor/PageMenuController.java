/*
 * Controls the tree node of the template's root page. Its popup menu offers new-section,
 * properties and paste items, plus two checkboxes that add or remove the page header and footer;
 * actionPerformed sends those two commands to toggleHeader and toggleFooter. Pasting a type 1 or 2
 * container element replaces the header or footer with a copy. The header node is kept at child
 * index 0 and the footer node last, and getInsertIndex places new sections after the header. init
 * must run first, because it sets sectionPage, which every toggle and switch method reads.
 */
package com.syrenix.editor;

import com.syrenix.element.TemplateImpl;
import com.syrenix.element.TemplateElement;
import com.syrenix.element.ContainerElement;
import com.syrenix.editor.style.FormattingPanel;
import com.syrenix.editor.style.OutputFilePage;
import com.syrenix.editor.style.ParametersPanel;
import com.syrenix.editor.style.ProcessingPanel;
import com.syrenix.editor.style.TemplateTypePanel;
import com.syrenix.hypertext.HypertextElementPanel;
import com.syrenix.ui.TabbedDialog;
import com.syrenix.util.Messages;

import java.awt.event.ActionEvent;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;

final class PageMenuController
    extends ItemGroup {

  /**
   * The same object as item, cast once in init.
   */
  private TemplateImpl         sectionPage;

  /**
   * Matched in actionPerformed to tell the two checkboxes apart from the base node's commands.
   */
  private static final
  String  HEADER_ACTION = "toggle-page-header",
          FOOTER_ACTION = "toggle-page-footer";



  protected void init(DocTree tree, TemplateElement model) {
    super.init(tree, model);
    this.sectionPage = (TemplateImpl) model;
  }






  public JPopupMenu createPopupMenu() {

    JPopupMenu popup = new JPopupMenu();
    JPopupMenu    menu  = popup;
    addNewSectionItem(menu);
    menu.addSeparator();
    addPropertiesItems(menu);
    menu.addSeparator();
    addPasteItem(menu);
    menu.addSeparator();

    TemplateImpl
        doc = (TemplateImpl) item;
    // The checkboxes can be changed only when the template type is 0; their check state shows
    // whether a header or footer exists now.
    boolean
        enabled = doc.getTemplateType() == 0;
    JCheckBoxMenuItem
        item  = new JCheckBoxMenuItem(
        TemplateElement.TYPE_NAMES[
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
        TemplateElement.TYPE_NAMES[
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
   * Besides what the base node accepts, takes kind 1 and kind 2 group elements (page header and
   * footer).
   */
  public boolean accepts(Object o) {

    if (super.accepts(o)) {
      return true;
    }
    if (o instanceof ContainerElement) {

      switch (((ContainerElement) o).getType()) {
        case 1:
        case 2:
          return true;
      }
    }
    return false;
  }








  protected void pasteFromClipboard() {


    MainWindow    app = getContext();
    // Only the first clipboard item decides how the paste is handled.
    Object  model = app.getClipboard().first();

    if (model instanceof ContainerElement) {
      ContainerElement
          pasteElement = (ContainerElement) model;

      switch (pasteElement.getType()) {
        case 1:
          // If canClose is false nothing is pasted, and this branch still returns without falling
          // back to the base paste.
          if (app.canClose()) {
            switchHeaderType(pasteElement);
          }
          return;
        case 2:
          if (app.canClose()) {
            switchFooterType(pasteElement);
          }
          return;
      }
    }
    // Anything else, including container elements of other types, goes to the base paste.
    super.pasteFromClipboard();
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




  protected TabbedDialog createDialog(String dialogTitle) {

    MainWindow  app = getContext();
    TemplateImpl doc = getContext().getTemplate();
    // The title passed in is replaced by one built from the template's file name.
    dialogTitle = Messages.format("Properties of %1%", doc.getFileName());

    TabbedDialog
        dialog  = new TabbedDialog(
        app, dialogTitle
        );

    dialog.setSubtitle(
        TemplateElement.TYPE_NAMES[0]
        );
    TemplateTypePanel
        general = new TemplateTypePanel(app);
    dialog.addPageWithFlag(general, true);
    dialog.addPage(
        new ParametersPanel(app, general)
        );
    dialog.addPage(
        new ProcessingPanel(app)
        );
    dialog.addPage(
        new FormattingPanel(app)
        );
    // The hypertext page depends on the document's template type, while the output-file page
    // checks the application's template type.
    if (doc.getTemplateType() == 0) {
      dialog.addPage(
          new HypertextElementPanel(app, app.getRootElement(), newItem)
          );
    }
    if (app.getTemplateType() != 2) {
      dialog.addPage(
          new OutputFilePage(app)
          );
    }

    return dialog;
  }







  protected ContainerElement getItemContainer() {
    return ((TemplateImpl) item).getRootSection();
  }


  protected int getInsertIndex() {
    // With a header present at index 0, new sections start at index 1, so they never go in ahead
    // of the header.
    return sectionPage.hasPageHeader() ? 1 : 0;
  }








  private
      final
  void toggleHeader() {


    // Removing drops the header's node. Adding takes the element from getPageHeader, gives it a
    // default section and inserts its node at index 0. Either way the template is marked unsaved.
    if (sectionPage.hasPageHeader()) {


      removeChild(
          findChild(
          sectionPage.getPageHeaderIfSet()
          )
          );
    }else {

      ContainerElement
          header = sectionPage.getPageHeader();
      getContext().addDefaultSection(header, sectionPage);
      insertChild(tree.createNode(header), 0);
    }
    getContext().markUnsaved();
  }








  private
      final
  void toggleFooter() {


    if (sectionPage.hasPageFooter()) {


      removeChild(
          findChild(
          sectionPage.getPageFooterIfSet()
          )
          );
    }else {

      ContainerElement
          footer  = sectionPage.getPageFooter();
      getContext().addDefaultSection(footer, sectionPage);
      // The footer node is appended, so it stays after every body section.
      appendChild(tree.createNode(footer));
    }
    getContext().markUnsaved();
  }









  private
      final
  void switchHeaderType(ContainerElement pasteElement) {

    ContainerElement
        header;

    if (sectionPage.hasPageHeader()) {


      DocNode
          current = findChild(sectionPage.getPageHeaderIfSet());
      // If the user declines, the existing header stays and nothing is pasted.
      if (! confirmReplace(current)) {
        return;
      }
      removeChild(current);
    }

    // A copy made for sectionPage becomes the header, not the clipboard element itself.
    header = (ContainerElement) pasteElement.copy(sectionPage);
    sectionPage.setPageHeader(header);
    insertChild(tree.createNode(header), 0);
    getContext().markUnsaved();
  }








  private
      final
  void switchFooterType(ContainerElement pasteElement) {

    ContainerElement
        footer;

    if (sectionPage.hasPageFooter()) {


      DocNode
          current = findChild(sectionPage.getPageFooterIfSet());
      if (! confirmReplace(current)) {
        return;
      }
      removeChild(current);
    }

    // As with the header, a copy is set as the footer and its node is appended last.
    footer = (ContainerElement) pasteElement.copy(sectionPage);
    sectionPage.setPageFooter(footer);
    appendChild(tree.createNode(footer));
    getContext().markUnsaved();
  }

}
