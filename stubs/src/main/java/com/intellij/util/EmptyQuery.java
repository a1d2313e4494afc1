// Stand-in for the IDE platform: a query without results.
package com.intellij.util;

public final class EmptyQuery<R> extends AbstractQuery<R> {
  private static final EmptyQuery<?> EMPTY_QUERY_INSTANCE = new EmptyQuery<>();

  @Override
  protected boolean processResults(Processor<? super R> consumer) {
    return true;
  }

  @SuppressWarnings("unchecked")
  public static <T> Query<T> getEmptyQuery() {
    return (Query<T>)EMPTY_QUERY_INSTANCE;
  }
}
