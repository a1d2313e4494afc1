// Stand-in for the IDE platform: makes the run configurations of one configuration type.
package com.intellij.execution.configurations;

import com.intellij.openapi.project.Project;

import javax.swing.Icon;

public abstract class ConfigurationFactory {
  private final ConfigurationType myType;

  protected ConfigurationFactory(ConfigurationType type) {
    myType = type;
  }

  public abstract RunConfiguration createTemplateConfiguration(Project project);

  public RunConfiguration createConfiguration(String name, RunConfiguration template) {
    RunConfiguration result = template.clone();
    result.setName(name);
    return result;
  }

  public ConfigurationType getType() {
    return myType;
  }

  /**
   * Returns the type's id here; the platform's default returns getName(), the type's display name.
   */
  public String getId() {
    return myType.getId();
  }

  public String getName() {
    return myType.getDisplayName();
  }

  public Icon getIcon() {
    return myType.getIcon();
  }

  public boolean isApplicable(Project project) {
    return true;
  }

  public boolean isEditableInDumbMode() {
    return false;
  }
}
