// Stand-in for the C-family engine: one header or framework search path (a folder, maybe searched recursively).
package com.jetbrains.cidr.lang.workspace.headerRoots;

import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.util.Objects;

public class HeadersSearchPath {
  public enum Kind {
    USER, SYSTEM, FRAMEWORK;

    public boolean isUser() {
      return this == USER;
    }
  }

  private final String myPath;
  private final boolean myRecursive;
  private final Kind myKind;

  public HeadersSearchPath(@NotNull File path, boolean recursive, @NotNull Kind kind) {
    this(path.getPath(), recursive, kind);
  }

  public HeadersSearchPath(@NotNull String path, boolean recursive, @NotNull Kind kind) {
    myPath = FileUtil.toSystemIndependentName(path);
    myRecursive = recursive;
    myKind = kind;
  }

  public static @NotNull HeadersSearchPath frameworks(@NotNull File path) {
    return new HeadersSearchPath(path, false, Kind.FRAMEWORK);
  }

  public static @NotNull HeadersSearchPath frameworks(@NotNull String path) {
    return new HeadersSearchPath(path, false, Kind.FRAMEWORK);
  }

  public @NotNull String getPath() {
    return myPath;
  }

  public @NotNull File getFile() {
    return new File(myPath);
  }

  public boolean isRecursive() {
    return myRecursive;
  }

  public @NotNull Kind getKind() {
    return myKind;
  }

  public boolean isFrameworksSearchPath() {
    return myKind == Kind.FRAMEWORK;
  }

  /** Whether the file lies under this path (directly, or anywhere below when recursive). */
  public boolean isAncestorOf(@NotNull VirtualFile file, boolean strict) {
    return isAncestorOf(file.getPath(), strict);
  }

  public boolean isAncestorOf(@NotNull String filePath, boolean strict) {
    String path = FileUtil.toSystemIndependentName(filePath);
    if (path.equals(myPath)) return !strict;
    if (!path.startsWith(myPath.endsWith("/") ? myPath : myPath + "/")) return false;
    if (myRecursive) return true;
    return path.indexOf('/', myPath.length() + 1) < 0;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof HeadersSearchPath)) return false;
    HeadersSearchPath other = (HeadersSearchPath)o;
    return myRecursive == other.myRecursive && myKind == other.myKind && myPath.equals(other.myPath);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myPath, myRecursive, myKind);
  }

  @Override
  public String toString() {
    return myKind + ":" + myPath + (myRecursive ? "/**" : "");
  }

  /** The path as a {@code file://} URL. */
  public @NotNull String getUrl() {
    return "file://" + getPath();
  }
}
