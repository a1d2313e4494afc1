/*
 * Models one entry of an Xcode workspace and turns its stored location into a file on disk. Each
 * item holds its workspace file, an optional parent group and a Location. getFile resolves the
 * path according to the location kind, and getName, getPath, findVirtualFile and isProject all
 * build on that result.
 */
package com.jetbrains.cidr.xcode.model;

import com.intellij.openapi.fileTypes.FileTypeRegistry;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.AppCodeBundle;
import com.jetbrains.cidr.fileTypes.XcodeProjFileType;
import com.jetbrains.cidr.xcode.Xcode;

import java.io.File;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XCWorkspaceItem
{
  /**
   * Pairs a location kind with the path text it qualifies; getFile does not read the path for
   * SELF.
   */
  public static class Location
  {
    @NotNull public final LocationType type;
    @NotNull public final String path;

    public Location(@NotNull LocationType type, @NotNull String path)
    {
      this.type = type;
      this.path = path;
    }
  }

  /**
   * Kinds of base that a workspace item's path is resolved against; each constant carries a fixed
   * name string, returned by getName.
   */
  public enum LocationType
  {
    SELF("self"),
    RELATIVE_TO_WORKSPACE("container"),
    RELATIVE_TO_GROUP("group"),
    RELATIVE_TO_DEVELOPER_DIR("developer"),
    ABSOLUTE("absolute");

    @NotNull @NonNls private final String name;

    LocationType(@NotNull @NonNls String name)
    {
      this.name = name;
    }

    @NotNull
    @NonNls
    public String getName()
    {
      return name;
    }
  }

  @NotNull
  private final XCWorkspaceFile myWorkspaceFile;
  @Nullable
  private final XCWorkspaceGroupItem myParent;
  @NotNull
  protected final Location myLocation;

  protected XCWorkspaceItem(@NotNull XCWorkspaceFile workspaceFile, @Nullable XCWorkspaceGroupItem parent, @NotNull Location location)
  {
    myWorkspaceFile = workspaceFile;
    myParent = parent;
    myLocation = location;
  }

  @NotNull
  @NlsSafe
  public String getName()
  {
    // When no file resolves, the name falls back to a localized placeholder instead of null, so
    // callers such as isProject always get a string.
    File file = getFile();
    return file == null ? AppCodeBundle.message("file.unknown") : file.getName();
  }

  @Nullable
  public String getPath()
  {
    File file = getFile();
    return file == null ? null : file.getPath();
  }

  @Nullable
  public File getFile()
  {
    switch (myLocation.type) {
      case SELF:
        return myWorkspaceFile.getContainerBaseDir();

      // If a base directory comes back null, java.io.File(File, String) treats the path as if it
      // were given alone.
      case RELATIVE_TO_WORKSPACE:
        return new File(myWorkspaceFile.getContainerBaseDir(), myLocation.path);

      case ABSOLUTE:
        return new File(myLocation.path);

      // Example: an item with path Foo.xcodeproj whose parent group resolves to /ws/Libs gives
      // /ws/Libs/Foo.xcodeproj. Nested groups resolve by recursing up the parent chain, and a
      // top-level item falls back to the workspace container directory.
      case RELATIVE_TO_GROUP:
        return myParent != null
               ? new File(myParent.getFile(), myLocation.path)
               : new File(myWorkspaceFile.getContainerBaseDir(), myLocation.path);

      case RELATIVE_TO_DEVELOPER_DIR:
        return new File(Xcode.getInstance().getBaseFile(), myLocation.path);
    }

    // Java does not treat a switch statement over all constants as exhaustive, so a return is
    // needed after it; each of the five current constants returns above.
    return null;
  }

  @Nullable
  public VirtualFile findVirtualFile()
  {
    String path = getPath();
    // Looks up the resolved path in the local virtual file system, giving null both when no path
    // resolves and when nothing is found there.
    return path == null ? null : LocalFileSystem.getInstance().findFileByPath(path);
  }

  public boolean isProject()
  {
    // Decides from the file name alone through the registered file types, so whether the file
    // exists on disk is not checked.
    return FileTypeRegistry.getInstance().getFileTypeByFileName(getName()) == XcodeProjFileType.INSTANCE;
  }

  @Nullable
  public XCWorkspaceItem getParent()
  {
    return myParent;
  }
}
