// Stand-in for the IDE platform: a search made of registered executors; a query runs them in turn for its parameters.
package com.intellij.util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class QueryFactory<Result, Parameters> {
  private final List<QueryExecutor<Result, Parameters>> myExecutors = new CopyOnWriteArrayList<>();

  public void registerExecutor(QueryExecutor<Result, Parameters> executor) {
    myExecutors.add(executor);
  }

  public List<QueryExecutor<Result, Parameters>> getExecutors() {
    return myExecutors;
  }

  public Query<Result> createQuery(Parameters parameters) {
    return new AbstractQuery<Result>() {
      @Override
      protected boolean processResults(Processor<? super Result> consumer) {
        for (QueryExecutor<Result, Parameters> executor : getExecutors()) {
          if (!executor.execute(parameters, consumer)) return false;
        }
        return true;
      }
    };
  }

}
