// Stand-in for the IDE platform: one node of an imported project model (a key, its data, child nodes).
package com.intellij.openapi.externalSystem.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DataNode<T> {
  private final Key<T> myKey;
  private final T myData;
  private final List<DataNode<?>> myChildren = new ArrayList<>();

  public DataNode(Key<T> key, T data, DataNode<?> parent) {
    myKey = key;
    myData = data;
  }

  public <C> DataNode<C> createChild(Key<C> key, C data) {
    DataNode<C> child = new DataNode<>(key, data, this);
    myChildren.add(child);
    return child;
  }

  public Key<T> getKey() {
    return myKey;
  }

  public T getData() {
    return myData;
  }

  public List<DataNode<?>> getChildren() {
    return Collections.unmodifiableList(myChildren);
  }
}
