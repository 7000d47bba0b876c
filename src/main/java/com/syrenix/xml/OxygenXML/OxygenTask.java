/*
 * Runs the external diagram generator as a child process for one schema, then parses the results
 * file it writes and links the parsed diagrams to the caller's model components. Each linked
 * diagram is stored in kit.diagrams under its component's element id. Instances are pooled in
 * kit.taskPool: obtain takes or creates one, init sets its inputs, run does the work, and release
 * clears it for reuse. cancel may come from another thread; the volatile cancelled and process
 * fields let run stop between steps and let the child process be destroyed.
 */
package com.syrenix.xml.OxygenXML;

import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.util.Messages;

import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

class OxygenTask implements Runnable {
  private Kit kit;
  private String xsdUri;
  private String[] commandArgs;
  private String outDir;
  private Vector components;
  private volatile Process process;
  /**
   * Set in run when any step throws, and read through hasFailed and getError.
   */
  private Exception error;
  private volatile boolean cancelled;

  private OxygenTask(Kit kit) {
    this.kit = kit;
  }

  static OxygenTask obtain(Kit kit) {
    // A null from pop means the pool is empty, so a new task is created.
    OxygenTask task = (OxygenTask) kit.taskPool.pop();
    if (task == null)
      task = new OxygenTask(kit);
    return task;
  }

  /**
   * Clears the per-run references so a pooled task holds no inputs, process or error; cancelled is
   * left as is because init resets it.
   */
  void release() {
    this.xsdUri = null;
    this.commandArgs = null;
    this.outDir = null;
    this.components = null;
    this.process = null;
    this.error = null;
    this.kit.taskPool.push(this);
  }

  void init(String xsdUri, String[] commandArgs, String outDir, Vector components) {
    this.xsdUri = xsdUri;
    this.commandArgs = commandArgs;
    this.outDir = outDir;
    this.components = components;
    this.cancelled = false;
  }

  /**
   * A cancelled task returns without calling kit.taskDone, while both success and failure call it,
   * with error set on failure.
   */
  public void run() {
    try {
      runProcess();
      if (cancelled)
        return;
      processResults();
      if (cancelled)
        return;
    }
    catch (Exception ex) {
      error = ex;
    }
    kit.taskDone(this);
  }

  void cancel() {
    this.cancelled = true;
    if (this.process != null)
      this.process.destroy();
  }

  private void runProcess() throws Exception {
    // Rechecking cancelled after exec covers a cancel that ran before process was assigned and so
    // had nothing to destroy.
    this.process = Runtime.getRuntime().exec(commandArgs);
    if (cancelled)
      process.destroy();
    String[] errText = new String[1];
    // Both streams are drained on their own threads so the child cannot stall on a full pipe while
    // waitFor blocks; standard output is read and discarded.
    Thread outDrain = drain(process.getInputStream(), new String[1]);
    Thread errDrain = drain(process.getErrorStream(), errText);
    int exitCode = process.waitFor();
    // Joining the drains before reading errText makes sure the captured error text is complete.
    outDrain.join();
    errDrain.join();
    // A nonzero exit counts as an error only when not cancelled, since a destroyed process also
    // exits abnormally.
    if (exitCode != 0 && !cancelled) {
      String err = errText[0];
      StringBuffer sb = new StringBuffer();
      sb.append("Error running OxygenXML");
      if (Messages.hasText(err))
        sb.append(":\n").append(Messages.nullIfBlank(err));
      throw new DSMException(sb.toString(), commandArgs);
    }
  }

  private static Thread drain(final java.io.InputStream in, final String[] text) {
    Thread t = new Thread() {
      public void run() {
        try {
          text[0] = com.syrenix.util.FileUtils.readText(in);
        }
        catch (Exception ex) {
          // Stream closed or unreadable; nothing more to read.
        }
      }
    };
    t.start();
    return t;
  }

  private void processResults()
      throws DSMException {
    String resultFile = this.outDir + Kit.DIAGRAMS_INFO_FILE_NAME;
    kit.reportProgress(Messages.format("Processing %1% ...",
        resultFile));
    DiagramsInfoHandler handler = new DiagramsInfoHandler();
    try {
      // An IOException keeps only its text, while a SAXException also passes on its wrapped
      // exception.
      handler.parse(resultFile, outDir);
    }
    catch (IOException ex) {
      throw new DSMException(ex.toString());
    }
    catch (org.xml.sax.SAXException ex) {
      throw new DSMException(ex.toString(), ex.getException());
    }
    if (cancelled)
      return;
    // Index the given components by their schema key
    final HashMap syrenixComponents = new HashMap();
    // Every element must be a GOMElement, or the whole task fails; a second component with an
    // equal key replaces the first.
    int syrenixComponentCnt = this.components.size();
    for (int i = 0; i < syrenixComponentCnt; i++) {
      Object obj = this.components.get(i);
      if (!(obj instanceof com.syrenix.api.generator.GOMElement))
        throw new DSMException(
            "Non-GOMElement instance element in 'components' vector parameter");
      DSMElement component = ((com.syrenix.api.generator.GOMElement) obj).getDSMElement();
      syrenixComponents.put(new ComponentKey(component), component);
    }
    // Match the parsed components with the given ones.
    Vector xmlDiagramComponents = handler.components;
    int xmlDiagramComponentCnt = xmlDiagramComponents.size();
    HashMap xmlDiagramComponentMap = new HashMap();
    // One key is reloaded for every lookup; this works because it is only used for get and never
    // stored in a map.
    ComponentKey ck = new ComponentKey();
    int i;
    for (i = 0; i < xmlDiagramComponentCnt; i++) {
      ComponentInfo xmlDiagramComponent = (ComponentInfo)
          xmlDiagramComponents.get(i);
      ck.load(xmlDiagramComponent);
      DSMElement component =
          (DSMElement)
          syrenixComponents.get(ck);
      if (component == null) {
        // Not among the given components - ignore:
        continue;
      }
      else {
        xmlDiagramComponent.name = (String) component.getAttributeValue("name", null);
        xmlDiagramComponent.elementId = component.getAttributeValue("id", null);
        // Only matched components are indexed by their results-file id, so areas can link only to
        // components the caller passed in.
        xmlDiagramComponentMap.put(xmlDiagramComponent.id, xmlDiagramComponent);
      }
    }
    // Now turn component diagram info ids into internal ids
    for (i = 0; i < xmlDiagramComponentCnt; i++) {
      ComponentInfo xmlDiagramComponent = (ComponentInfo)
          xmlDiagramComponents.get(i);
      if (xmlDiagramComponent.elementId == null)
        continue; // skip
      DiagramInfo diagramInfo = xmlDiagramComponent.diagram;
      if (diagramInfo == null)
        continue; // skip

      // For example, type "element" and name "order" give the bookmark id "element_order".
      if (diagramInfo.id == null) {
        // Set up bookmark name (of the form component_type_component_name):
        StringBuffer buf = new StringBuffer();
        buf.append(xmlDiagramComponent.type);
        buf.append('_');
        buf.append(xmlDiagramComponent.name);
        diagramInfo.id = buf.toString();
      }

      // Register the diagram under the element id:
      synchronized (kit.diagrams) {
        kit.diagrams.put(xmlDiagramComponent.elementId, diagramInfo);
      }
      // Now add links to target components:
      Vector diagramAreas = diagramInfo.areas;
      if (diagramAreas == null)
        continue; // No links to add
      int linkCnt = diagramAreas.size();
      for (int j = 0; j < linkCnt; j++) {
        DiagramInfo.DiagramArea diagramArea = (DiagramInfo.DiagramArea)
            diagramAreas.get(j);
        ComponentInfo target = (ComponentInfo) xmlDiagramComponentMap.get(diagramArea.componentId);
        if (target == null)
          continue; // no link could be created
        // Areas whose target did not match keep targetComponent null.
        diagramArea.targetComponent = target.elementId;
      }
    }
  }

  boolean hasFailed() {
    return error != null;
  }

  Exception getError() {
    return error;
  }

  String getXsdUri() {
    return xsdUri;
  }
}
