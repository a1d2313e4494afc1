// Stand-in for the IDE platform: one failure of a build step.
package com.intellij.build.events;

public interface Failure {
  String getMessage();
}
