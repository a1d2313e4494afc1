// Stand-in for the IDE platform: only what this program calls.
package com.intellij.execution;

import java.util.EventListener;

public interface ExecutionTargetListener extends EventListener {
  void activeTargetChanged(ExecutionTarget newTarget);
}
