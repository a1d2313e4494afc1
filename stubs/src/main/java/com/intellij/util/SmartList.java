// Stand-in for the IDE platform: a list tuned for zero or one element; here a plain ArrayList.
package com.intellij.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class SmartList<E> extends ArrayList<E> {
  public SmartList() { super(1); }
  public SmartList(E element) { super(1); add(element); }
  public SmartList(Collection<? extends E> elements) { super(elements); }
  @SafeVarargs public SmartList(E... elements) { super(Arrays.asList(elements)); }
}
