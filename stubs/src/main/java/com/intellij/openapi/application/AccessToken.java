// Stand-in for the IDE platform: an access the calling thread holds (e.g. a read action) until finish.
package com.intellij.openapi.application;

public abstract class AccessToken {
  public abstract void finish();
}
