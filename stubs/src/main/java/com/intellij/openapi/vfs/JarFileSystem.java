// Stand-in for the IDE platform: the file system of files inside jars. The host opens no jars, so no file of its
// own is of this file system.
package com.intellij.openapi.vfs;

public class JarFileSystem extends VirtualFileSystem {
  @Override
  public String getProtocol() {
    return "jar";
  }
}
