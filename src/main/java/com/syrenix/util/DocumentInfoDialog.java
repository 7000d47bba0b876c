/*
 * Builds a modal information dialog with a formatted message, an optional read-only property
 * table, two clickable link labels and a close button. Both constructors hand off to buildDialog,
 * which lays out the panels. When there are entries, buildDialog calls buildTable, which turns
 * each entry's attributes into registry items for a PropertyInspector. Dialog texts, fonts, the
 * icon key and menu commands all come from the labels array by fixed position. The instance
 * listens to the close button, the popup menu items and the link labels; showDialog must be called
 * after construction to display the dialog.
 */
package com.syrenix.util;

import com.syrenix.api.util.LinkOpener;
import com.syrenix.c.inspector.PropertyInspector;
import com.syrenix.c.inspector.PropertyRow;
import com.syrenix.model.Attribute;
import com.syrenix.model.Option;
import com.syrenix.model.Registry;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.net.URL;
import java.text.DateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public final class DocumentInfoDialog
  implements ActionListener, MouseListener
{
  private JDialog dialog;

  /**
   * Stays null when the second constructor is used; buildPopupMenu then leaves out the last menu
   * item.
   */
  private DocumentEngine host = null;

  private ButtonFactory settings;

  /**
   * Null with the second constructor, so mouseClicked then ignores every click on the link labels.
   */
  private LinkOpener urlOpener = null;

  private PropertyInspector table = null;

  /**
   * Used behind text blocks and separators, and its brightness also sets the table's foreground
   * and grid-line choice.
   */
  private Color background = SwingUtils.getBackgroundColor();

  private Font labelFont;

  private Color linkColor = Color.blue;

  private ToggleLabel homeLink;

  private ToggleLabel forumLink;

  private JButton closeButton;

  /**
   * Positions of the individual texts within labels.
   */
  private static final int TITLE = 0;

  private static final int ICON_KEY = 1;

  private static final int MESSAGE_FORMAT = 2;

  private static final int NAME_FORMAT = 3;

  private static final int LIST_CAPTION = 4;

  private static final int TABLE_FONT = 5;

  private static final int ATTRIBUTE_LIST = 6;

  private static final int STATE_LIST = 7;

  private static final int STATE_SUFFIX = 8;

  private static final int LINKS_CAPTION = 9;

  private static final int LINK_FONT = 10;

  private static final int HOME_URL = 11;

  private static final int FORUM_CAPTION = 12;

  private static final int FORUM_URL = 13;

  private static final int CLOSE_TEXT = 14;

  private static final int CMD_OPEN_URI = 15;

  private static final int CMD_EXPAND_ALL = 16;

  private static final int CMD_COLLAPSE_ALL = 17;

  private static final int CMD_HOST_DIALOG = 18;

  /**
   * Decoded for each instance when the labels field is initialised, before any constructor body
   * runs.
   */
  private static final byte[] encodedStrings = { 0, 101, -87, -108, 82, -36, -3, 43, 49, 13, -50, 22, 42, 91, -40, -76, 107, 56, -91, 58, -93, -125, 37, -85, -88, -107, 119, -40, 107, 11, 99, 65, -38, -21, -101, -41, -110, -3, -35, -110, -90, -85, 112, -107, -2, -75, -52, 32, 46, -10, -21, 117, 1, -16, 90, -98, -25, 80, -75, -98, -57, -46, -32, -18, -69, 107, 99, 27, 117, 59, -126, -31, -35, 27, -8, 59, 8, -80, -27, -83, 32, 14, 89, 38, -89, -7, 77, 127, 82, -80, -5, -19, 61, 17, -11, 1, -117, -37, 33, -5, 7, -2, 50, -31, 77, 104, -90, -23, 80, 113, 110, 13, -8, 16, -112, 32, 105, 97, 68, -17, 60, 97, -15, 104, -111, -65, 67, 51, -61, 74, 30, 47, -19, 45, 59, -95, 42, -116, -78, 91, -49, 7, 43, 26, -35, -16, -54, 48, -53, -11, -33, -113, 114, -43, 19, -45, 36, 1, -24, -87, 49, 117, -94, 29, 49, 126, -98, -104, -19, -35, -49, 89, -18, -89, 69, 97, -119, 9, -26, 52, 14, -21, -112, -46, -92, 95, -78, 84, 47, 21, 111, 42, -91, -109, 90, -81, 35, 33, -78, 67, 12, 124, 61, -112, -50, -16, 73, 56, 78, 45, -90, 117, 48, 38, 126, 0, 110, 24, 88, 8, 78, 112, -115, 94, -78, -100, 31, -66, 102, -77, -38, 13, 48, -128, 107, 41, 81, -59, 0, -77, 88, -38, 38, 123, -105, 23, -111, -30, -17, -60, 47, 57, -54, 34, 26, -76, 22, 98, 21, -26, 77, 1, -19, 2, -41, -53, 107, -125, -26, 98, -1, -52, 7, 2, -121, -59, 31, 55, 18, 107, -113, -110, -3, 48, 116, 92, -75, -22, 42, 44, 4, -75, -122, 25, 82, -48, -35, -114, 87, 33, -44, 67, -104, 11, 9, 83, 10, -51, -84, -81, -96, 114, -20, 51, 8, 71, -45, 75, -53, -121, -102, -42, 125, 111, 72, 112, 121, 95, -59, 38, -100, -5, 23, 10, -110, 72, -119, 122, 106, 44, -78, 34, 10, 35, -93, 46, -106, -100, 64, 11, 35, 85, 73, -15, -49, 121, -44, 72, -111, -83, -119, 56, 100, 35, 78, 96, -108, 112, 54, 89, 71, 106, -67, 57, 104, -71, -29, 116, 71, -82, 70, -36, -111, -70, 17, -46, 44, -42, 8, 112, 64, 11, -73, -111, 36, -96, 25, 81, 100, 90, -44, -42, 1, -78, -23, 43, 107, 51, 95, -115, -98, 7, -27, 82, 99, -5, 111, 15, 34, -5, 70, 10, 77, -62, -119, 42, 35, 27, 13, -76, 27, 82, -96, 93, 116, -86, -107, -56, 99, -37, -120, -127, 29, -106, 38, 117, 21, 30, -63, 40, 36, -121, -116, 91, -105, 117, -74, -45, 38, 126, -10, -22, -120, 12, -97, 120, 73, 60, -24, 52, -62, -91, -106, -93, 123, -92, 7, -112, -60, 30, -82, 7, -34, -82, -126, 24, 65, -23, -112, 56, -66, -107, -64, 116, -84, 59, -114, 93, -69, 39, 84, -72, -2, 10, 125, -64, 17, -37, -76, -24, 17, 13, 82, -66, 124, -84, 50, -70, -19, 5, 103, -109, 74, -40, 120, 88, -39, 43, -15, -7, -45, -106, -81, 101, -14, -9, -97, 116, -60, -11, 45, 126, -97, -34, 27, 122, 39, -29 };

  // UI texts, decoded from encodedStrings and split on '$'
  private String[] labels = Messages.split(ArrayUtil.decode(
    encodedStrings, 18707441), '$', true);

  /**
   * Takes the localizer, link opener and entries from the host, and builds the message from the
   * product name and version.
   */
  public DocumentInfoDialog(Window owner, DocumentEngine host)
  {
    this.host = host;

    this.settings = host.getGeneratorProperties();

    this.urlOpener = host.getListener();

    buildDialog(owner, ArrayUtil.getProductName(), 
      ArrayUtil.getVersion(), host
      .getSortedEntries());
  }

  /**
   * Standalone form with a default ButtonFactory localizer and no host or link opener, so link
   * clicks do nothing and the host menu item is absent.
   */
  public DocumentInfoDialog(Window owner, Object[] entries, String title, String text)
  {
    this.settings = new ButtonFactory();

    buildDialog(owner, title, text, entries);
  }

  private void buildDialog(Window owner, String title, String text, Object[] entries)
  {
    // JDialog only accepts a Frame or Dialog owner, so any other window, or null, gets an
    // ownerless modal dialog.
    if ((owner instanceof Frame))
      this.dialog = new JDialog((Frame)owner, true);
    else if ((owner instanceof Dialog))
      this.dialog = new JDialog((Dialog)owner, true);
    else
      this.dialog = new JDialog((Frame)null, true);

    // 2 is DISPOSE_ON_CLOSE, so closing the window frees the dialog just as the close button does.
    this.dialog.setDefaultCloseOperation(2);

    SwingUtils.prepareRootPane(this.dialog);

    // The window title always comes from labels[0]; the title parameter only goes into the message
    // text below.
    this.dialog.setTitle(this.labels[0]);

    Container contentPane = this.dialog.getContentPane();

    contentPane.setLayout(new BorderLayout());

    JPanel content = new JPanel(new BorderLayout(14, 13));

    contentPane.add(content);

    content.setBorder(BorderFactory.createEmptyBorder(14, 14, 14, 14));

    JLabel iconComponent = new JLabel(UIManager.getIcon(
      this.labels[1]));

    content.add(SwingUtils.wrapInPanel(iconComponent, 
      "North"), 
      "West");

    JPanel textPane = new JPanel(new BorderLayout());

    content.add(textPane, "Center");

    JPanel infoPane = new JPanel(new StackLayout(0, 0));

    textPane.add(infoPane, "North");

    // With no entries no table is added, and the dialog is made non-resizable instead.
    boolean listed = entries.length > 0;

    SwingUtils.addText(infoPane, 
      Messages.format(this.labels[2], title, text), 
      this.background);

    if (listed) {
      SwingUtils.addSeparator(infoPane, this.background);

      SwingUtils.addText(infoPane, this.labels[4], 
        this.background);

      infoPane.add(Box.createVerticalStrut(8));

      textPane.add(buildTable(entries), "Center");
    }
    else
    {
      this.dialog.setResizable(false);
    }

    JPanel settingsPane = new JPanel(new StackLayout(0, 0));

    textPane.add(settingsPane, "South");

    SwingUtils.addSeparator(settingsPane, this.background);

    SwingUtils.addText(settingsPane, this.labels[9], 
      this.background);

    this.labelFont = new Font(this.labels[10], 
      0, 13);

    // The caption drops the first seven characters of the link text, while mouseClicked opens the
    // full text, so that text must be at least seven characters long.
    this.homeLink = new ToggleLabel(this.labels[11]
      .substring(7));

    this.homeLink.setChecked(true);

    this.homeLink.setFont(this.labelFont);

    this.homeLink.setForeground(this.linkColor);

    this.homeLink.addMouseListener(this);

    settingsPane.add(this.homeLink);

    SwingUtils.addSeparator(settingsPane, this.background);

    SwingUtils.addText(settingsPane, this.labels[12], 
      this.background);

    this.forumLink = new ToggleLabel(this.labels[13]
      .substring(7));

    this.forumLink.setChecked(true);

    this.forumLink.setFont(this.labelFont);

    this.forumLink.setForeground(this.linkColor);

    this.forumLink.addMouseListener(this);

    settingsPane.add(this.forumLink);

    this.closeButton = new JButton(this.labels[14]);

    this.closeButton.addActionListener(this);

    JPanel buttonBar = new JPanel(new StackLayout(0, 
      2));

    buttonBar.add(this.closeButton);

    // Pressing Enter anywhere in the dialog fires the close button.
    this.dialog.getRootPane().setDefaultButton(this.closeButton);

    content.add(buttonBar, "South");

    // Packing comes before centering so that centerWindow works from the final size.
    this.dialog.pack();

    SwingUtils.centerWindow(this.dialog);
  }

  /**
   * Reads column lines of the form name=value from labels[6]; the name becomes a header and,
   * hashed, the attribute id, and the value becomes the delimiter stored under the item path. Each
   * entry's present attributes become Option items whose text depends on the attribute. The counts
   * of these items size the visible table. The results are kept in the table field, which the
   * popup menu and actionPerformed use later.
   */
  private JComponent buildTable(Object[] entries)
  {
    // 3 is DateFormat.SHORT in the default locale.
    DateFormat dateFormat = DateFormat.getDateInstance(3);

    Vector columns = Messages.splitList(this.labels[6], 
      '\n');

    int n = columns.size();

    String[] headers = new String[n];

    int[] attributes = new int[n];

    String[] delimiters = new String[n];

    // each line is "name=value"; the name also gives the attribute id
    for (int i = 0; i < n; i++) {
      // Each line needs an '=' so that parts[1] exists.
      String[] parts = Messages.split(
        (String)columns.get(i), '=');

      headers[i] = parts[0];

      attributes[i] = ArrayUtil.hashOf(parts[0]);

      delimiters[i] = parts[1];
    }

    String[] states = Messages.split(this.labels[7], 
      '\n');

    Properties properties = new Properties();

    int rowCount = 0;

    int maxRowCount = 0;

    Registry registry = new Registry();

    int totalCount = entries.length;

    for (int i = 0; i < totalCount; i++) {
      // Every entry must be a StateStore, or the cast fails.
      StateStore entry = (StateStore)entries[i];

      String tag = entry.getString(1752961658);

      int stateId = entry.getInt(-1349790145);

      int itemCount = 0;

      for (int j = 0; j < n; j++) {
        int attr = attributes[j];

        if (entry.contains(attr)) {
          // Item paths are "tag.header", for example a tag "a" and header "size" give "a.size",
          // which also keys its delimiter in properties.
          String path = new StringBuffer().append(tag).append('.').append(headers[j]).toString();

          Option item = new Option(path, 1);

          String delim = delimiters[j];

          Object data = entry.get(attr);

          String itemText;
          switch (attr) {
          // The state id indexes states directly and must lie within its bounds; for ids 2 and 3
          // the labels[8] suffix is added only when the other attribute reads 0.
          case -1349790145:
            String state = (stateId == 2 || stateId == 3) && (entry.getInt(-1439978625) == 0) ? 
              new StringBuffer().append(states[stateId]).append(this.labels[8]).toString() : 
              states[stateId];

            itemText = state;

            break;
          case -204867996:
            String name = data.toString();

            itemText = Messages.format(this.labels[3], 
              name);

            break;
          case 2111416142:
          // Both of these attributes hold a Date and are shown in the short date format.
          case 140194490:
            String date = dateFormat.format((Date)data);

            itemText = date;

            break;
          case 1566911241:
            // This attribute must hold a File; only its path text is shown.
            String filePath = ((File)data).getPath();

            itemText = filePath;

            break;
          default:
            String text = data.toString();

            itemText = Messages.toDisplayText(text);
          }

          item.setStoredValue(itemText);

          registry.addItem(item);

          // Collected per path and passed to the table through setProperties once every entry is
          // processed.
          properties.setProperty(path, delim);

          itemCount++;
        }
      }

      registry.addBinding(new Attribute(tag));

      // The pre-increment makes each entry count its items plus one, and both the maximum and the
      // total use that figure.
      if (maxRowCount < ++itemCount) {
        maxRowCount = itemCount;
      }

      rowCount += itemCount;
    }

    // The brightness fills the green and blue parts of the foreground, with red fixed at 170, and
    // it also decides whether grid lines get a color.
    int gray = SwingUtils.getBrightness(this.background);

    // Popups appear only over an actual row, and buildPopupMenu builds each one fresh.
    this.table = new PropertyInspector()
    {
      protected boolean isPopupAllowed(PropertyRow row)
      {
        return row != null;
      }

      protected JPopupMenu createPopupMenu(PropertyRow row)
      {
        return DocumentInfoDialog.this.buildPopupMenu(row);
      }
    };

    this.table.setCompact(true);

    this.table.loadData(registry);

    this.table.setReadOnly(true);

    this.table.setRowHeight(21);

    // Example: entries with 3 and 4 items count 4 and 5, total 9, so all 9 rows show; with counts
    // 10 and 12 the total 22 exceeds 15, so 12 rows show.
    this.table.setVisibleRowCount(rowCount <= 15 ? rowCount : maxRowCount);

    this.table.setFont(new Font(this.labels[5], 0, 12));

    this.table.setForeground(new Color(170, gray, gray));

    this.table.setLabelColor(this.background);

    // At brightness below 51 the line color is set to null rather than the grid color.
    this.table.setLineColor(gray >= 51 ? this.table
      .getGridColor() : null);

    this.table.setLocalizer(this.settings);

    this.table.setProperties(properties);

    this.table.setWrapText(true);

    this.table.setAutoResize(true);

    // Example: a widest name of 120 gives a name column of 126; a widest value of 250 gives 382,
    // which is kept, while a widest value of 400 gives 532, which is cut to 500.
    int width = this.table.getMaxNameWidth() + 6;

    int height = width + 
      this.table.getMaxValueWidth() + 6;

    // keep the total size within 300..500
    if (height < 300)
      height = 300;
    if (height > 500) {
      height = 500;
    }

    this.table.setNameColumnWidth(width);

    this.table.setPreferredWidth(height);

    SwingUtils.configureTable(this.table);

    return new JScrollPane(this.table);
  }

  /**
   * The open item is enabled only when the row has a URI, expand only when something is collapsed,
   * and collapse only when something is expanded. Each item's action command is its own label
   * string, which actionPerformed matches against.
   */
  private JPopupMenu buildPopupMenu(PropertyRow row)
  {
    JPopupMenu menu = new JPopupMenu();

    JMenuItem firstItem = new JMenuItem(this.labels[15]);

    menu.add(firstItem);

    firstItem.setActionCommand(this.labels[15]);

    firstItem.addActionListener(this);

    firstItem.setEnabled(row.hasUri());

    menu.addSeparator();

    JMenuItem secondItem = new JMenuItem(this.labels[16]);

    menu.add(secondItem);

    secondItem.setActionCommand(this.labels[16]);

    secondItem.addActionListener(this);

    secondItem.setEnabled(this.table
      .getCollapsedCount() > 0);

    JMenuItem thirdItem = new JMenuItem(this.labels[17]);

    menu.add(thirdItem);

    thirdItem.setActionCommand(this.labels[17]);

    thirdItem.addActionListener(this);

    thirdItem.setEnabled(this.table
      .getExpandedCount() > 0);

    if (this.host != null) {
      menu.addSeparator();

      JMenuItem forthItem = new JMenuItem(
        this.labels[18]);

      menu.add(forthItem);

      forthItem.setActionCommand(this.labels[18]);

      forthItem.addActionListener(this);
    }

    return menu;
  }

  public void actionPerformed(ActionEvent e)
  {
    // The close button is recognised by its source, before any command text is examined.
    if (e.getSource() == this.closeButton)
    {
      this.dialog.dispose();

      return;
    }

    String cmd = e.getActionCommand();

    // commands are the menu texts themselves, compared by identity
    if (cmd == this.labels[15]) {
      // The URI comes from the table's selected property, not from the row the menu was built for.
      String uri = this.table
        .getSelectedProperty().getUri();

      SwingUtils.openUri(uri);
    }
    else if (cmd == this.labels[16])
    {
      this.table.expandAll();
    }
    else if (cmd == this.labels[17])
    {
      this.table.collapseAll();
    }
    else {
      // Unknown commands are ignored; the host item exists only when host is set, so host is
      // non-null past this check.
      if (cmd != this.labels[18])
        return;
      this.host.showMessages(this.dialog, true, false);
    }
  }

  public void mousePressed(MouseEvent e)
  {
  }

  public void mouseReleased(MouseEvent e)
  {
  }

  /**
   * Only left clicks on the two link labels open anything, and only when a link opener exists. Any
   * failure, such as a malformed URL or an exception from the opener, is reported through the
   * host's formatter. Host is always set whenever urlOpener is non-null, because both come from
   * the first constructor.
   */
  public void mouseClicked(MouseEvent e)
  {
    Component c = e.getComponent();

    if ((!SwingUtilities.isLeftMouseButton(e)) || 
      (this.urlOpener == null)) {
      return;
    }

    URL url = null;
    try
    {
      if (c == this.homeLink) {
        url = new URL(this.labels[11]);

        this.urlOpener.openUrl(url, null);

        return;
      }

      if (c != this.forumLink) {
        return;
      }

      url = new URL(this.labels[13]);

      this.urlOpener.openUrl(url, null);

      return;
    }
    catch (Exception ex) {
      this.host.getFormatter().showException(
        this.dialog, ex, null);

      return;
    }
  }

  public void mouseEntered(MouseEvent e)
  {
    // 12 is HAND_CURSOR, applied to the whole dialog while the pointer is over either link label.
    this.dialog.setCursor(Cursor.getPredefinedCursor(12));
  }

  public void mouseExited(MouseEvent e)
  {
    // Clearing the cursor lets the dialog fall back to its parent's cursor.
    this.dialog.setCursor(null);
  }

  public void showDialog()
  {
    Window owner = this.dialog.getOwner();

    if (owner != null) {
      // Resets any cursor the owner set while the dialog was being prepared.
      owner.setCursor(null);
    }

    // For this modal dialog, show() blocks until the dialog is closed.
    this.dialog.show();
  }
}
