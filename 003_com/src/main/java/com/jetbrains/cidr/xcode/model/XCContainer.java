package com.jetbrains.cidr.xcode.model;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.SystemProperties;
import org.jetbrains.annotations.NotNull;

import java.io.File;

/**
 * A container of Xcode schemes and user data: a {@code .xcodeproj} or {@code .xcworkspace} folder.
 */
public interface XCContainer {
  /** The folder that holds the container; its relative paths start here. */
  @NotNull
  File getContainerBaseDir();

  /** The current user's data: {@code xcuserdata/<user>.xcuserdatad}. */
  @NotNull
  File getUserDataDir();

  /** The data shared by all users: {@code xcshareddata}. */
  @NotNull
  File getSharedDataDir();

  final class Helper {
    private Helper() {
    }

    @NotNull
    public static File getUserDataDir(@NotNull VirtualFile containerFile) {
      return new File(containerFile.getPath(), "xcuserdata/" + SystemProperties.getUserName() + ".xcuserdatad");
    }

    @NotNull
    public static File getSharedDataDir(@NotNull VirtualFile containerFile) {
      return new File(containerFile.getPath(), "xcshareddata");
    }
  }
}
