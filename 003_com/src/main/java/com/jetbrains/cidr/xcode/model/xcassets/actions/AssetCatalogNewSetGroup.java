/*
 * Builds a submenu that adds a new image set to an asset catalog selected in the project view,
 * with one entry for each supported image set type. Choosing an entry asks for a name, checks it
 * with an input validator and creates a subdirectory named name plus "." plus the type's extension
 * inside the catalog folder. The group and its entries share updatePresentation and
 * getAssetCatalog. They are enabled only when there is a project and exactly one selected item
 * that is an asset catalog file reference, with asset catalog support turned on.
 */
package com.jetbrains.cidr.xcode.model.xcassets.actions;

import com.intellij.ide.projectView.impl.AbstractProjectViewPane;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.InputValidatorEx;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiManager;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.PathUtil;
import com.jetbrains.cidr.AppCodeBundle;
import com.jetbrains.cidr.lang.OCLog;
import com.jetbrains.cidr.xcode.model.PBXFileReference;
import com.jetbrains.cidr.xcode.model.xcassets.AssetCatalogSupport;
import com.jetbrains.cidr.xcode.model.xcassets.ImageSetType;
import com.jetbrains.cidr.xcode.model.xcassets.impl.AssetCatalogUtils;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AssetCatalogNewSetGroup extends ActionGroup {

  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.BGT;
  }

  @Override
  public AnAction @NotNull [] getChildren(@Nullable AnActionEvent e) {
    final ArrayList<AnAction> actions = new ArrayList<>();
    actions.add(new Separator());
    for (final ImageSetType type : AssetCatalogUtils.getSupportedTypes()) {
      actions.add(new MyAction(type));
    }
    actions.add(new Separator());
    return actions.toArray(AnAction.EMPTY_ARRAY);
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    updatePresentation(e);
  }

  private static void updatePresentation(AnActionEvent e) {
    // The same rule is used by the group and by each child action, so they are always shown or
    // hidden together.
    e.getPresentation().setEnabledAndVisible(e.getProject() != null && getAssetCatalog(e.getDataContext()) != null);
  }

  @Nullable
  public static VirtualFile getAssetCatalog(@NotNull DataContext dataContext) {
    // Only a single selected item counts, and a selection of several items gives null.
    final Object[] objects = PlatformCoreDataKeys.SELECTED_ITEMS.getData(dataContext);
    if (objects == null || objects.length != 1) {
      return null;
    }
    Object object = AbstractProjectViewPane.extractValueFromNode(objects[0]);
    // Even when every check passes, the result can still be null if findFile does not find the
    // catalog's file.
    return object instanceof PBXFileReference &&
                     AssetCatalogSupport.isSupported() &&
                     ((PBXFileReference)object).isAssetCatalog() ? ((PBXFileReference)object).findFile() : null;
  }

  @NotNull
  private static String folderName(@NotNull final ImageSetType type, @NotNull final String name) {
    // For example, the name "Icon" with a type whose extension is "x" gives the folder "Icon.x".
    return name + "." + type.getExtension();
  }

  private static class MyAction extends AnAction {
    @NotNull
    private final ImageSetType myType;

    MyAction(@NotNull ImageSetType type) {
      super(type.getDynamicActionName());
      myType = type;
    }

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
      return ActionUpdateThread.BGT;
    }

    @Override
    public void actionPerformed(@NotNull final AnActionEvent e) {
      final Project project = e.getProject();
      // These assertions restate the conditions that updatePresentation checks before it enables
      // the action.
      OCLog.LOG.assertTrue(project != null);

      final VirtualFile dir = getAssetCatalog(e.getDataContext());
      // The catalog must be a directory, because each new set is created as a subdirectory inside
      // it.
      OCLog.LOG.assertTrue(dir != null && dir.isDirectory());

      final PsiDirectory psiDirectory = PsiManager.getInstance(project).findDirectory(dir);
      OCLog.LOG.assertTrue(psiDirectory != null);
      final String name = Messages.showInputDialog(project, AppCodeBundle.message("xcassets.enter.set.name"), myType.getDialogTitle(),
                                                   Messages.getQuestionIcon(), null,
                                                   new MyInputValidator(psiDirectory));
      // A null name means the dialog was cancelled, so nothing is created.
      if (name == null) return;

      // Changing PSI needs a write action, and wrapping it in a named command makes the creation a
      // single undoable step.
      CommandProcessor.getInstance().executeCommand(project, () -> ApplicationManager.getApplication().runWriteAction(() -> {
        try {
          // The validator has already checked this folder name. If creation still fails, the
          // failure is only logged as a warning.
          psiDirectory.createSubdirectory(folderName(myType, name));
        }
        catch (IncorrectOperationException e1) {
          OCLog.LOG.warn("Can't create " + name, e1);
        }
      }), AppCodeBundle.message("xcassets.create.set"), null);
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
      updatePresentation(e);
    }

    private class MyInputValidator implements InputValidatorEx {
      @NotNull
      private final PsiDirectory myPsiDirectory;

      MyInputValidator(@NotNull final PsiDirectory psiDirectory) {
        myPsiDirectory = psiDirectory;
      }

      @Override
      public boolean canClose(final String inputString) {
        // The dialog closes only when checkInput accepts the text.
        return checkInput(inputString);
      }

      @Override
      public @Nullable
      String getErrorText(final String inputString) {
        // Checks run in this order: empty input, then an invalid file name, then whether the
        // directory can take the subdirectory.
        if (inputString.isEmpty()) return AppCodeBundle.message("text.set.name.can.t.be.empty");

        final String folderName = folderName(myType, inputString);
        if (!PathUtil.isValidFileName(folderName)) return AppCodeBundle.message("text.set.name.invalid");

        try {
          // If the subdirectory cannot be created, the exception's message becomes the error text
          // shown in the dialog. Returning null accepts the name.
          myPsiDirectory.checkCreateSubdirectory(folderName);
          return null;
        }
        catch (IncorrectOperationException e) {
          return e.getMessage();
        }
      }
    }
  }
}
