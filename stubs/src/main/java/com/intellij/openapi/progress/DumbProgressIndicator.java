// Stand-in for the IDE platform: a progress indicator that shows nothing and is never cancelled.
package com.intellij.openapi.progress;

public class DumbProgressIndicator implements ProgressIndicator {
  @Override public void start() { }
  @Override public void stop() { }
  @Override public boolean isRunning() { return true; }
  @Override public void cancel() { }
  @Override public boolean isCanceled() { return false; }
  @Override public void setText(String text) { }
  @Override public String getText() { return ""; }
  @Override public void setText2(String text) { }
  @Override public String getText2() { return ""; }
  @Override public double getFraction() { return 0; }
  @Override public void setFraction(double fraction) { }
  @Override public boolean isIndeterminate() { return true; }
  @Override public void setIndeterminate(boolean indeterminate) { }
}
