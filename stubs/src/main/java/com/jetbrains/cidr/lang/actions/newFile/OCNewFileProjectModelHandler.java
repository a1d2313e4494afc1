// Stand-in for the C-family engine: what a project model does when New File makes files (its dialog, the template
// properties, adding the made files to the model).
package com.jetbrains.cidr.lang.actions.newFile;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;

import java.util.Properties;

public interface OCNewFileProjectModelHandler {
  boolean initFromDataContext(DataContext dataContext);

  boolean initFromFile(PsiFile file);

  String getDefaultClassPrefix();

  boolean canChangeDir();

  DialogWrapper createDialog(OCNewFileActionBase.CreateFileDialogBase peer, PsiDirectory selectedDir, DataContext dataContext);

  void setProperties(DialogWrapper dialog, Properties properties, PsiFile file, Project project);

  void doCreateFiles(Project project, PsiDirectory directory, String[] fileNames, PsiFile[] resultElements, DialogWrapper dialog,
                     PsiFile file);
}
