// Stand-in for the IDE platform: facts about how the host and its plug-ins were loaded.
package com.intellij.ide.plugins;

public final class PluginManagerCore {
  private PluginManagerCore() {
  }

  /** The loaded plug-in of that id: the host loads only this plug-in and the engine's, none of the platform's by id. */
  public static IdeaPluginDescriptor getPlugin(com.intellij.openapi.extensions.PluginId id) {
    return null;
  }

  /** True only when the host is told (system property idea.is.running.from.sources) that it runs from a source checkout. */
  public static boolean isRunningFromSources() {
    return Boolean.getBoolean("idea.is.running.from.sources");
  }
}
