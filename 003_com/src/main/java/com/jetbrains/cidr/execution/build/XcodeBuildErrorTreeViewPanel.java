/*
 * Shows Xcode build messages as a tree inside a tab owned by a ContentManager. The package-private
 * entry points may be called off the UI thread. Each one hops onto it with invokeLaterIfNeeded,
 * returns quietly once the content manager is disposed, then delegates to the
 * XcodeBuildErrorViewStructure that this panel creates. A double click opens the message's source
 * when possible and otherwise folds or unfolds the clicked node. The toolbar's filter toggles read
 * and switch that same structure's filter mode.
 */
package com.jetbrains.cidr.execution.build;

import com.intellij.icons.AllIcons;
import com.intellij.ide.errorTreeView.ErrorTreeElement;
import com.intellij.ide.errorTreeView.ErrorViewStructure;
import com.intellij.ide.errorTreeView.NavigatableMessageElement;
import com.intellij.ide.errorTreeView.NewErrorTreeViewPanel;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.ToggleAction;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.pom.Navigatable;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentManager;
import com.intellij.ui.treeStructure.actions.CollapseAllAction;
import com.intellij.ui.treeStructure.actions.ExpandAllAction;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.cidr.AppCodeBundle;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.tree.TreePath;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XcodeBuildErrorTreeViewPanel extends NewErrorTreeViewPanel {
  /**
   * Owns the tab holding this panel; its disposal is checked before every deferred tree update.
   */
  private final ContentManager myContentManager;

  private XcodeBuildErrorTreeViewPanel(Project project, ContentManager contentManager) {
    super(project, null, true);
    myContentManager = contentManager;

    // Turns off the tree's built-in double-click expansion, so the listener below alone decides
    // between navigating and toggling; otherwise a double click would do both.
    myTree.setToggleClickCount(0);
    myTree.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2 && e.getButton() == MouseEvent.BUTTON1) {
          ErrorTreeElement treeElement = getSelectedErrorTreeElement();
          if (treeElement instanceof NavigatableMessageElement) {
            Navigatable navigatable = ((NavigatableMessageElement)treeElement).getNavigatable();
            // Only a message that can navigate consumes the click; anything else falls through to
            // toggling the node under the pointer.
            if (navigatable.canNavigate()) {
              navigatable.navigate(false);
              return;
            }
          }

          // Uses the row under the pointer rather than the selection.
          TreePath path = myTree.getPathForLocation(e.getX(), e.getY());
          if (myTree.isExpanded(path)) {
            myTree.collapsePath(path);
          }
          else {
            myTree.expandPath(path);
          }
        }
      }
    });
  }

  @Override
  protected @NotNull ErrorViewStructure createErrorViewStructure(Project project, boolean canHideWarnings) {
    return new XcodeBuildErrorViewStructure(project);
  }

  @Override
  protected boolean canHideWarnings() {
    return false;
  }

  /**
   * Null content means the panel is no longer registered, so there is nothing to remove.
   */
  public void close() {
    Content content = myContentManager.getContent(this);
    if (content != null) {
      myContentManager.removeContent(content, true);
    }
  }

  /**
   * The anonymous subclass extends the toolbar: after the base actions come the filter popup and
   * collapse/expand actions, then a separator, then the caller's action last.
   */
  public static XcodeBuildErrorTreeViewPanel create(Project project, AnAction extraRightToolbarAction, ContentManager contentManager) {
    return new XcodeBuildErrorTreeViewPanel(project, contentManager) {
      @Override
      protected void fillRightToolbarGroup(@NotNull DefaultActionGroup group) {
        super.fillRightToolbarGroup(group);

        group.addSeparator();

        // The true flag makes this a popup; update re-applies the filter icon and full text each
        // time it runs.
        DefaultActionGroup filterGroup = new DefaultActionGroup(AppCodeBundle.message("build.filterMessages.shortName"), true) {
          @Override
          public void update(@NotNull AnActionEvent e) {
            super.update(e);

            Presentation presentation = e.getPresentation();
            presentation.setIcon(AllIcons.General.Filter);
            presentation.setText(AppCodeBundle.messagePointer("build.filterMessages"));
          }

          @Override
          public @NotNull ActionUpdateThread getActionUpdateThread() {
            return ActionUpdateThread.BGT;
          }

          @Override
          public boolean isDumbAware() {
            return true;
          }
        };
        // Three modes, from widest to narrowest: all messages, issues only, errors only.
        filterGroup.add(new FilterAction(AppCodeBundle.message("build.showAllMessages"),
                                         AppCodeBundle.message("build.showAllMessages.description"),
                                         XcodeBuildErrorViewStructure.FilterMode.AllMessages));
        filterGroup.add(new FilterAction(AppCodeBundle.message("build.showAllIssues"),
                                         AppCodeBundle.message("build.showAllIssues.description"),
                                         XcodeBuildErrorViewStructure.FilterMode.IssuesOnly));
        filterGroup.add(new FilterAction(AppCodeBundle.message("build.showErrorsOnly"),
                                         AppCodeBundle.message("build.showErrorsOnly.description"),
                                         XcodeBuildErrorViewStructure.FilterMode.ErrorsOnly));
        group.add(filterGroup);

        group.add(new CollapseAllAction(myTree));
        group.add(new ExpandAllAction(myTree));

        group.addSeparator();

        group.add(extraRightToolbarAction);
      }
    };
  }

  void addMessage(@NotNull BuildMessage message, @Nullable BuildMessage parentMessage, boolean groupByFiles, @NotNull Runnable onFinished) {
    UIUtil.invokeLaterIfNeeded(() -> {
      // A disposed tab drops the message, and onFinished is then never run.
      if (myContentManager.isDisposed()) return;

      addMessage(message, parentMessage, groupByFiles);
      onFinished.run();
    });
  }

  /**
   * Closes the given section in the structure, then refreshes the whole tree so the change shows.
   */
  void closeSection(@NotNull BuildMessage sectionMessage) {
    UIUtil.invokeLaterIfNeeded(() -> {
      if (myContentManager.isDisposed()) return;

      doCloseSection(sectionMessage);
      updateTree();
    });
  }

  private void doCloseSection(@NotNull BuildMessage sectionMessage) {
    getMyErrorViewStructure().closeSection(sectionMessage);
  }

  /**
   * Expands the tree so every warning node is visible.
   */
  void unfoldAllWarnings() {
    UIUtil.invokeLaterIfNeeded(() -> {
      if (myContentManager.isDisposed()) return;
      for (final var element : getMyErrorViewStructure().getWarningsOnly()) {
        makeVisible(element);
      }
    });
  }

  /**
   * The cast holds because createErrorViewStructure always builds an XcodeBuildErrorViewStructure.
   */
  private XcodeBuildErrorViewStructure getMyErrorViewStructure() {
    return (XcodeBuildErrorViewStructure)super.getErrorViewStructure();
  }

  private void addMessage(@NotNull BuildMessage message,
                          @Nullable BuildMessage parentMessage,
                          boolean groupByFiles) {
    // The structure reports every element whose display changed, possibly new parent or file group
    // nodes as well as the message itself, and each is refreshed.
    List<ErrorTreeElement> elementsToUpdate = getMyErrorViewStructure().addNavigatableMessage(message, parentMessage, groupByFiles);
    for (ErrorTreeElement element : elementsToUpdate) {
      updateAddedElement(element);
    }
  }

  /**
   * A toggle for one filter mode; the three instances act like radio buttons because each is
   * selected only while its mode is the current one.
   */
  private final class FilterAction extends ToggleAction implements DumbAware {
    private final XcodeBuildErrorViewStructure.FilterMode myFilterMode;

    private FilterAction(@Nls(capitalization = Nls.Capitalization.Title) @Nullable String text,
                         @Nls(capitalization = Nls.Capitalization.Sentence) @Nullable String description,
                         @NotNull XcodeBuildErrorViewStructure.FilterMode filterMode) {
      super(text, description, null);
      myFilterMode = filterMode;
    }

    @Override
    public boolean isSelected(@NotNull AnActionEvent event) {
      return myFilterMode == getMyErrorViewStructure().getFilterMode();
    }

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
      // Runs on the UI thread because isSelected reads the live structure.
      return ActionUpdateThread.EDT;
    }

    @Override
    public void setSelected(@NotNull AnActionEvent event, boolean state) {
      XcodeBuildErrorViewStructure errorViewStructure = getMyErrorViewStructure();
      // Unchecking, or rechecking the active mode, does nothing, so exactly one mode stays active
      // and the tree is rebuilt only on a real change.
      if (state && myFilterMode != errorViewStructure.getFilterMode()) {
        errorViewStructure.setFilterMode(myFilterMode);
        updateTree();
      }
    }
  }
}
