/*
 * Offers one action per supported image set type that creates a new set folder inside the single
 * selected asset catalog. Choosing an action prompts for a name, validated as the user types
 * against emptiness, file-name rules and whether the PSI directory allows the subdirectory. The
 * folder "name.extension" is then created inside an undoable command wrapping a write action. The
 * group and each action are shown only when there is a project and the selection is exactly one
 * PBXFileReference that reports itself as an asset catalog.
 */
package com.jetbrains.cidr.xcode.model.xcassets.actions;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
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
import com.jetbrains.cidr.OCDataKeys;
import com.jetbrains.cidr.xcode.model.PBXFileReference;
import com.jetbrains.cidr.xcode.model.xcassets.ImageSetType;
import com.jetbrains.cidr.xcode.model.xcassets.impl.AssetCatalogUtils;
import com.jetbrains.cidr.xcode.model.xcassets.impl.ImageSetTypeEnum;
import com.jetbrains.objc.OCLog;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AssetCatalogNewSetGroup extends ActionGroup {

  @NotNull
  @Override
  public AnAction[] getChildren(@Nullable AnActionEvent anActionEvent) {
    final List<AnAction> result = new ArrayList<AnAction>();

    result.add(new Separator());

    // The child list does not depend on the event, so it is built even for a null event;
    // visibility is handled in update.
    for (ImageSetTypeEnum imageSetType : AssetCatalogUtils.getSupportedTypes()) {
      result.add(new MyAction(imageSetType));
    }

    result.add(new Separator());
    return result.toArray(new AnAction[result.size()]);
  }

  @Override
  public void update(AnActionEvent e) {
    updatePresentation(e);
  }

  private static void updatePresentation(AnActionEvent e) {
    // Shared by the group and its child actions so they all appear and disappear together.
    e.getPresentation().setEnabledAndVisible(e.getProject() != null && getAssetCatalog(e.getDataContext()) != null);
  }

  @Nullable
  public static VirtualFile getAssetCatalog(@NotNull DataContext dataContext) {
    final Object[] selectedElements = OCDataKeys.SELECTED_ELEMENTS.getData(dataContext);
    if (selectedElements == null || selectedElements.length != 1) {
      return null;
    }

    final Object element = selectedElements[0];
    // Any other element, or a file reference that is not an asset catalog, disables the actions.
    if (!(element instanceof PBXFileReference) || !((PBXFileReference)element).isAssetCatalog(true)) {
      return null;
    }

    final PBXFileReference catalog = (PBXFileReference)element;

    // May be null when the reference's file cannot be found, which also hides the actions.
    return catalog.findFile();
  }

  @NotNull
  private static String folderName(@NotNull ImageSetType type, @NotNull String name) {
    // Example: name "Logo" and a type with extension "ext" give "Logo.ext"; both the validator and
    // the creation use this helper, so the checked name equals the created one.
    final String result = name + "." + type.getExtension();
    return result;
  }

  private static class MyAction extends AnAction {
    @NotNull
    private final ImageSetType type;

    public MyAction(@NotNull ImageSetType type) {
      // The type name is the menu text and also appears in the dialog title.
      super(type.getName());
      this.type = type;
    }

    @Override
    public void actionPerformed(AnActionEvent anActionEvent) {
      final Project project = anActionEvent.getProject();
      // These assertions rely on update having hidden the action when there is no project or no
      // catalog.
      OCLog.LOG.assertTrue(project != null);

      final VirtualFile assetCatalog = AssetCatalogNewSetGroup.getAssetCatalog(anActionEvent.getDataContext());
      OCLog.LOG.assertTrue(assetCatalog != null && assetCatalog.isDirectory());

      final PsiDirectory psiDirectory = PsiManager.getInstance(project).findDirectory(assetCatalog);
      OCLog.LOG.assertTrue(psiDirectory != null);

      // Returns null when the user cancels, and the validator keeps OK from closing the dialog
      // while the name is rejected.
      final String name = Messages.showInputDialog(project, "Enter set name", "New " + type.getName(),
                                                   Messages.getQuestionIcon(),
                                                   null,
                                                   new MyInputValidator(psiDirectory));

      if (name == null) {
        return;
      }

      // The command gives one undo entry named "Create Set", and the write action is needed
      // because PSI is changed.
      CommandProcessor.getInstance().executeCommand(project, new Runnable() {
        @Override
        public void run() {
          ApplicationManager.getApplication().runWriteAction(new Runnable() {
            @Override
            public void run() {
              try {
                psiDirectory.createSubdirectory(AssetCatalogNewSetGroup.folderName(type, name));
              }
              catch (IncorrectOperationException e) {
                OCLog.LOG.warn("Can't create " + name, e);
              }
            }
          });
        }
      }, "Create Set", null);
    }

    @Override
    public void update(AnActionEvent e) {
      updatePresentation(e);
    }

    /**
     * Inner rather than static so it can use the enclosing action's type when building the folder
     * name.
     */
    private class MyInputValidator implements InputValidatorEx {
      @NotNull
      private final PsiDirectory psiDirectory;

      public MyInputValidator(@NotNull PsiDirectory psiDirectory) {
        this.psiDirectory = psiDirectory;
      }

      @Override
      public boolean checkInput(String inputString) {
        return getErrorText(inputString) == null;
      }

      /**
       * OK closes the dialog only when no error text is produced.
       */
      @Override
      public boolean canClose(String inputString) {
        return checkInput(inputString);
      }

      @Override
      @Nullable
      public String getErrorText(String inputString) {
        if (inputString.isEmpty()) {
          return "Set name can't be empty";
        }

        final String name = AssetCatalogNewSetGroup.folderName(type, inputString);
        // The full folder name is checked, so the appended extension counts toward validity.
        if (!PathUtil.isValidFileName(name)) {
          return "Set name is invalid";
        }

        try {
          // Throws when the directory refuses the subdirectory, such as when one with that name
          // already exists; the exception message becomes the shown error.
          psiDirectory.checkCreateSubdirectory(name);
          return null;
        }
        catch (IncorrectOperationException e) {
          return e.getMessage();
        }
      }
    }

  }
}
