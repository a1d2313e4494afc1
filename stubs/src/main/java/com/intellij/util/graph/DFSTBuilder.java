// Stand-in for the IDE platform: orders a graph's nodes so that each node comes after the nodes with an edge into it
// (depth-first, in the order of getNodes; a cycle is broken where the walk meets it).
package com.intellij.util.graph;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class DFSTBuilder<Node> {
  private final Graph<Node> myGraph;
  private List<Node> mySorted;

  public DFSTBuilder(Graph<Node> graph) {
    myGraph = graph;
  }

  public List<Node> getSortedNodes() {
    if (mySorted == null) {
      List<Node> result = new ArrayList<>();
      Set<Node> visited = new HashSet<>();
      for (Node node : myGraph.getNodes()) visit(node, visited, result);
      mySorted = result;
    }
    return mySorted;
  }

  private void visit(Node node, Set<Node> visited, List<Node> result) {
    if (!visited.add(node)) return;
    for (Iterator<Node> it = myGraph.getIn(node); it.hasNext(); ) visit(it.next(), visited, result);
    result.add(node);
  }
}
