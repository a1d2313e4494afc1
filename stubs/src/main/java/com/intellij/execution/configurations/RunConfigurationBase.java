// Stand-in for the IDE platform: a run configuration with a project, factory and name; its settings go to an XML element.
package com.intellij.execution.configurations;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import org.jdom.Element;

import javax.swing.Icon;

public abstract class RunConfigurationBase<T> extends UserDataHolderBase implements RunConfiguration {
  private final Project myProject;
  private final ConfigurationFactory myFactory;
  private String myName;

  protected RunConfigurationBase(Project project, ConfigurationFactory factory, String name) {
    myProject = project;
    myFactory = factory;
    myName = name;
  }

  @Override
  public Project getProject() {
    return myProject;
  }

  @Override
  public ConfigurationFactory getFactory() {
    return myFactory;
  }

  @Override
  public String getName() {
    return myName;
  }

  @Override
  public void setName(String name) {
    myName = name;
  }

  @Override
  public Icon getIcon() {
    return myFactory == null ? null : myFactory.getIcon();
  }

  @Override
  public RunConfiguration clone() {
    try {
      return (RunConfiguration)super.clone();
    }
    catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Reads and writes nothing here, unlike the platform's, which keeps the configuration's common
   * settings in the element.
   */
  @Override
  public void readExternal(Element element) {
  }

  @Override
  public void writeExternal(Element element) {
  }

  @Override
  public String toString() {
    return getType() == null ? myName : getType().getDisplayName() + ": " + myName;
  }
}
