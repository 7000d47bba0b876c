/*
 * Shows the current location paths in a list, next to a browse button that opens a
 * PathEditorDialog. When that dialog closes with OK, the selected paths replace the current ones,
 * the list is redrawn, and the one registered ChangeListener is told; setPaths replaces the paths
 * without telling it. The path kind and path class are worked out from the type and the paths by
 * LocationPath, and each falls back to 0 or null when that fails.
 */
package com.syrenix.typetree;

import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.data.ElementType;
import com.syrenix.ui.AppContext;
import com.syrenix.gui.components.BaseDialog;
import com.syrenix.path.LocationPath;
import com.syrenix.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PathListPanel extends JPanel implements ActionListener {

   private ElementType      typeInfo;
   private LocationPath[]   paths;
   private JList            pathList;
   private JButton          browseButton;
   private ChangeListener   changeListener = null;

   public PathListPanel(AppContext appContext, ElementType typeInfo, LocationPath[] paths) {

      this.typeInfo = typeInfo;
      this.paths = paths;

      pathList = new JList();
      pathList.setFont(appContext.resources.listFont);
      pathList.setVisibleRowCount(4);
      refreshList();

      browseButton = appContext.getUiFactory().createBrowseButton();
      browseButton.setToolTipText("Select Location Path(s)");
      browseButton.addActionListener(this);

      setBorder(SwingUtils.createTitledBorder("Selected Paths", 0, 2, 3, 2));
      setLayout(new BorderLayout(4, 4));
      add(new JScrollPane(pathList), BorderLayout.CENTER);
      add(SwingUtils.wrapInPanel(browseButton, BorderLayout.NORTH), BorderLayout.EAST);
   }

   public void setVisibleRows(int rows) {
      pathList.setVisibleRowCount(rows);
   }

   @Override
   public Dimension getPreferredSize() {
      Dimension size = super.getPreferredSize();
      // The preferred width is capped at 500 pixels, so long path strings cannot widen the
      // surrounding layout beyond that.
      if (size.width > 500) {
         size.width = 500;
      }
      return size;
   }

   private void refreshList() {
      // A null path array is shown as LocationPath.EMPTY.
      pathList.setListData(paths != null ? paths : LocationPath.EMPTY);
   }

   public void actionPerformed(ActionEvent event) {

      if (event.getSource() == browseButton) {
         // The window holding this panel is cast to BaseDialog, so the panel must be placed inside
         // one, or the cast throws a ClassCastException.
         PathEditorDialog dlg = new PathEditorDialog((BaseDialog)SwingUtils.findWindow(this), typeInfo, paths);
         dlg.show();
         if (dlg.isOk()) {
            // selectedPaths is read only after the dialog has closed with OK; Cancel leaves the
            // paths and the list as they were.
            paths = dlg.selectedPaths;
            refreshList();
            if (changeListener != null)
               changeListener.stateChanged(new ChangeEvent(this));
         }
         return;
      }
   }

   public LocationPath[] getPaths() {
      // Both a null array and an empty array are reported as null.
      return (paths != null && paths.length > 0) ? paths : null;
   }

   public void setPaths(LocationPath[] paths) {
      this.paths = paths;
      refreshList();
   }

   public int getPathKind() {
      try {
         return LocationPath.getPathKind(typeInfo, paths);
      }
      catch (FlexQueryException e) {
         return 0;
      }
   }

   public Class getPathClass() {
      try {
         return LocationPath.getPathClass(typeInfo, paths);
      }
      catch (FlexQueryException e) {
         return null;
      }
   }

   /**
    * Only one listener is kept, so a second call replaces the first.
    */
   public void setChangeListener(ChangeListener listener) {
      changeListener = listener;
   }

   @Override
   public void requestFocus() {
      // Focus requests are passed on to the browse button.
      browseButton.requestFocus();
   }

   public void setTypeInfo(ElementType ti) {
      typeInfo = ti;
   }
}
