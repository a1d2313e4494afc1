// Stand-in for the C-family engine: where the engine's bundled native helpers lie.
package com.jetbrains.cidr;

import com.intellij.openapi.application.PathManager;

import java.io.File;

public final class OCPathManager {
  private OCPathManager() {
  }

  /** A file in the host's bin folder (native helper libraries and tools). */
  public static File getBinFile(String relativePath) {
    return new File(PathManager.getBinPath(), relativePath);
  }

  /** A path below the system's Library folder. */
  public static File getLibrarySubFile(String relativePath) {
    return new File("/Library", relativePath);
  }

  /** A path below the user's Library folder. */
  public static File getUserLibrarySubFile(String relativePath) {
    return new File(new File(System.getProperty("user.home"), "Library"), relativePath);
  }

  /** The host's own DerivedData folder, under its system folder. */
  public static File getCustomDerivedDataDir() {
    return new File(PathManager.getSystemPath(), "DerivedData");
  }
}
