package com.jetbrains.cidr.xcode.model;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;
import java.util.Set;

/**
 * One change of the Xcode project model: a mask of what changed (1 projects, 2 targets, 4 references, 8 build files,
 * 16 build settings), the files and the references it touched (null when not known).
 */
public final class Notifications {
  private final int myChanges;
  @Nullable private final Collection<VirtualFile> myChangedFiles;
  @Nullable private final Set<PBXReference> myChangedReferences;

  public Notifications(int changes, @Nullable Collection<VirtualFile> changedFiles, @Nullable Set<PBXReference> changedReferences) {
    myChanges = changes;
    myChangedFiles = changedFiles;
    myChangedReferences = changedReferences;
  }

  public int getChanges() {
    return myChanges;
  }

  @Nullable
  public Collection<VirtualFile> getChangedFiles() {
    return myChangedFiles;
  }

  @Nullable
  public Set<PBXReference> getChangedReferences() {
    return myChangedReferences;
  }
}
