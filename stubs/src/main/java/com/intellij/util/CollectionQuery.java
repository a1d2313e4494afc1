// Stand-in for the IDE platform: a query over the items of a collection.
package com.intellij.util;

import java.util.Collection;

public class CollectionQuery<T> implements Query<T> {
  private final Collection<T> myCollection;

  public CollectionQuery(Collection<T> collection) {
    myCollection = collection;
  }

  @Override
  public boolean forEach(Processor<? super T> consumer) {
    for (T t : myCollection) {
      if (!consumer.process(t)) return false;
    }
    return true;
  }
}
