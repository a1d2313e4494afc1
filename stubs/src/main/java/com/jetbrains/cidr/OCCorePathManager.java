// Stand-in for the C-family engine: well-known folders of the user and the system.
package com.jetbrains.cidr;

import java.io.File;

public final class OCCorePathManager {
  private OCCorePathManager() {
  }

  /** A path below the user's Library folder. */
  public static File getUserLibrarySubFile(String relativePath) {
    return new File(new File(System.getProperty("user.home"), "Library"), relativePath);
  }
}
