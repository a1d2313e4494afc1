// Stand-in for the IDE platform: the standard virtual file systems (the local disk).
package com.intellij.openapi.vfs;

public final class StandardFileSystems {
  public static final String FILE_PROTOCOL = "file";

  private static final VirtualFileSystem LOCAL = new VirtualFileSystem() {
    @Override
    public String getProtocol() {
      return FILE_PROTOCOL;
    }
  };

  private StandardFileSystems() {
  }

  public static VirtualFileSystem local() {
    return LOCAL;
  }
}
