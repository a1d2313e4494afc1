// Stand-in for the IDE platform: files a plug-in ships beside its code.
package com.intellij.openapi.application;

import java.io.File;
import java.net.URISyntaxException;
import java.security.CodeSource;

public final class PluginPathManager {
  private PluginPathManager() {
  }

  /** The file or folder of the given name beside the jar or class folder the class was loaded from; null if there is none. */
  public static File getPluginResource(Class<?> pluginClass, String resourceName) {
    try {
      CodeSource source = pluginClass.getProtectionDomain().getCodeSource();
      if (source == null) return null;
      File location = new File(source.getLocation().toURI());
      File resource = new File(location.isDirectory() ? location : location.getParentFile(), resourceName);
      return resource.exists() ? resource : null;
    }
    catch (URISyntaxException | SecurityException e) {
      return null;
    }
  }
}
