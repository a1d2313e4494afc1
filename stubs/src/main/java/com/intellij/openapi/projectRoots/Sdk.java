// Stand-in for the IDE platform: an SDK (a named tool installation of a kind, at a home path).
package com.intellij.openapi.projectRoots;

public interface Sdk {
  String getName();

  SdkTypeId getSdkType();

  String getHomePath();

  /** A modificator of the SDK's roots (changes applied on its commit). */
  SdkModificator getSdkModificator();
}
