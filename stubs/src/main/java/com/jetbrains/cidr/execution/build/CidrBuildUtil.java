// Stand-in for the C-family engine: settles a project task's promise from a build's result when the build ends.
package com.jetbrains.cidr.execution.build;

import com.intellij.task.ProjectTaskRunner;
import com.intellij.task.TaskRunnerResults;
import com.jetbrains.cidr.execution.ExecutionResult;
import org.jetbrains.concurrency.AsyncPromise;

public final class CidrBuildUtil {
  private CidrBuildUtil() {
  }

  public static void handleProjectTaskResults(ExecutionResult<CidrBuildResult> result, AsyncPromise<ProjectTaskRunner.Result> promise) {
    try {
      CidrBuildResult buildResult = result.get();
      promise.setResult(buildResult == null || buildResult.isCancelled() ? TaskRunnerResults.ABORTED
                        : buildResult.getSucceeded() ? TaskRunnerResults.SUCCESS : TaskRunnerResults.FAILURE);
    }
    catch (com.intellij.execution.ExecutionException e) {
      promise.setError(e);
    }
  }
}
