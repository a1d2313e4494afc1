// Stand-in for the IDE platform: a tree of nodes read through the structure (types, ranges, parents, children).
package com.intellij.lang;

import com.intellij.psi.tree.IElementType;
import com.intellij.util.diff.FlyweightCapableTreeStructure;

public interface NodeStructure<T> extends FlyweightCapableTreeStructure<T> {
  IElementType getTokenType(T node);
}
