// Stand-in for the IDE platform: the Messages tool window's panel: a tree over an error view structure, with a
// toolbar. There is no screen here: the tree is a plain Swing tree, its updates do nothing.
package com.intellij.ide.errorTreeView;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.project.Project;
import com.intellij.pom.Navigatable;
import com.intellij.ui.treeStructure.Tree;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class NewErrorTreeViewPanel extends JPanel implements Disposable {
  /** Stops the process whose messages the panel shows. */
  public interface ProcessController {
    void stopProcess();

    boolean isProcessStopped();
  }

  protected final Tree myTree = new Tree();
  private final ErrorViewStructure myErrorViewStructure;
  private ProcessController myProcessController;

  public NewErrorTreeViewPanel(Project project, String helpId, boolean createExitAction) {
    myErrorViewStructure = createErrorViewStructure(project, canHideWarnings());
    fillRightToolbarGroup(new DefaultActionGroup());
  }

  protected ErrorViewStructure createErrorViewStructure(Project project, boolean canHideWarnings) {
    return new ErrorViewStructure(project, canHideWarnings);
  }

  protected boolean canHideWarnings() {
    return true;
  }

  protected void fillRightToolbarGroup(DefaultActionGroup group) {
  }

  public ErrorViewStructure getErrorViewStructure() {
    return myErrorViewStructure;
  }

  /** The message selected in the tree (none: nothing is selected here). */
  public ErrorTreeElement getSelectedErrorTreeElement() {
    return null;
  }

  public void addMessage(int type, String[] text, String groupName, Navigatable navigatable, String exportTextPrefix,
                         String rendererTextPrefix, Object data) {
    myErrorViewStructure.addNavigatableMessage(groupName, new NavigatableMessageElement(
      ErrorTreeElementKind.convertMessageFromCompilerErrorType(type), null, text, navigatable, exportTextPrefix, rendererTextPrefix));
  }

  public void setProcessController(ProcessController controller) {
    myProcessController = controller;
  }

  public void updateTree() {
  }

  protected void updateAddedElement(ErrorTreeElement element) {
  }

  protected void makeVisible(ErrorTreeElement element) {
  }

  public void selectFirstMessage() {
  }

  public boolean isHideWarnings() {
    return false;
  }

  public boolean isHideInfos() {
    return false;
  }

  public JComponent getComponent() {
    return this;
  }

  @Override
  public void dispose() {
  }
}
