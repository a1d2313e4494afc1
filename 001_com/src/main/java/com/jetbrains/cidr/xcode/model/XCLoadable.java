package com.jetbrains.cidr.xcode.model;

import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.xcode.InvalidSpecException;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * A model object read from a data file under a root file. checkCompatibility reports an
 * unsupported version by throwing IncompatibleVersionException.
 */
public interface XCLoadable {
  @NotNull
  VirtualFile getLoadableRootFile();

  @NotNull
  VirtualFile getLoadableDataFile();

  void load(@NotNull ProjectFilesChanges changes) throws IOException, InvalidSpecException;

  void checkCompatibility() throws IncompatibleVersionException;

  /** Called once the object is loaded and checked; nothing changes it afterwards but a reload. */
  default void lock() {
  }
}
