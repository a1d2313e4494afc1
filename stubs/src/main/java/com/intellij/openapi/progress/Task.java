// Stand-in for the IDE platform: a task with progress. The headless host runs a queued task at once, on the calling
// thread, with its own indicator, then calls onSuccess/onCancel/onThrowable and onFinished.
package com.intellij.openapi.progress;

import com.intellij.openapi.project.Project;

public abstract class Task {
  protected final Project myProject;
  protected String myTitle;
  private final boolean myCanBeCancelled;

  protected Task(Project project, String title, boolean canBeCancelled) {
    myProject = project;
    myTitle = title;
    myCanBeCancelled = canBeCancelled;
  }

  public abstract void run(ProgressIndicator indicator);

  public void onSuccess() {
  }

  public void onCancel() {
  }

  public void onThrowable(Throwable error) {
    com.intellij.openapi.diagnostic.Logger.getInstance(Task.class).error(error);
  }

  public void onFinished() {
  }

  public Project getProject() {
    return myProject;
  }

  public String getTitle() {
    return myTitle;
  }

  public Task setTitle(String title) {
    myTitle = title;
    return this;
  }

  public boolean isCancellable() {
    return myCanBeCancelled;
  }

  public boolean isModal() {
    return false;
  }

  public void queue() {
    // So queue returns only after the task and its callbacks finish, while the platform returns at
    // once for a background task.
    ProgressManager.getInstance().run(this);
  }

  /** Runs the task with the indicator and then its completion callbacks. */
  void runWith(ProgressIndicator indicator) {
    try {
      ProgressManager.getInstance().runProcess(() -> run(indicator), indicator);
      if (indicator.isCanceled()) onCancel();
      else onSuccess();
    }
    catch (ProcessCanceledException e) {
      onCancel();
    }
    catch (Throwable t) {
      onThrowable(t);
    }
    finally {
      onFinished();
    }
  }

  public abstract static class Backgroundable extends Task {
    public Backgroundable(Project project, String title) {
      this(project, title, true);
    }

    public Backgroundable(Project project, String title, boolean canBeCancelled) {
      super(project, title, canBeCancelled);
    }

    public Backgroundable(Project project, String title, boolean canBeCancelled, Object backgroundOption) {
      // The option is ignored here; the platform uses it to decide whether the task shows in the
      // background.
      super(project, title, canBeCancelled);
    }

  }

  public abstract static class Modal extends Task {
    public Modal(Project project, String title, boolean canBeCancelled) {
      super(project, title, canBeCancelled);
    }

    @Override
    public boolean isModal() {
      return true;
    }
  }
}
