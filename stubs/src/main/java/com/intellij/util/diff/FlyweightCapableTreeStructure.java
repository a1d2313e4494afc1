// Stand-in for the IDE platform: a tree of light nodes read through the structure.
package com.intellij.util.diff;

import com.intellij.openapi.util.Ref;

public interface FlyweightCapableTreeStructure<T> {
  T getRoot();

  T getParent(T node);

  T prepareForGetChildren(T node);

  int getChildren(T parent, Ref<T[]> into);

  void disposeChildren(T[] nodes, int count);

  CharSequence toString(T node);

  int getStartOffset(T node);

  int getEndOffset(T node);
}
