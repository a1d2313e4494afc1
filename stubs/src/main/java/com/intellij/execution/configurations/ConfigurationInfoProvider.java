// Stand-in for the IDE platform: what a program runner is told when it makes its settings for a configuration.
package com.intellij.execution.configurations;

public interface ConfigurationInfoProvider {
}
