// Stand-in for the IDE platform: builds an empty directed network.
package com.intellij.util.graph;

import com.intellij.util.graph.impl.DirectedNetworkImpl;

public class NetworkBuilder<N, E> {
  public MutableNetwork<N, E> build() {
    return new DirectedNetworkImpl<>();
  }
}
