// Stand-in for the IDE platform: the application's system folder as a Path.
package com.intellij.openapi.application;

import java.nio.file.Path;

public final class PathManagerEx {
  public static Path getAppSystemDir() {
    return Path.of(PathManager.getSystemPath());
  }
}
