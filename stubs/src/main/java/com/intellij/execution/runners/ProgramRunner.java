// Stand-in for the IDE platform: only what this program calls.
package com.intellij.execution.runners;

public interface ProgramRunner<S> {
  String getRunnerId();
}
