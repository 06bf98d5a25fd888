// Stand-in for the maker's ComponentInfo (component name, version and revision of a build),
// which cannot be had. Written from its caller, de.dalrefen.pdftoolbox.utils.VersionInfo.
package de.governikus.CompInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads a classpath resource as properties with the keys name, version and revision.
 */
public class ComponentInfo {

  private static final String KEY_NAME = "name";
  private static final String KEY_VERSION = "version";
  private static final String KEY_REVISION = "revision";

  private final Properties properties = new Properties();

  /**
   * @param resourceName name of the resource, looked up from the classpath root
   */
  public ComponentInfo(String resourceName) {
    try (InputStream in = ComponentInfo.class.getClassLoader().getResourceAsStream(resourceName)) {
      if (in != null) {
        properties.load(in);
      }
    } catch (IOException e) {
      // An unreadable resource leaves every value missing.
      properties.clear();
    }
  }

  public String getComponentName() {
    return get(KEY_NAME);
  }

  public String getComponentVersion() {
    return get(KEY_VERSION);
  }

  public String getComponentRevision() {
    return get(KEY_REVISION);
  }

  /**
   * Returns the trimmed value, or null when the key is absent or empty.
   */
  private String get(String key) {
    String value = properties.getProperty(key);
    if (value == null) {
      return null;
    }
    value = value.trim();
    return value.isEmpty() ? null : value;
  }
}
