/*
 * Checks the component name, version and revision text that VersionInfo reports in the test build.
 */
package de.dalrefen.pdftoolbox.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class VersionInfoTest {

  @Test
  void readsVersionFile() {
    assertEquals("PAdES Toolbox", VersionInfo.getComponentName());
    assertEquals("1.0-SNAPSHOT", VersionInfo.getComponentVersion());
    assertEquals("No revision available", VersionInfo.getRevision());
  }
}
