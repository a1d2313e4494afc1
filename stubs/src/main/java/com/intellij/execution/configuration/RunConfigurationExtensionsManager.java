// Stand-in for the IDE platform: only what this program calls.
package com.intellij.execution.configuration;

public abstract class RunConfigurationExtensionsManager<T, U> {
}
