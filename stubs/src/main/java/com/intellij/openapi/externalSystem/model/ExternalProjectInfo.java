// Stand-in for the IDE platform: only what this program calls.
package com.intellij.openapi.externalSystem.model;

public class ExternalProjectInfo {
}
