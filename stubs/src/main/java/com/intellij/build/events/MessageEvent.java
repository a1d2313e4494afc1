// Stand-in for the IDE platform: a message of a build (error, warning, ...).
package com.intellij.build.events;

public interface MessageEvent extends BuildEvent {
  enum Kind { ERROR, WARNING, INFO, STATISTICS, SIMPLE }

  Kind getKind();
}
