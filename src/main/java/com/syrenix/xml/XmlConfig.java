/*
 * Holds the settings for one document-generation run: input XML files, catalogs, template, output
 * format and location, viewer flags, template parameters and output options. It reads and writes
 * them through a SettingsFile. load must run first, since save and the option/parameter writers
 * use the props it creates. Values already set before load are kept, and saved values only fill
 * the gaps.
 */
package com.syrenix.xml;

import com.syrenix.api.generator.OutputFormat;
import com.syrenix.util.FileUtils;
import com.syrenix.util.Messages;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

public class XmlConfig extends com.syrenix.util.Application implements XmlOptions
{
  String projectDir = null;

  Vector xmlFiles = new Vector();

  Vector catalogs = new Vector();

  String template = null;

  String outputFormat = null;

  String outputDir = null;

  String outputFile = null; // Default output file name (if any)

  boolean launchViewer = false;

  boolean closeOnFinish = false;

  com.syrenix.api.util.Settings params =
      new com.syrenix.api.util.Settings();

  com.syrenix.api.util.Settings options =
      new com.syrenix.api.util.Settings();

  com.syrenix.util.model.SettingsFile props = null;

  XmlConfig()
  {
    super();
    errors = new com.syrenix.util.ErrorReporter();
  }

  /**
   * Runs at most once; later calls return early because props is already set.
   */
  void load(com.syrenix.util.DocumentEngine engine)
  {
    if (props != null) return;
    if (projectDir == null)
    {
      projectDir = engine.getDefaultConfigFile();
    }

    props = new com.syrenix.util.model.SettingsFile(homePath, projectDir);
    props.setAllowMissing(true);
    props.load();

    if (xmlFiles.isEmpty())
    {
      // The saved file list is used only when no files were supplied beforehand.
      Messages.splitInto(props.getValue("xml.files", true), xmlFiles);
    }
    if (catalogs.isEmpty())
    {
      String cc = props.getProperty("xml.catalogs");
      if (Messages.isNotEmpty(cc))
      {
        Messages.splitInto(cc, catalogs);
      }
    }
    if (template == null)
    {
      template = props.getPath("template");
    }
    if (outputFormat == null)
    {
      outputFormat = props.getProperty("output.format");
    }
    if (outputDir == null)
    {
      outputDir = props.getPath("output.dir");
    }
    // An empty output directory, whether saved or given, falls back to the engine's output
    // directory.
    if (outputDir.length() == 0)
    {
      outputDir = engine.getOutputDir();
    }
    if (outputFile == null)
    {
      outputFile = props.getValue("output.file", true);
      // The saved output file applies only to the saved template
      if (!props.getPath("template").equals(template))
      {
        outputFile = Messages.EMPTY;
      }
    }
    // The saved launchViewer setting is used only when the -launchviewer option was not given,
    // while closeOnFinish always comes from the file.
    if (!hasOption("-launchviewer"))
    {
      launchViewer = props.getBoolean("output.launchViewer");
    }
    closeOnFinish = props.getBoolean("gui.closeOnFinish");

    // Add saved parameters and options that are not set yet
    com.syrenix.api.util.Settings ss = props.getSettings();
    Enumeration en = ss.propertyNames();
    while (en.hasMoreElements())
    {
      String key = (String) en.nextElement();
      // "param." keys keep their prefix, while "option." keys are stored without it, e.g.
      // "option.pageSize" becomes "pageSize"; existing entries are never overwritten.
      if (key.startsWith("param."))
      {
        if (!params.containsKey(key))
        {
          params.setString(key, ss.getString(key));
        }
      }
      else if (key.startsWith("option."))
      {
        String optionKey = key.substring("option.".length());
        if (!options.containsKey(optionKey))
        {
          options.setString(optionKey, ss.getString(key));
        }
      }
    }
  }

  void save()
  {
    // A template that is a file path is saved as an absolute path, and other template names are
    // saved as given.
    if (Messages.isNotEmpty(template))
    {
      props.set(
          "template",
          (FileUtils.isFilePath(template)) ? 
          (new File(template)).getAbsolutePath() : template,
          25);
    }
    props.set("xml.files", Messages.join(xmlFiles),
        25);
    props.setProperty("xml.catalogs", Messages.join(catalogs));
    props.set("output.dir",
        (new File(outputDir)).getAbsolutePath(), 25);
    props.set("output.file", outputFile, 25);
    props.setProperty("output.format", outputFormat);
    props.set("output.launchViewer", launchViewer);
    props.set("gui.closeOnFinish", closeOnFinish);

    props.save();
  }

  void applyOptions(OutputFormat ofmt)
  {
    ofmt.write(options, null, props.getBaseName());
  }

  /**
   * Writes the options and the saved settings under the "option." prefix, then persists the file.
   */
  void writeOptions(OutputFormat ofmt)
  {
    ofmt.writePaginated(options, null, props.getBaseName());
    ofmt.writePaginated(props.getSettings(), "option.", props.getBaseName());
    props.save();
  }

  void readParams(com.syrenix.api.template.ParameterRegistry tpl)
  {
    tpl.readSettings(params, "param.");
  }

  /**
   * Writes the parameters and the saved settings under the "param." prefix, then persists the
   * file.
   */
  void writeParams(com.syrenix.api.template.ParameterRegistry tpl)
  {
    tpl.writeSettings(params, "param.");
    tpl.writeSettings(props.getSettings(), "param.");
    props.save();
  }
}
