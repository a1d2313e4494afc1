// Stand-in for the IDE platform: the SDKs the settings dialog edits.
package com.intellij.openapi.projectRoots;

public interface SdkModel {
}
