// Stand-in for the IDE platform's external-system import: how a project is resolved.
package com.intellij.openapi.externalSystem.importing;

public interface ProjectResolverPolicy {
  boolean isPartialDataResolveAllowed();
}
