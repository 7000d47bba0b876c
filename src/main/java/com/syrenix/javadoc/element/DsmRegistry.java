/*
 * Plugs the Javadoc model into the engine in two ways: registerTypes declares one DSM type per API
 * name on a DataSource, and registerAll adds the flexQuery functions to a FunctionRegistry. The
 * gomMode flag, fixed at construction, decides which DSM class createType builds and whether
 * documentation URLs are attached to the registered types. registerAll keeps a flag so that
 * repeated calls register the functions only once.
 */
package com.syrenix.javadoc.element;

import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.dsm.DSMType;
import com.syrenix.api.dsm.DSMTypeProvider;
import com.syrenix.api.dsm.DataSource;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.util.Settings;

import java.io.IOException;
import java.net.URL;

/**
 * This class does the registration of SyreNix/Javadoc API and flexQueries in to
 * the SyreNix engine.
 * 
 */
public class DsmRegistry implements DSMTypeProvider {

  /**
   * True selects JavadocDsm and suppresses the doc.url settings; false selects JavadocRootDsm.
   */
  private boolean gomMode;

  /**
   * Set only after every registration step has finished, so any later call to registerAll returns
   * at once.
   */
  private boolean registered = false;

  public DsmRegistry(boolean gomMode) {
    this.gomMode = gomMode;
  }

  /**
   * Registers SyreNix/Javadoc functions (flexQueries) in the SyreNix
   * engine.
   * 
   * @param registry
   *          registry into which to register the functions.
   */
  void registerAll(FunctionRegistry registry) {
    if (registered)
      return;

    TagFunction.registerTag(registry);
    TagsFunction.registerTags(registry);
    // This call and the next both register "hasTag"; they differ by parameter lists, the first
    // covering the forms without an element argument, the second those that take one.
    HasContextTagFunction.registerHasTagInContext(registry);
    HasTagFunction.registerHasTag(registry);
    FindTagFunction.registerFindTag(registry);
    GetExternalDocUrlFunction.registerGetExternalDocUrl(registry);
    IsOverriddenByFunction.register(registry);
    IsVisibleFunction.registerIsVisible(registry);
    IsIncludedFunction.register(registry);
    FindProgramElementFunction.registerFindProgramElement(registry);
    FindPackageFunction.register(registry);
    GetAnnotationFunction.register(registry);
    HasAnnotationFunction.registerHasAnnotation(registry);
    FindAnnotationFunction.registerFindAnnotation(registry);
    HasOptionFunction.register(registry);
    GetOptionFunction.register(registry);
    GetOptionsFunction.register(registry);

    MatchQualifiedNameFunction.registerMatchQualifiedName(registry);

    // further definitions loaded from the properties resource, if present
    URL url = getClass().getResource("/com/syrenix/javadoc/resources/flexquery.properties");
    // The resource is optional; a read failure is swallowed, leaving the functions registered
    // above in place.
    if (url != null) {
      try {
        registry.loadDefinitions(url, JavadocDsm.selfClass);
      } catch (IOException e) {
        // ignored
      }
    }

    registered = true;
  }

  /**
   * @see DSMTypeProvider#registerTypes(DataSource)
   */
  public void registerTypes(DataSource registry) throws DSMException {
    // apiNames, apiDescriptions and, outside gomMode, docReferencePaths are read by the same
    // index, so each must have at least as many entries as apiNames.
    int count = DocletConstants.apiNames.length;
    for (int i = 0; i < count; i++) {
      Settings properties = null;
      // Properties stay null in gomMode and also when the reference resource for this index is not
      // found.
      if (!gomMode) {
        URL url = getClass().getResource(DocletConstants.docReferencePaths[i]);
        if (url != null) {
          properties = new Settings();
          properties.setProperty("doc.url", url.toString());
        }
      }
      registry.registerType(DocletConstants.apiNames[i],
          DocletConstants.apiDescriptions[i], properties, this);
    }

  }

  /**
   * @see com.syrenix.api.dsm.DSMTypeProvider#createType()
   */
  public DSMType createType() {
    // Each call builds a new DSM instance that shares this provider.
    return gomMode ? new JavadocDsm(this) : new JavadocRootDsm(this);
  }

}
