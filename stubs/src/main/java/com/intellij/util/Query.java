// Stand-in for the IDE platform: a lazily run search whose results are handed to a processor.
package com.intellij.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public interface Query<Result> extends Iterable<Result> {
  /** Hands each result to the consumer; false when the consumer stopped the search. */
  boolean forEach(Processor<? super Result> consumer);

  default Collection<Result> findAll() {
    List<Result> all = new ArrayList<>();
    forEach(r -> { all.add(r); return true; });
    return all;
  }

  default Result findFirst() {
    List<Result> first = new ArrayList<>(1);
    forEach(r -> { first.add(r); return false; });
    return first.isEmpty() ? null : first.get(0);
  }

  @Override
  default java.util.Iterator<Result> iterator() { return findAll().iterator(); }

  default boolean anyMatch(java.util.function.Predicate<? super Result> predicate) {
    return !forEach((Processor<Result>)r -> !predicate.test(r));
  }

  default boolean allMatch(java.util.function.Predicate<? super Result> predicate) {
    return forEach((Processor<Result>)r -> predicate.test(r));
  }

  default Query<Result> filtering(java.util.function.Predicate<? super Result> predicate) {
    Query<Result> self = this;
    return consumer -> self.forEach((Processor<Result>)r -> !predicate.test(r) || consumer.process(r));
  }

  default <R> Query<R> mapping(java.util.function.Function<? super Result, ? extends R> mapper) {
    Query<Result> self = this;
    return consumer -> self.forEach((Processor<Result>)r -> consumer.process(mapper.apply(r)));
  }

  default Result[] toArray(Result[] a) {
    return findAll().toArray(a);
  }
}
