// Stand-in for the C-family engine: a tree of file paths, one node per path segment, built on demand.
package com.jetbrains.cidr;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class PathTreeBase<T extends PathTreeBase<T>> {
  /** What {@link #getSubTree} does where a segment has no node. */
  public enum SearchStrategy { NULL_IF_NOT_FOUND, CREATE_IF_NOT_FOUND }

  /** Visits a node; false stops the walk. */
  public interface Processor<T> {
    boolean process(T tree);
  }

  private final String myName;
  private final Map<String, T> myChildren = new LinkedHashMap<>();

  protected PathTreeBase(String name) {
    myName = name;
  }

  protected abstract T createChild(String name);

  public String getName() {
    return myName;
  }

  public Collection<T> getChildren() {
    return myChildren.values();
  }

  /** The node of the path below this one ("/"-separated; the node itself for an empty path). */
  @SuppressWarnings("unchecked")
  public T getSubTree(String path, SearchStrategy strategy) {
    T node = (T)this;
    for (String segment : path.split("/")) {
      if (segment.isEmpty()) continue;
      T child = ((PathTreeBase<T>)node).myChildren.get(segment);
      if (child == null) {
        if (strategy == SearchStrategy.NULL_IF_NOT_FOUND) return null;
        child = node.createChild(segment);
        ((PathTreeBase<T>)node).myChildren.put(segment, child);
      }
      node = child;
    }
    return node;
  }

  /** Visits this node and the nodes below it, depth first; false when the processor stopped the walk. */
  @SuppressWarnings("unchecked")
  public boolean processRecursively(Processor<? super T> processor) {
    if (!processor.process((T)this)) return false;
    for (T child : myChildren.values()) {
      if (!child.processRecursively(processor)) return false;
    }
    return true;
  }
}
