// Stand-in for the IDE platform: the template manager's running-template lookup (templates finish at once here).
package com.intellij.codeInsight.template.impl;

import com.intellij.codeInsight.template.TemplateManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;

public class TemplateManagerImpl extends TemplateManager {
  public TemplateManagerImpl(Project project) {
    super(project);
  }

  public static TemplateState getTemplateState(Editor editor) {
    return null;
  }
}
