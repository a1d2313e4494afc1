// Stand-in for the C-family engine: builds a build configuration as a project task (through the registered project
// task runners) and waits for the build's end.
package com.jetbrains.cidr.execution.build.runners;

import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.task.ProjectTaskManager;
import com.jetbrains.cidr.execution.CidrBuildConfiguration;
import com.jetbrains.cidr.execution.build.tasks.CidrConfigurationTask;

import java.util.concurrent.CompletableFuture;

public final class CidrBuildConfigurationProjectTaskUtil {
  private CidrBuildConfigurationProjectTaskUtil() {
  }

  /** Whether the build succeeded (not aborted, no errors). */
  public static boolean build(CidrBuildConfiguration configuration, ExecutionEnvironment environment, DataContext context) {
    CidrConfigurationTask task = new CidrConfigurationTask() {
      @Override
      public CidrBuildConfiguration getBuildConfiguration() {
        return configuration;
      }

      @Override
      public String getPresentableName() {
        return "Build " + configuration.getName();
      }
    };
    CompletableFuture<Boolean> done = new CompletableFuture<>();
    ProjectTaskManager.getInstance(environment.getProject()).run(task)
      .onSuccess(result -> done.complete(!result.isAborted() && !result.hasErrors()))
      .onError(e -> done.complete(false));
    return done.join();
  }
}
