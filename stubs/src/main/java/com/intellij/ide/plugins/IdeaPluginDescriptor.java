// Stand-in for the IDE platform: a loaded plug-in (its class loader).
package com.intellij.ide.plugins;

public interface IdeaPluginDescriptor {
  ClassLoader getClassLoader();
}
