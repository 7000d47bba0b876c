/*
 * Row pane that shows a text element as a column of styled labels, one per line of text, inside a
 * scroll pane. createContentComponent builds the label panel, wraps it in a ScrollablePanel and a
 * JScrollPane with its wheel listeners removed and a SyncScrollBar as the vertical bar. afterInit
 * splits the text on newlines and refills the panel, reusing labels cached from earlier fills.
 * updateLayout then restyles the shown labels and sets alignment, spacing and gap from the cell
 * width and height indices. The labels vector only grows, so textPanel's component count, not the
 * vector size, gives the number of lines shown.
 */
package com.syrenix.editor;

import com.syrenix.element.BorderFormat;
import com.syrenix.element.FormulaControl;
import com.syrenix.element.TextElement;
import com.syrenix.util.ColumnLayout;
import com.syrenix.util.SwingUtils;
import com.syrenix.util.Messages;
import com.syrenix.util.StackLayout;
import com.syrenix.gui.datasource.FormattingPanel;
import com.syrenix.gui.datasource.TextPanel;
import com.syrenix.ui.StyledLabel;
import com.syrenix.ui.TabbedDialog;
import com.syrenix.expression.ComponentPanel;
import com.syrenix.hypertext.HypertextElementPanel;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.MouseWheelListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

//----------------------------- TextBlockView --------------------------------

class TextBlockView extends HeaderFooterPane {
    private TextElement textModel;
    /**
     * Cache of every label created; entry n serves line n on each refill.
     */
    private Vector labels = new Vector();
    private StackLayout layout;
    private JPanel textPanel;
    private ColumnLayout spacing;

    protected void initialize(ParagraphPanel rowOwner, BorderFormat item) {
        textModel = (TextElement) item;
        super.initialize(rowOwner,item);
    }

    protected JComponent createContentComponent() {
        // Create the container
        layout = new StackLayout();
        textPanel = new JPanel(layout);
        textPanel.setOpaque(false);
        // Add the first line label
        StyledLabel label = new StyledLabel( );
        // The first label gets no style here; updateLayout applies the format to it along with the
        // others.
        label.setBorder(contentBorder);
        label.addMouseListener(this);
        label.addMouseMotionListener(this);
        labels.add(label);
        textPanel.add(label);
        // Add the scroll pane
        spacing = new ColumnLayout();
        JPanel scrollGroup = new ScrollablePanel(spacing);
        scrollGroup.setBorder(BorderFactory.createEmptyBorder(1,1,1,1));
        scrollGroup.setOpaque(false);
        scrollGroup.add(textPanel);
        JScrollPane scroller = new JScrollPane(scrollGroup);
        scroller.setOpaque(false);
        scroller.getViewport().setOpaque(false);
        scroller.setBorder(SwingUtils.createPanelBorder());
        // Remove the default mouse wheel listener
        MouseWheelListener[] listeners = scroller.getMouseWheelListeners();
        // Walks the array from its end down to index 0 and removes each wheel listener, leaving
        // the scroll pane with none of its defaults.
        int i = listeners.length;
        while (--i >= 0) scroller.removeMouseWheelListener(listeners[i]);
        // Setup the scrolling methods
        SyncScrollBar bar = new SyncScrollBar(this, scroller);
        // The custom bar is given both this pane and the scroller.
        scroller.setVerticalScrollBar(bar);
        scroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        // No horizontal bar; ScrollablePanel tracks the viewport width, so content never needs
        // one.
        scroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        return scroller;
    }

    protected void afterInit() {
        // removeAll only detaches the labels; the labels vector still holds them for reuse.
        textPanel.removeAll();
        String text = getLabelText();
        // A null or empty text becomes one space, so at least one label is always added.
        if (text == null || text.length() == 0) text = " ";
        int pos = 0;
        int end;   
        // For "ab\n\ncd", the first newline is at 2 and adds "ab"; the next is at 3 and adds "";
        // the tail adds "cd". A trailing newline yields a final empty line.
        while ((end = text.indexOf('\n',pos)) >= 0) {
            addLine(text.substring(pos,end));
            pos = end+1;
        }
        addLine(text.substring(pos));        
    }
    
    private void addLine(String text) {
        // The current component count is the index of the line being added, and also the slot to
        // reuse in labels.
        int n = textPanel.getComponentCount();
        StyledLabel label;   
        if (n < labels.size()) {
            label = (StyledLabel) labels.get(n);
        } else {
            // Create a new label
            label = new StyledLabel();
            label.setBorder(contentBorder);
            // New labels are styled at once; reused ones keep their previous style until
            // updateLayout runs.
            label.applyStyle(textModel.getFormat());
            label.addMouseListener(this);
            label.addMouseMotionListener(this);
            labels.add(label);
        }
        // An empty line is shown as a single space rather than empty text.
        label.setText(text.length() > 0 ? Messages.toDisplayText(text) : " ");
        textPanel.add(label);    
    }
    
    protected void updateLayout() {
        FormulaControl format = textModel.getFormat();
        // Update the text panel
        int n = textPanel.getComponentCount();
        // Restyles only the labels currently in the panel, counting down from the last.
        while (--n >= 0)
            ((StyledLabel) labels.get(n)).applyStyle(format);
        // w indexes ALIGNMENTS and SPACINGS and h indexes GAPS, so both must lie within those
        // arrays.
        int w = getCellWidth(); 
        int h = getCellHeight();
        layout.setAlignment(StackLayout.ALIGNMENTS[w]);
        spacing.setSpacing(ColumnLayout.SPACINGS[w]); 
        spacing.setGap(ColumnLayout.GAPS[h]);
    }

    protected String buildLabelText() {
        String txt = textModel.getText();
        if (Messages.hasText(txt))
            txt = Messages.toDisplayText(Messages.replaceChars(txt,'\n',"<nl>"));
        return Messages.format("%1%,  text={ \"%2%\" }",super.buildLabelText(),txt);
    }
    
    protected String getLabelText() {
        String text = textModel.getText();
        // Carriage returns are removed so that "\r\n" endings split cleanly on '\n' in afterInit.
        if ( Messages.hasText(text) ) text = Messages.removeChar(text,'\r');
        return text;
    }

    protected TabbedDialog createPropertiesDialog(String title) {
        MainWindow mainWindow = getContext();
        FormattingPanel props;
        // Create the dialog
        TabbedDialog dialog = new TabbedDialog(mainWindow,title);
        dialog.addPage(new ComponentPanel(mainWindow, textModel, isNew));
        // The text page is added with isNew as its flag.
        dialog.addPageWithFlag(new TextPanel(mainWindow, textModel),isNew);
        props = new FormattingPanel(mainWindow,textModel,isNew);
        dialog.addPage(props);
        dialog.addPage(new HypertextElementPanel(mainWindow,textModel,isNew));
        return dialog;
    }

 /**
   * Enhanced JPanel. It is scrollable.
   */
  private static class ScrollablePanel extends JPanel implements Scrollable {
      
      public ScrollablePanel(LayoutManager layout) {
          super(layout);
      }

      public Dimension getPreferredScrollableViewportSize() {
          return getPreferredSize();
      }

      public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
          // One unit scroll is 8 pixels vertically and 4 horizontally.
          return (orientation == SwingConstants.VERTICAL) ? 8 : 4;
      }

      public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
          // One block scroll moves by the full visible height or width.
          return (orientation == SwingConstants.VERTICAL) ? visibleRect.height : visibleRect.width;
      }

      public boolean getScrollableTracksViewportWidth() { return true; }

      public boolean getScrollableTracksViewportHeight() {
          Container c = getParent();
          // Tracks the viewport height only when the content is shorter. Preferred 50 against
          // extent 120 gives true, stretching the panel to fill; taller content scrolls instead.
          return (c instanceof JViewport)
              && (getPreferredSize().height < ((JViewport) c).getExtentSize().height);
      }

  }    


}
