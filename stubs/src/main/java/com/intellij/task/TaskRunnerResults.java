// Stand-in for the IDE platform: the plain results of a run of project tasks.
package com.intellij.task;

public final class TaskRunnerResults {
  private TaskRunnerResults() {
  }

  private static ProjectTaskRunner.Result result(boolean aborted, boolean errors, String text) {
    return new ProjectTaskRunner.Result() {
      @Override
      public boolean isAborted() {
        return aborted;
      }

      @Override
      public boolean hasErrors() {
        return errors;
      }

      @Override
      public String toString() {
        return text;
      }
    };
  }

  public static final ProjectTaskRunner.Result SUCCESS = result(false, false, "success");
  public static final ProjectTaskRunner.Result FAILURE = result(false, true, "failure");
  public static final ProjectTaskRunner.Result ABORTED = result(true, false, "aborted");
}
