// Stand-in for the IDE platform: the code style settings of a project (one settings object per project).
package com.intellij.psi.codeStyle;

import com.intellij.openapi.project.Project;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CodeStyleSettingsManager {
  private static final Map<Object, CodeStyleSettingsManager> INSTANCES = new ConcurrentHashMap<>();
  private final CodeStyleSettings settings = new CodeStyleSettings();

  public static CodeStyleSettingsManager getInstance(Project project) {
    return INSTANCES.computeIfAbsent(project == null ? "" : project, p -> new CodeStyleSettingsManager());
  }

  public static CodeStyleSettingsManager getInstance() {
    return getInstance(null);
  }

  public static CodeStyleSettings getSettings(Project project) {
    return getInstance(project).getCurrentSettings();
  }

  /**
   * Always this one object built with defaults, whereas the platform's manager reads the saved
   * code style scheme.
   */
  public CodeStyleSettings getCurrentSettings() {
    return settings;
  }
}
