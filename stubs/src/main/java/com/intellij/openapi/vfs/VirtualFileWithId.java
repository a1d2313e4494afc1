// Stand-in for the IDE platform: a virtual file with a persistent id (files of the host's file system).
package com.intellij.openapi.vfs;

public interface VirtualFileWithId {
  int getId();
}
