package com.jetbrains.cidr.wizard;

import com.intellij.openapi.Disposable;
import com.jetbrains.cidr.xcode.templates.XcodeProjectTemplate;
import com.jetbrains.cidr.xcode.templates.XcodeTemplatesManager;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * The New Project (or New Target) wizard's first page: the Xcode project templates by platform and category; for a
 * new target, the templates that make a target.
 */
public abstract class NewXcodeProjectTypeStep extends NewXcodeTypeStep<XcodeProjectTemplate> {
  private final boolean myNewProject;

  public NewXcodeProjectTypeStep(boolean newProject, @NotNull Disposable parent) {
    super(parent);
    myNewProject = newProject;
  }

  @Override
  protected Map<String, List<XcodeProjectTemplate>> getTemplates() {
    return XcodeTemplatesManager.getProjectTemplates(!myNewProject);
  }

  @Override
  protected @NotNull String getLeftStateKey() {
    return myNewProject ? "NewXcodeProject.category" : "NewXcodeTarget.category";
  }

  @Override
  protected @NotNull String getRightStateKey() {
    return myNewProject ? "NewXcodeProject.template" : "NewXcodeTarget.template";
  }
}
