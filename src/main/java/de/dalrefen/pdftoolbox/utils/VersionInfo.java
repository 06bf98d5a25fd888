package de.dalrefen.pdftoolbox.utils;

import de.governikus.CompInfo.ComponentInfo;

/**
 *  Allows access to the component version and revision.
 */
public class VersionInfo {

  private final static String componentFileName = "padestoolbox.version";

  /**
   * Built once when the class loads, from the file name above; every getter reads from it.
   */
  public static ComponentInfo ci = new ComponentInfo(componentFileName);


  /**
   * Returns the component version. If a component version is not available, a String value indicating this shall be returned.
   *
   * @return the component version or a String value indicating this if the component version is not available
   */
  public static String getComponentVersion() {
    String ver = ci.getComponentVersion();
    if (ver != null) {
      return ver;
    }
    // Returns fixed text instead of null, so callers can print the result directly.
    return "Untagged Version";
  }


  /**
   * Returns the revision of the running code.
   *
   * @return the revision or a String value indicating that a revision is not available
   */
  public static String getRevision() {
    String rev = ci.getComponentRevision();
    if (rev != null) {
      return rev;
    }
    return "No revision available";
  }


  /**
   * Returns the component name.
   *
   * @return the component name or null if a component name is not available
   */
  public static String getComponentName() {
    // Unlike the other getters, this one passes null through when no name is available.
    return ci.getComponentName();
  }


}
