// Stand-in for the IDE platform: its older hash set class (a plain java.util.HashSet).
package com.intellij.util.containers;

import java.util.Collection;

public class HashSet<E> extends java.util.HashSet<E> {
  public HashSet() {
  }

  public HashSet(Collection<? extends E> items) {
    super(items);
  }
}
