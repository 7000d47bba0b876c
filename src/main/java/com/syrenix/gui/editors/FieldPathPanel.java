/*
 * Builds a sort key that the user does not type: the key comes from resolving the path "." against
 * the default type through the type registry's element query cache. The sorting options panel then
 * adjusts it, and it is rendered against the template. The constructor lays out the key type panel
 * and the options above an empty filler, then calls refreshKeyValue. reset only repeats that
 * refresh.
 */
package com.syrenix.gui.editors;

import com.syrenix.api.SyreNixException;
import com.syrenix.path.LocationPath;
import com.syrenix.path.LocationPathException;
import com.syrenix.generator.element.AbstractRenderable;
import com.syrenix.generator.element.SortKey;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class FieldPathPanel extends KeyPanelBase
{
  FieldPathPanel(SortingPanel config)
  {
    super(config);

    AbstractRenderable oldKey = keyBinding.getSortingKey();
    // With no existing sorting key, a fresh SortKey seeds the options panel; otherwise the old
    // key's state is used, so the options show the current settings.
    SortKey sortKey = (oldKey == null) ? new SortKey() : oldKey.getState();

    JPanel topPanel = new JPanel(new BorderLayout());
    topPanel.add(createKeyTypePanel(8, 4, 6, 3), BorderLayout.NORTH);

    optionsPanel = new SortingOptionsPanel(this, sortKey);
    topPanel.add(optionsPanel, BorderLayout.SOUTH);

    add(topPanel, BorderLayout.NORTH);
    // The empty centre panel takes the remaining height, so the controls keep their preferred size
    // at the top.
    add(new JPanel(), BorderLayout.CENTER);

    refreshKeyValue();
  }

  AbstractRenderable getKeyValue()
  {
    LocationPath[] paths = null;

    try
    {
      // If resolving throws, paths stays null and the SortKey below is built from null.
      paths = typeRegistry.getElementQueryCache().resolve(getDefaultType(), ".");
    }
    catch (LocationPathException ex)
    {
    }

    SortKey sortKey = new SortKey(paths);

    // This guards calls made before the constructor assigns optionsPanel; such calls get a key
    // without options applied.
    if (optionsPanel != null)
      optionsPanel.applyTo(sortKey);

    try
    {
      // A failed render does not stop the method; the key is returned either way.
      sortKey.render(context.getTemplate(), getDefaultType(), null, false);
    }
    catch (SyreNixException ex)
    {}

    return sortKey;
  }

  void reset()
  {
    refreshKeyValue();
  }

}
