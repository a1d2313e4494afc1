// Stand-in for the IDE platform: an action that creates a file from one of several internal templates: the dialog the
// action builds (answered by the host's user), the file NAME.ext made from the chosen template in the view's
// directory, then postProcess.
package com.intellij.ide.actions;

import com.intellij.ide.IdeView;
import com.intellij.ide.fileTemplates.FileTemplateManager;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.Properties;
import java.util.function.Supplier;
import javax.swing.Icon;

public abstract class CreateFileFromTemplateAction extends CreateFromTemplateAction<PsiFile> {
  protected CreateFileFromTemplateAction(Supplier<String> text, Supplier<String> description, Icon icon) {
    super(text, description, icon);
  }

  protected abstract void buildDialog(Project project, PsiDirectory directory, CreateFileFromTemplateDialog.Builder builder);

  protected abstract String getActionName(PsiDirectory directory, String newName, String templateName);

  protected void postProcess(PsiFile createdElement, String templateName, Map<String, String> customProperties) {
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    Project project = e.getProject();
    IdeView view = e.getData(LangDataKeys.IDE_VIEW);
    PsiDirectory directory = view == null ? null : view.getOrChooseDirectory();
    if (project == null || directory == null) return;
    CreateFileFromTemplateDialog.Builder builder = CreateFileFromTemplateDialog.createDialog(project);
    buildDialog(project, directory, builder);
    String[] chosen = builder.show();
    if (chosen == null) return;
    PsiFile[] created = new PsiFile[1];
    // The stub creates the file in a plain write action and never calls getActionName, while the
    // platform runs the creation as an undoable write command named by getActionName.
    ApplicationManager.getApplication().runWriteAction((Runnable)() -> created[0] = createFile(directory, chosen[0], chosen[1]));
    if (created[0] != null) {
      postProcess(created[0], chosen[1], null);
      if (view != null) view.selectElement(created[0]);
    }
  }

  private static PsiFile createFile(PsiDirectory directory, String name, String templateName) {
    try {
      FileTemplateManager manager = FileTemplateManager.getInstance(directory.getProject());
      Properties properties = manager.getDefaultProperties();
      properties.setProperty("NAME", name);
      String text = manager.getInternalTemplate(templateName).getText(properties);
      int dot = templateName.lastIndexOf('.');
      String fileName = dot < 0 ? name : name + templateName.substring(dot);
      VirtualFile file = directory.getVirtualFile().findOrCreateChildData(null, fileName);
      Files.write(file.toNioPath(), text.getBytes(StandardCharsets.UTF_8));
      return PsiManager.getInstance(directory.getProject()).findFile(file);
    }
    catch (IOException e) {
      throw new RuntimeException(e);
    }
  }
}
