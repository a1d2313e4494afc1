// Stand-in for the IDE platform: the project's active execution target (the default one until one is set).
package com.intellij.execution;

import com.intellij.openapi.project.Project;
import com.intellij.util.messages.Topic;

import com.intellij.openapi.components.Service;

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
}
