// Stand-in for the IDE platform: a file or folder of the virtual file system, here a path on disk.
package com.intellij.openapi.vfs;

import java.nio.file.Files;
import java.nio.file.Path;

public class VirtualFile {
  private final Path path;

  public VirtualFile(Path path) { this.path = path; }

  public String getName() { Path n = path.getFileName(); return n == null ? path.toString() : n.toString(); }
  public String getPath() { return path.toString().replace('\\', '/'); }
  public String getExtension() { String n = getName(); int i = n.lastIndexOf('.'); return i < 0 ? null : n.substring(i + 1); }
  public String getNameWithoutExtension() { String n = getName(); int i = n.lastIndexOf('.'); return i < 0 ? n : n.substring(0, i); }
  public boolean isDirectory() { return Files.isDirectory(path); }
  public boolean isValid() { return Files.exists(path); }
  public VirtualFile getParent() { Path p = path.getParent(); return p == null ? null : new VirtualFile(p); }
  public Path toNioPath() { return path; }

  @Override public boolean equals(Object o) { return o instanceof VirtualFile && ((VirtualFile)o).path.equals(path); }
  @Override public int hashCode() { return path.hashCode(); }
  @Override public String toString() { return "file://" + getPath(); }
}
