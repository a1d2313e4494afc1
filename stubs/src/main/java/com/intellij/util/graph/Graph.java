// Stand-in for the IDE platform: a directed graph with inbound and outbound edges.
package com.intellij.util.graph;

import java.util.Iterator;

public interface Graph<Node> extends InboundSemiGraph<Node> {
  Iterator<Node> getOut(Node n);
}
