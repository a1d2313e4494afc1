// Stand-in for the IDE platform: an undoable command that changes files under the write lock (the host keeps no undo
// history: the code runs at once). Both the builder and the older form (a subclass whose run sets a result, then
// execute()).
package com.intellij.openapi.command;

import com.intellij.openapi.application.BaseActionRunnable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.psi.PsiFile;
import com.intellij.util.ThrowableRunnable;

public abstract class WriteCommandAction<T> extends BaseActionRunnable<T> {
  private final Project myProject;
  private final String myCommandName;
  private final String myGroupId;

  protected WriteCommandAction(Project project, PsiFile... files) {
    this(project, "Undefined", files);
  }

  protected WriteCommandAction(Project project, String commandName, PsiFile... files) {
    this(project, commandName, null, files);
  }

  /**
   * The files are ignored here, while the platform first checks that they can be written.
   */
  protected WriteCommandAction(Project project, String commandName, String groupId, PsiFile... files) {
    myProject = project;
    myCommandName = commandName;
    myGroupId = groupId;
  }

  public final Project getProject() {
    return myProject;
  }

  public final String getCommandName() {
    return myCommandName;
  }

  /** A command without a result. */
  public abstract static class Simple<T> extends WriteCommandAction<T> {
    protected Simple(Project project, PsiFile... files) {
      super(project, files);
    }

    protected Simple(Project project, String commandName, PsiFile... files) {
      super(project, commandName, files);
    }

    @Override
    protected void run(com.intellij.openapi.application.Result<T> result) throws Throwable {
      run();
    }

    protected abstract void run() throws Throwable;
  }

  public interface Builder {
    Builder withName(String name);

    Builder withGroupId(String groupId);

    Builder withUndoConfirmationPolicy(Object policy);

    Builder withGlobalUndo();

    Builder shouldRecordActionForActiveDocument(boolean value);

    <E extends Throwable> void run(ThrowableRunnable<E> action) throws E;

    <R, E extends Throwable> R compute(ThrowableComputable<R, E> action) throws E;
  }

  private static final class BuilderImpl implements Builder {
    private final Project myProject;
    private String myName;

    BuilderImpl(Project project) {
      myProject = project;
    }

    @Override
    public Builder withName(String name) {
      myName = name;
      return this;
    }

    @Override
    public Builder withGroupId(String groupId) {
      return this;
    }

    @Override
    public Builder withUndoConfirmationPolicy(Object policy) {
      return this;
    }

    @Override
    public Builder withGlobalUndo() {
      return this;
    }

    @Override
    public Builder shouldRecordActionForActiveDocument(boolean value) {
      return this;
    }

    @Override
    public <E extends Throwable> void run(ThrowableRunnable<E> action) throws E {
      com.intellij.openapi.application.WriteAction.run(action);
    }

    @Override
    public <R, E extends Throwable> R compute(ThrowableComputable<R, E> action) throws E {
      return com.intellij.openapi.application.WriteAction.compute(action);
    }

    @Override
    public String toString() {
      return "WriteCommand(" + myName + ", " + myProject + ")";
    }
  }

  public static Builder writeCommandAction(Project project) {
    return new BuilderImpl(project);
  }

  public static Builder writeCommandAction(Project project, PsiFile... files) {
    return new BuilderImpl(project);
  }

  public static Builder writeCommandAction(PsiFile file) {
    return new BuilderImpl(file.getProject());
  }

  public static void runWriteCommandAction(Project project, Runnable runnable) {
    com.intellij.openapi.application.WriteAction.run(runnable::run);
  }

  /**
   * The project, name, group id and files are ignored, and only a write action runs.
   */
  public static void runWriteCommandAction(Project project, String commandName, String groupId, Runnable runnable, PsiFile... files) {
    com.intellij.openapi.application.WriteAction.run(runnable::run);
  }

  public static <T> T runWriteCommandAction(Project project, com.intellij.openapi.util.Computable<T> computable) {
    return com.intellij.openapi.application.WriteAction.compute(computable::compute);
  }
}
