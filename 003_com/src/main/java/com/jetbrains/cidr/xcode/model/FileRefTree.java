package com.jetbrains.cidr.xcode.model;

import com.jetbrains.cidr.PathTreeBase;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The paths a project's references resolve to, as a tree of path segments: each node holds the references that stand
 * for its path and counts the project's associated files (its own folder) there.
 */
public final class FileRefTree extends PathTreeBase<FileRefTree> {
  public interface Processor extends PathTreeBase.Processor<FileRefTree> {
  }

  private final List<PBXReference> myReferences = new ArrayList<>();
  private int myAssociatedFileCount;

  public FileRefTree(@NotNull String name) {
    super(name);
  }

  @Override
  protected FileRefTree createChild(String name) {
    return new FileRefTree(name);
  }

  @NotNull
  public List<PBXReference> getReferences() {
    return Collections.unmodifiableList(myReferences);
  }

  void addReference(@NotNull PBXReference reference) {
    myReferences.add(reference);
  }

  public int getAssociatedFileCount() {
    return myAssociatedFileCount;
  }

  void addAssociatedFile() {
    myAssociatedFileCount++;
  }
}
