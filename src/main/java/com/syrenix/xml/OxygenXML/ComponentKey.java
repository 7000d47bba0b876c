/*
 * Builds a value key from namespace, type, path, root type and redefinition, so that a model
 * component and a parsed results-file component are equal exactly when all five strings match.
 * OxygenTask fills a HashMap with keys built from model elements and probes it with one reused
 * key, reloaded for each parsed component.
 */
package com.syrenix.xml.OxygenXML;

import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.util.ArrayUtil;

/**
 * Identifies a schema component both in the SyreNix model and in the results file. The hash is
 * cached, so fields must not change while the key is stored in a map.
 */
final class ComponentKey {
  private String namespace;
  private String type;
  private String path;
  private String rootType;
  private String redefinition;

  /**
   * Cached by computeHash, so it goes stale if a field changes without a recompute.
   */
  private int hash;

  /**
   * Empty key meant for reuse; load must run before it is hashed or compared.
   */
  ComponentKey() {
  }

  ComponentKey(DSMElement component)
      throws DSMException {
    this.namespace = ArrayUtil.toStringValue(((GOMElement)
        component.getAttributeValue("schemaInfo", null)).getDSMElement().getAttributeValue(
        "namespace", null));
    this.type = ArrayUtil.toStringValue(component.getAttributeValue("type", null));
    this.path = ArrayUtil.toStringValue(component.getAttributeValue("path", null));
    this.rootType = ArrayUtil.toStringValue(component.getAttributeValue("pathRootType", null));
    this.redefinition = ArrayUtil.toStringValue(component.getAttributeValue("redefinition", null));
    computeHash();
  }

  /**
   * Only namespace and redefinition are replaced by "" when null; type, path and root type must be
   * non-null or computeHash throws NullPointerException.
   */
  void load(ComponentInfo c) {
    this.namespace = c.schema.namespace;
    if (this.namespace == null)
      this.namespace = "";
    this.type = c.type;
    this.path = c.path;
    this.rootType = c.pathRootType;
    this.redefinition = c.redefinition;
    if (this.redefinition == null)
      this.redefinition = "";
    computeHash();
  }

  /**
   * Same 31-multiplier scheme as String.hashCode, applied over the five fields; with every field
   * empty, each step adds 0 and the hash is 0.
   */
  private void computeHash() {
    int hash = 0;
    hash = 31 * hash + this.namespace.hashCode();
    hash = 31 * hash + this.type.hashCode();
    hash = 31 * hash + this.path.hashCode();
    hash = 31 * hash + this.rootType.hashCode();
    hash = 31 * hash + this.redefinition.hashCode();
    this.hash = hash;
  }

  public int hashCode() {
    return this.hash;
  }

  public boolean equals(Object obj) {
    if (!(obj instanceof ComponentKey))
      return false;
    ComponentKey other = (ComponentKey) obj;
    // Comparing the cached hashes first lets keys with different hashes fail before any string
    // comparison.
    return this.hash == other.hash
        && this.namespace.equals(other.namespace)
        && this.type.equals(other.type)
        && this.path.equals(other.path)
        && this.rootType.equals(other.rootType)
        && this.redefinition.equals(other.redefinition);
  }
}
