// Stand-in for the IDE platform: the data an SDK type keeps beside an SDK.
package com.intellij.openapi.projectRoots;

public interface SdkAdditionalData {
}
