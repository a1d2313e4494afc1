// Stand-in for the IDE platform: base of queries that produce their results in processResults.
package com.intellij.util;

public abstract class AbstractQuery<Result> implements Query<Result> {
  protected abstract boolean processResults(Processor<? super Result> consumer);

  @Override
  public boolean forEach(Processor<? super Result> consumer) {
    return processResults(consumer);
  }
}
