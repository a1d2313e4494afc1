// Stand-in for the IDE platform: the result an action's run method sets.
package com.intellij.openapi.application;

public class Result<T> {
  protected T myResult;

  public final void setResult(T result) {
    myResult = result;
  }
}
