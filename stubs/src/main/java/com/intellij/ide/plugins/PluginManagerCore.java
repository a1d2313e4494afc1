// Stand-in for the IDE platform: facts about how the host and its plug-ins were loaded.
package com.intellij.ide.plugins;

public final class PluginManagerCore {
  private PluginManagerCore() {
  }

  /**
   * The loaded plug-in of that id: of the platform's plug-ins by id the host has only the images plug-in
   * (`com.intellij.platform.images`, its `ImageFileTypeManager` in the host's class path); none else.
   */
  public static IdeaPluginDescriptor getPlugin(com.intellij.openapi.extensions.PluginId id) {
    if (id != null && "com.intellij.platform.images".equals(id.getIdString())) {
      return () -> PluginManagerCore.class.getClassLoader();
    }
    return null;
  }

  /** True only when the host is told (system property idea.is.running.from.sources) that it runs from a source checkout. */
  public static boolean isRunningFromSources() {
    return Boolean.getBoolean("idea.is.running.from.sources");
  }
}
