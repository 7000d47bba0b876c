/*
 * Draws the header strip of one row: an indent panel sized from the row's depth, then a name label
 * followed by a " -- " detail label with the item's type name, both inside a bevelled border. The
 * constructor builds the parts, and updateLabels and updateIndent refresh text, colors and indent
 * width from the owner. Mouse events on the indent panel and both labels refresh the node and show
 * its popup menu on a popup trigger, call removeSelf2 on a left double click, and update the
 * status bar. HeaderBorder reads the node's editor style each time it paints, so color changes
 * show on the next repaint.
 */
package com.syrenix.ui;

import com.syrenix.element.TemplateElement;
import com.syrenix.util.Messages;
import com.syrenix.util.SwingUtils;
import com.syrenix.util.SwingUtils.InsetBorder;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

final class RowHeader extends JPanel implements MouseListener, MouseMotionListener
{
    private AppContext styles;
    private ItemRowBox owner;
    /**
     * The owner's node, fetched once here; HeaderBorder reads its style and editable flag during
     * painting.
     */
    private SectionNode state;
    private JPanel indentPanel;
    private JLabel nameLabel, detailLabel;

    RowHeader(ItemRowBox owner)
    {
        setLayout(new BorderLayout());

        this.owner = owner;
        state = owner.getNode();
        styles = owner.getContext();

        // the indent panel: 20 pixels per depth level
        indentPanel = new JPanel();

        add(indentPanel, BorderLayout.WEST);

        indentPanel.setBackground(styles.colors.panelColor);
        indentPanel.setBorder(new LeftEdgeBorder()
        );


        nameLabel = new JLabel();
        nameLabel.setFont(styles.colors.labelFont);

        detailLabel = new JLabel();
        detailLabel.setFont(styles.colors.detailFont);
        // A preferred width of 0 keeps the detail text from widening the header; the center region
        // gives it whatever width the name label leaves.
        detailLabel.setPreferredSize(new Dimension(0, 8)
        );

        // The labels get their text before the labels panel below measures its preferred size.
        updateLabels();

        // when the name label is wider than the available space, it is clipped and the detail label gets no width.

        JPanel labels =
            new JPanel(new BorderLayout(1, 0)
        {

            @Override
            public void layoutContainer(Container parent)
            {
                // Laying out under the tree lock follows the AWT rule for layout managers.
                synchronized (parent.getTreeLock())
                {
                    Insets in = parent.getInsets();
                    int w = parent.getWidth() - (in.left + in.right);
                    Dimension size = nameLabel.getPreferredSize();

                    if (size.width <= w)
                    {
                        // layout as usual.
                        super.layoutContainer(parent);
                    }
                    else
                    {
                        // For example, an inner width of 120 and a name preferred width of 150
                        // give a 120-wide name label and a 0-wide detail label placed at in.left +
                        // 120.
                        nameLabel.setSize(w, size.height);
                        nameLabel.setLocation(in.left, in.top);
                        detailLabel.setSize(0, size.height);
                        detailLabel.setLocation(in.left + w, in.top);
                    }
                }
            }
        });

        labels.setBorder(new HeaderBorder());
        labels.setBackground(state.getEditor().backgroundColor);

        labels.add(nameLabel, BorderLayout.WEST);
        labels.add(detailLabel, BorderLayout.CENTER);

        add(labels, BorderLayout.CENTER);

        // The preferred width is kept, but the height is fixed at 19 pixels.
        Dimension size = labels.getPreferredSize();

        if (size != null)
        {
            labels.setPreferredSize(new Dimension(size.width, 19));
        }

        // mouse handlers on the indent panel and both labels.
        indentPanel.addMouseListener(this);
        // Listeners go on the three child components only, so presses on the labels panel's own
        // border area are not handled here.
        indentPanel.addMouseMotionListener(this);

        nameLabel.addMouseListener(this);
        nameLabel.addMouseMotionListener(this);

        detailLabel.addMouseListener(this);
        detailLabel.addMouseMotionListener(this);

    }

    void updateLabels()
    {
        TemplateElement item = owner.getDataItem();
        // Both labels switch to the selected text color when the node reports it is visible by
        // default.
        boolean active = owner.getNode().isVisibleDefault();
        String s;

        s = item.getTypeName().trim();
        nameLabel.setText(item.toString());
        nameLabel.setForeground(active ? styles.colors.selectedTextColor : styles.colors.textColor);

        // An empty type name after trimming clears the detail label instead of showing a bare
        // separator.
        if (s.length() > 0)
        {
            detailLabel.setText(Messages.format(" -- %1%", Messages.escape(s)));
            detailLabel.setForeground(active ? styles.colors.selectedTextColor : styles.colors.detailColor);
        }
        else
        {
            detailLabel.setText(null);
        }
    }

    void updateIndent()
    {
        // compute the required indent.
        int indent = 20 * owner.getDepth();

        // Depth 3 gives a 60-pixel strip; at depth 0 the panel is hidden instead of being given
        // zero width, and BorderLayout stretches its height to fit.
        if (indent > 0)
        {
            indentPanel.setPreferredSize(new Dimension(indent, 0));
            indentPanel.setVisible(true);
        }
        else
        {
            indentPanel.setVisible(false);
        }
    }

    public void mousePressed(MouseEvent event)
    {
        // make sure that the tree takes the focus.
        owner.getController().getTree().requestFocus();

        // The node is refreshed before its popup menu is built, so the menu reflects current
        // state; both press and release check for the trigger because Swing platforms differ on
        // which event is the popup trigger.
        SectionNode snode = owner.getNode();
        snode.refresh();

        if (event.isPopupTrigger())
        {
            JPopupMenu menu = snode.createPopupMenu();

            if (menu != null)
            {
                SwingUtils.showPopup(menu, event.getComponent(), event.getX(), event.getY());
            }
        }
    }

    public void mouseReleased(MouseEvent event)
    {
        if (event.isPopupTrigger())
        {
            SectionNode snode = owner.getNode();

            snode.refresh();

            JPopupMenu menu = snode.createPopupMenu();

            if (menu != null)
            {
                SwingUtils.showPopup(menu, event.getComponent(), event.getX(), event.getY());
            }
        }
    }

    public void mouseClicked(MouseEvent event)
    {
        // A left double click asks the node to remove itself through removeSelf2.
        if (SwingUtilities.isLeftMouseButton(event) && event.getClickCount() == 2)
        {
            owner.getNode().removeSelf2();
        }
    }
    public void mouseMoved(MouseEvent e)
    {
        // Moving over the header resets the cursor and refreshes the status text, which
        // mouseExited clears again.
        styles.setCursor(null);
        owner.refreshStatus();
    }

    public void mouseEntered(MouseEvent e)
    {
        owner.refreshStatus();
    }
    public void mouseExited(MouseEvent e)
    {
        styles.getStatusBar().clearMessage();
    }

    public void mouseDragged(MouseEvent event)
    {
    }

    // border of the indent panel: light top edge, dark right and bottom edges.

    private final class LeftEdgeBorder extends InsetBorder
    {
        LeftEdgeBorder()
        {
            // The insets match the lines drawn: one pixel at the top, right and bottom, none on
            // the left.
            super(new Insets(1, 0, 1, 1));
        }

        @Override
        public void paintBorder(Component comp, Graphics g, int x, int y, int w, int h)
        {
            g.translate(x, y);

            g.setColor(styles.colors.borderLight);
            g.drawLine(0, 0, w - 1, 0);

            g.setColor(styles.colors.borderDark);
            g.drawLine(w - 1, 0, w - 1, h - 1);
            g.drawLine(0, h - 1, w - 1, h - 1);

            g.translate(-x, -y);
        }
    }

    private final class HeaderBorder extends InsetBorder
    {
        HeaderBorder()
        {
            // These insets leave room for the bevel lines and the inner focus rectangle.
            super(new Insets(2, 4, 3, 3));
        }

        @Override
        public void paintBorder(Component comp, Graphics g, int x, int y, int w, int h)
        {
            g.translate(x, y);
            SectionStyle section = state.getEditor();

            g.setColor(section.leftTopColor);
            g.drawLine(0, 0, 0, h - 1);
            g.drawLine(0, 0, w - 1, 0);

            g.setColor(section.rightBottomColor);
            g.drawLine(w - 1, 0, w - 1, h - 1);
            g.drawLine(0, h - 1, w - 1, h - 1);

            // The focus rectangle sits 2 pixels inside the bevel, e.g. w = 100 and h = 19 draw a
            // rectangle at (2, 2) sized 94 by 13.
            if (state.isEditable())
            {
                g.setColor(styles.colors.focusColor);
                g.drawRect(2, 2, w - 6, h - 6);
            }

            g.translate(-x, -y);
        }
    }
}
