// Stand-in for the IDE platform: a search executor that feeds all its results to the consumer (processQuery) and goes on unless stopped.
package com.intellij.openapi.application;

import com.intellij.util.Processor;
import com.intellij.util.QueryExecutor;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class QueryExecutorBase<Result, Params> implements QueryExecutor<Result, Params> {
  private final boolean myRequireReadAction;

  protected QueryExecutorBase(boolean requireReadAction) {
    myRequireReadAction = requireReadAction;
  }

  protected QueryExecutorBase() {
    this(false);
  }

  public boolean isRequireReadAction() {
    return myRequireReadAction;
  }

  @Override
  public final boolean execute(Params queryParameters, Processor<? super Result> consumer) {
    AtomicBoolean stopped = new AtomicBoolean(false);
    Processor<Result> wrapper = result -> {
      if (stopped.get()) return false;
      if (!consumer.process(result)) {
        stopped.set(true);
        return false;
      }
      return true;
    };
    // Unlike the platform, this stub ignores requireReadAction and never runs processQuery inside
    // a read action.
    processQuery(queryParameters, wrapper);
    return !stopped.get();
  }

  public abstract void processQuery(Params queryParameters, Processor<? super Result> consumer);
}
