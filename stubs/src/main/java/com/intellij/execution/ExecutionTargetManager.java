// Stand-in for the IDE platform: the project's active execution target (the default one until one is set).
package com.intellij.execution;

import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.util.messages.Topic;

import com.intellij.openapi.components.Service;

import java.util.ArrayList;
import java.util.List;

@Service(Service.Level.PROJECT)
public final class ExecutionTargetManager {
  public static final Topic<ExecutionTargetListener> TOPIC = Topic.create("ExecutionTarget topic", ExecutionTargetListener.class);
  private final Project myProject;
  private volatile ExecutionTarget myActiveTarget = DefaultExecutionTarget.INSTANCE;

  public ExecutionTargetManager(Project project) {
    myProject = project;
  }

  public static ExecutionTargetManager getInstance(Project project) {
    return project.getService(ExecutionTargetManager.class);
  }

  public static ExecutionTarget getActiveTarget(Project project) {
    return getInstance(project).getActiveTarget();
  }

  public ExecutionTarget getActiveTarget() {
    return myActiveTarget;
  }

  public void setActiveTarget(ExecutionTarget target) {
    myActiveTarget = target;
    myProject.getMessageBus().syncPublisher(TOPIC).activeTargetChanged(target);
  }

  public static void setActiveTarget(Project project, ExecutionTarget target) {
    getInstance(project).setActiveTarget(target);
  }

  private static final ExtensionPointName<ExecutionTargetProvider> PROVIDERS = ExtensionPointName.create("com.intellij.executionTargetProvider");

  /** The targets the registered providers offer for the configuration, in their order. */
  public List<ExecutionTarget> getTargetsFor(RunConfiguration configuration) {
    List<ExecutionTarget> result = new ArrayList<>();
    if (configuration == null) return result;
    for (ExecutionTargetProvider provider : PROVIDERS.getExtensionList()) result.addAll(provider.getTargets(myProject, configuration));
    return result;
  }

  /** Asks the target list to be made again (the targets' readiness changed): no list is kept here (getTargetsFor asks the providers each time). */
  public static void update(Project project) {
  }
}
