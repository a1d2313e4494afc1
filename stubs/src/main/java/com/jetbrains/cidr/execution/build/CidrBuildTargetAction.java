// Stand-in for the C-family engine: the action that builds the build configurations the registered providers
// (`cidr.buildConfigurationProvider`) give for the project, as one project task run through the project task manager;
// its text names the selected run configuration's build; a run that fails (e.g. no runner for the task) is logged.
package com.jetbrains.cidr.execution.build;

import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectModelBuildableElement;
import com.intellij.task.ProjectTask;
import com.intellij.task.ProjectTaskContext;
import com.intellij.task.ProjectTaskManager;
import com.intellij.task.impl.ProjectModelBuildTaskImpl;
import com.intellij.task.impl.ProjectTaskList;
import org.jetbrains.concurrency.Promise;

import java.util.ArrayList;
import java.util.List;

public abstract class CidrBuildTargetAction extends AnAction {
  private static final ExtensionPointName<CidrBuildConfigurationProvider> PROVIDERS =
    ExtensionPointName.create("cidr.buildConfigurationProvider");

  protected String buildText(RunConfiguration configuration) {
    return "Build";
  }

  public ProjectTask createBuildTask(Project project, ProjectTaskManager manager, List<ProjectModelBuildableElement> buildableElements) {
    List<ProjectTask> tasks = new ArrayList<>();
    for (ProjectModelBuildableElement element : buildableElements) tasks.add(new ProjectModelBuildTaskImpl<>(element, true));
    return tasks.size() == 1 ? tasks.get(0) : new ProjectTaskList(tasks);
  }

  public Promise<ProjectTaskManager.Result> runBuildTask(ProjectTaskManager manager, ProjectTaskContext context, ProjectTask task) {
    return manager.run(context, task);
  }

  private static List<ProjectModelBuildableElement> buildableElements(Project project) {
    List<ProjectModelBuildableElement> result = new ArrayList<>();
    for (CidrBuildConfigurationProvider provider : PROVIDERS.getExtensionList()) result.addAll(provider.getBuildableConfigurations(project));
    return result;
  }

  @Override
  public void update(AnActionEvent e) {
    Project project = e.getProject();
    RunnerAndConfigurationSettings selected = project == null ? null : RunManager.getInstance(project).getSelectedConfiguration();
    e.getPresentation().setText(buildText(selected == null ? null : selected.getConfiguration()));
    e.getPresentation().setEnabled(project != null && !buildableElements(project).isEmpty());
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    Project project = e.getProject();
    if (project == null) return;
    ProjectTaskManager manager = ProjectTaskManager.getInstance(project);
    runBuildTask(manager, new ProjectTaskContext(new Object()), createBuildTask(project, manager, buildableElements(project)))
      .onError(error -> com.intellij.openapi.diagnostic.Logger.getInstance(CidrBuildTargetAction.class).warn(error.getMessage()));
  }
}
