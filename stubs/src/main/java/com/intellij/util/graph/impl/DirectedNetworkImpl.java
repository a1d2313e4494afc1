// Stand-in for the IDE platform: a directed network kept in insertion-ordered maps.
package com.intellij.util.graph.impl;

import com.intellij.util.graph.MutableNetwork;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class DirectedNetworkImpl<N, E> implements MutableNetwork<N, E> {
  private final Map<N, Set<E>> myIn = new LinkedHashMap<>();
  private final Map<N, Set<E>> myOut = new LinkedHashMap<>();
  private final Map<E, Object[]> myEnds = new LinkedHashMap<>();

  @Override
  public Set<N> nodes() {
    return Collections.unmodifiableSet(myIn.keySet());
  }

  @Override
  public Set<E> edges() {
    return Collections.unmodifiableSet(myEnds.keySet());
  }

  @Override
  public Set<E> inEdges(N node) {
    Set<E> s = myIn.get(node);
    if (s == null) throw new IllegalArgumentException("Node " + node + " is not an element of this graph.");
    return Collections.unmodifiableSet(s);
  }

  @Override
  public Set<E> outEdges(N node) {
    Set<E> s = myOut.get(node);
    if (s == null) throw new IllegalArgumentException("Node " + node + " is not an element of this graph.");
    return Collections.unmodifiableSet(s);
  }

  @SuppressWarnings("unchecked")
  @Override
  public N source(E edge) {
    return (N)myEnds.get(edge)[0];
  }

  @SuppressWarnings("unchecked")
  @Override
  public N target(E edge) {
    return (N)myEnds.get(edge)[1];
  }

  @Override
  public boolean addNode(N node) {
    if (myIn.containsKey(node)) return false;
    myIn.put(node, new LinkedHashSet<>());
    myOut.put(node, new LinkedHashSet<>());
    return true;
  }

  @Override
  public boolean addEdge(N source, N target, E edge) {
    Object[] ends = myEnds.get(edge);
    if (ends != null) {
      if (ends[0].equals(source) && ends[1].equals(target)) return false;
      throw new IllegalArgumentException("Edge " + edge + " already connects other nodes.");
    }
    addNode(source);
    addNode(target);
    myEnds.put(edge, new Object[]{source, target});
    myOut.get(source).add(edge);
    myIn.get(target).add(edge);
    return true;
  }

  @Override
  public boolean removeNode(N node) {
    if (!myIn.containsKey(node)) return false;
    for (E e : new ArrayList<>(myIn.get(node))) removeEdge(e);
    for (E e : new ArrayList<>(myOut.get(node))) removeEdge(e);
    myIn.remove(node);
    myOut.remove(node);
    return true;
  }

  @Override
  public boolean removeEdge(E edge) {
    Object[] ends = myEnds.remove(edge);
    if (ends == null) return false;
    Set<E> out = myOut.get(ends[0]);
    if (out != null) out.remove(edge);
    Set<E> in = myIn.get(ends[1]);
    if (in != null) in.remove(edge);
    return true;
  }
}
