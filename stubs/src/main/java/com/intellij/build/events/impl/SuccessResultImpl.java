// Stand-in for the IDE platform: a build or step that succeeded.
package com.intellij.build.events.impl;

import com.intellij.build.events.EventResult;

public class SuccessResultImpl implements EventResult {
  @Override
  public String toString() {
    return "success";
  }
}
