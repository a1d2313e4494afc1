// Stand-in for the IDE platform: a graph whose outbound edges are computed from an inbound semi-graph.
package com.intellij.util.graph;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class GraphGenerator<Node> implements Graph<Node> {
  private final InboundSemiGraph<Node> myGraph;
  private final Map<Node, List<Node>> myOuts = new LinkedHashMap<>();

  private GraphGenerator(InboundSemiGraph<Node> graph) {
    myGraph = graph;
    for (Node node : graph.getNodes()) {
      for (Iterator<Node> it = graph.getIn(node); it.hasNext(); ) {
        myOuts.computeIfAbsent(it.next(), k -> new ArrayList<>()).add(node);
      }
    }
  }

  public static <T> Graph<T> generate(InboundSemiGraph<T> graph) {
    return new GraphGenerator<>(graph);
  }

  @Override
  public Collection<Node> getNodes() {
    return myGraph.getNodes();
  }

  @Override
  public Iterator<Node> getIn(Node n) {
    return myGraph.getIn(n);
  }

  @Override
  public Iterator<Node> getOut(Node n) {
    return myOuts.getOrDefault(n, Collections.emptyList()).iterator();
  }
}
