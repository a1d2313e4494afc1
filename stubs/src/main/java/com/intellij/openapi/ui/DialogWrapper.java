// Stand-in for the IDE platform: a modal dialog. There is no screen here: show() builds the panel and closes with
// CANCEL unless close(OK) was called; showAndGet() answers whether the dialog ended with OK. The host's user
// (setHostUser), when there is one, is handed each dialog as it is shown and answers it (types into its fields,
// presses its buttons).
package com.intellij.openapi.ui;

import com.intellij.openapi.project.Project;
import java.awt.Component;
import java.awt.event.ActionEvent;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRootPane;

/**
 * Unlike the platform's dialog, closing here never disposes the dialog, and doValidate is never
 * called.
 */
public abstract class DialogWrapper {
  public static final int OK_EXIT_CODE = 0;
  public static final int CANCEL_EXIT_CODE = 1;
  public static final int CLOSE_EXIT_CODE = CANCEL_EXIT_CODE;
  public static final int NEXT_USER_EXIT_CODE = 2;

  private final Project project;
  private String title;
  private int exitCode = CANCEL_EXIT_CODE;
  private final JRootPane rootPane = new JRootPane();
  private JComponent centerPanel;
  protected final Action myOKAction = new DialogWrapperAction("OK") {
    @Override protected void doAction(ActionEvent e) { doOKAction(); }
  };
  protected final Action myCancelAction = new DialogWrapperAction("Cancel") {
    @Override protected void doAction(ActionEvent e) { doCancelAction(); }
  };

  protected DialogWrapper(Project project, boolean canBeParent) {
    this.project = project;
  }

  protected DialogWrapper(Project project) {
    this(project, true);
  }

  protected DialogWrapper(boolean canBeParent) {
    this((Project)null, canBeParent);
  }

  protected DialogWrapper(Component parent, boolean canBeParent) {
    this((Project)null, canBeParent);
  }

  protected void init() {
    centerPanel = createCenterPanel();
    if (centerPanel != null) rootPane.getContentPane().add(centerPanel);
  }

  protected abstract JComponent createCenterPanel();

  public JComponent getPreferredFocusedComponent() { return null; }
  protected Action[] createActions() { return new Action[]{getOKAction(), getCancelAction()}; }
  protected String getHelpId() { return null; }
  protected ValidationInfo doValidate() { return null; }

  public Project getProject() { return project; }
  public void setTitle(String title) { this.title = title; }
  public String getTitle() { return title; }
  public Action getOKAction() { return myOKAction; }
  public Action getCancelAction() { return myCancelAction; }
  protected void setOKActionEnabled(boolean enabled) { myOKAction.setEnabled(enabled); }
  public boolean isOKActionEnabled() { return myOKAction.isEnabled(); }
  private boolean myResizable = true;
  public void setResizable(boolean resizable) { myResizable = resizable; }
  public boolean isResizable() { return myResizable; }
  public void setModal(boolean modal) { }
  /**
   * Ignored here; the platform shows this text in the dialog.
   */
  public void setErrorText(String text) { }
  public void pack() { }
  public JRootPane getRootPane() { return rootPane; }
  public java.awt.Container getContentPane() { return rootPane.getContentPane(); }
  /**
   * Always null here, where the platform gives the dialog's window.
   */
  public java.awt.Window getWindow() { return null; }
  /**
   * A new no-op on each call, unlike the platform's, which is disposed together with the dialog.
   */
  public com.intellij.openapi.Disposable getDisposable() { return () -> { }; }

  /**
   * Closes with OK even when the OK action is disabled; the platform checks that first.
   */
  protected void doOKAction() { close(OK_EXIT_CODE); }
  public void doCancelAction() { close(CANCEL_EXIT_CODE); }

  public void close(int exitCode) { this.exitCode = exitCode; }
  protected void dispose() { }
  public void close(int exitCode, boolean isOk) { close(exitCode); }
  public int getExitCode() { return exitCode; }
  public boolean isOK() { return exitCode == OK_EXIT_CODE; }

  private static volatile java.util.function.Consumer<DialogWrapper> hostUser;

  /** Who answers the dialogs shown from now on (null: nobody, they close with CANCEL). */
  public static void setHostUser(java.util.function.Consumer<DialogWrapper> user) { hostUser = user; }

  public void show() {
    java.util.function.Consumer<DialogWrapper> user = hostUser;
    if (user != null) user.accept(this);
  }

  public boolean showAndGet() {
    show();
    return isOK();
  }

  protected abstract class DialogWrapperAction extends AbstractAction {
    protected DialogWrapperAction(String name) {
      super(name);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      doAction(e);
    }

    protected abstract void doAction(ActionEvent e);
  }

  public interface DoNotAskOption {
    boolean isToBeShown();

    void setToBeShown(boolean toBeShown, int exitCode);

    boolean canBeHidden();

    boolean shouldSaveOptionsOnCancel();

    String getDoNotShowMessage();

    abstract class Adapter implements DoNotAskOption {
      public abstract void rememberChoice(boolean isSelected, int exitCode);

      @Override public boolean isToBeShown() { return true; }
      @Override public void setToBeShown(boolean toBeShown, int exitCode) { rememberChoice(!toBeShown, exitCode); }
      @Override public boolean canBeHidden() { return true; }
      @Override public boolean shouldSaveOptionsOnCancel() { return false; }
      @Override public String getDoNotShowMessage() { return "Do not ask again"; }
    }
  }
}
