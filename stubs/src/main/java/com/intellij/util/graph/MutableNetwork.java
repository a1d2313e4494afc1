// Stand-in for the IDE platform: a directed graph whose edges are objects of their own, editable.
package com.intellij.util.graph;

import java.util.Set;

public interface MutableNetwork<N, E> {
  Set<N> nodes();

  Set<E> edges();

  Set<E> inEdges(N node);

  Set<E> outEdges(N node);

  N source(E edge);

  N target(E edge);

  boolean addNode(N node);

  boolean addEdge(N source, N target, E edge);

  boolean removeNode(N node);

  boolean removeEdge(E edge);
}
