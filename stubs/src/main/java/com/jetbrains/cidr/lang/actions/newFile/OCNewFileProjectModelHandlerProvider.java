// Stand-in for the C-family engine: makes the project model's new-file handler where its model applies.
package com.jetbrains.cidr.lang.actions.newFile;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.Project;

public abstract class OCNewFileProjectModelHandlerProvider {

  public abstract OCNewFileProjectModelHandler createHandler();

  public abstract boolean isAvailable(DataContext dataContext);

  protected abstract boolean isApplicable(Project project);
}
