// Stand-in for the IDE platform: one producer of a search's results.
package com.intellij.util;

@FunctionalInterface
public interface QueryExecutor<Result, Param> {
  /** Hands results to the consumer; false when the consumer stopped the search. */
  boolean execute(Param queryParameters, Processor<? super Result> consumer);
}
