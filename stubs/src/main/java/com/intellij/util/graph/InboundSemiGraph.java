// Stand-in for the IDE platform: nodes and, for each node, the nodes with an edge into it.
package com.intellij.util.graph;

import java.util.Collection;
import java.util.Iterator;

public interface InboundSemiGraph<Node> {
  Collection<Node> getNodes();

  Iterator<Node> getIn(Node n);
}
