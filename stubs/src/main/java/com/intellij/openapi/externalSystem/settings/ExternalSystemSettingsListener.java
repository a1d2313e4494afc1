// Stand-in for the IDE platform's external-system import: hears about linked and unlinked external projects.
package com.intellij.openapi.externalSystem.settings;

import java.util.Collection;
import java.util.Set;

public interface ExternalSystemSettingsListener<S> {
  default void onProjectsLinked(Collection<S> settings) {
  }

  default void onProjectsUnlinked(Set<String> linkedProjectPaths) {
  }

  default void onProjectsLoaded(Collection<S> settings) {
  }
}
