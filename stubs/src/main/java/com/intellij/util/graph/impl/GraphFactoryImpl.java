// Stand-in for the IDE platform: the factory of graph builders.
package com.intellij.util.graph.impl;

import com.intellij.util.graph.NetworkBuilder;

public class GraphFactoryImpl {
  public <N, E> NetworkBuilder<N, E> directedNetwork() {
    return new NetworkBuilder<>();
  }
}
