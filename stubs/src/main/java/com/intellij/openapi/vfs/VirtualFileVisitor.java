// Stand-in for the IDE platform: visits a folder tree (see VfsUtilCore.visitChildrenRecursively).
package com.intellij.openapi.vfs;

public abstract class VirtualFileVisitor<T> {
  public static class Option {
    final boolean followSymlinks;
    final int depthLimit;
    final boolean skipRoot;

    private Option(boolean followSymlinks, int depthLimit, boolean skipRoot) {
      this.followSymlinks = followSymlinks;
      this.depthLimit = depthLimit;
      this.skipRoot = skipRoot;
    }
  }

  public static final Option NO_FOLLOW_SYMLINKS = new Option(false, -1, false);
  public static final Option SKIP_ROOT = new Option(true, -1, true);
  public static final Option ONE_LEVEL_DEEP = limit(1);

  public static Option limit(int maxDepth) {
    return new Option(true, maxDepth, false);
  }

  public static final class Result {
    public final boolean skipChildren;
    public final VirtualFile skipToParent;

    public Result(boolean skipChildren, VirtualFile skipToParent) {
      this.skipChildren = skipChildren;
      this.skipToParent = skipToParent;
    }

    @Override
    public String toString() {
      return skipChildren ? (skipToParent == null ? "SKIP_CHILDREN" : "SKIP_TO(" + skipToParent + ")") : "CONTINUE";
    }
  }

  public static final Result CONTINUE = new Result(false, null);
  public static final Result SKIP_CHILDREN = new Result(true, null);

  boolean myFollowSymlinks = true;
  int myDepthLimit = -1;
  boolean mySkipRoot;
  int myLevel;

  protected VirtualFileVisitor(Option... options) {
    for (Option option : options) {
      if (!option.followSymlinks) myFollowSymlinks = false;
      if (option.depthLimit >= 0) myDepthLimit = option.depthLimit;
      if (option.skipRoot) mySkipRoot = true;
    }
  }

  /** False: do not go into the file's children. */
  public boolean visitFile(VirtualFile file) {
    return true;
  }

  public Result visitFileEx(VirtualFile file) {
    return visitFile(file) ? CONTINUE : SKIP_CHILDREN;
  }

  public void afterChildrenVisited(VirtualFile file) {
  }

  public Iterable<VirtualFile> getChildrenIterable(VirtualFile file) {
    return null;
  }

  public final int getLevel() {
    return myLevel;
  }

  Object myValueForChildren;
  Object myCurrentValue;

  /** The value the children of the file now visited (or, before a walk, the walk's root) see as their current value. */
  public final void setValueForChildren(T value) {
    myValueForChildren = value;
  }

  /** The value the parent of the file now visited set for its children. */
  @SuppressWarnings("unchecked")
  public final T getCurrentValue() {
    return (T)myCurrentValue;
  }
}
