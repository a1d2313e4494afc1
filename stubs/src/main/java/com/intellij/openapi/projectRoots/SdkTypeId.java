// Stand-in for the IDE platform: the kind of an SDK, by name.
package com.intellij.openapi.projectRoots;

public interface SdkTypeId {
  String getName();
}
