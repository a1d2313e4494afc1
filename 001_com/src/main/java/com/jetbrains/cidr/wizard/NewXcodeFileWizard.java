/*
 * Runs a two-step dialog: a type step stores the chosen template and platform in this wizard, and
 * a details step reads that template back through getTemplate. On OK, the values are gathered from
 * the last step and checked with the template, and the dialog closes only if creation is allowed.
 * createFile is called afterwards by the action and relies on the template and values set during
 * OK. It populates the template in a write action and opens the result.
 */
package com.jetbrains.cidr.wizard;

import com.intellij.ide.wizard.AbstractWizard;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.jetbrains.cidr.xcode.frameworks.ApplePlatform;
import com.jetbrains.cidr.xcode.model.PBXGroup;
import com.jetbrains.cidr.xcode.templates.XcodeFileTemplate;

import java.io.IOException;
import java.util.Map;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NewXcodeFileWizard extends AbstractWizard<NewXcodeStepAdapter> {

  private final Project project;
  /**
   * Set by the type step's callback, read by the details step through getTemplate, and used on OK
   * and in createFile.
   */
  private XcodeFileTemplate fileTemplate;
  private ApplePlatform platform;
  /**
   * Collected from the details step on OK; createFile passes them to the template.
   */
  private Map<String, Object> values;

  public NewXcodeFileWizard(@Nullable PBXGroup group, @Nullable VirtualFile file, Project project) {
    super("Create file from Xcode template", project);
    this.project = project;
    addStep(new NewXcodeFileTypeStep(getDisposable()) {
      @Override
      protected void setTemplateAndPlatform(@NotNull Pair<XcodeFileTemplate, ApplePlatform> templateAndPlatform) {
        NewXcodeFileWizard.this.fileTemplate = templateAndPlatform.first;
        NewXcodeFileWizard.this.platform = templateAndPlatform.second;
      }
    });
    addStep(new NewXcodeFileDetailsStep(project, file, group, getDisposable()) {
      @Override
      protected XcodeFileTemplate getTemplate() {
        return fileTemplate;
      }
    });
    // init runs only after both steps are registered.
    init();
  }

  @Override
  protected void doOKAction() {
    int step = getCurrentStep();
    final NewXcodeStepAdapter currentStep = mySteps.get(step);
    // If the current step refuses to finish, nothing else happens and the dialog stays open.
    if (currentStep.canFinish()) {
      // Values always come from the last step, whichever step is current.
      final NewXcodeStepAdapter lastStep = mySteps.get(mySteps.size() - 1);
      if (lastStep instanceof NewXcodeFileDetailsStep) {
        values = ((NewXcodeFileDetailsStep)lastStep).commit();
      }

      // If the template reports that the files cannot be created, a warning is shown and focus
      // moves to the current step's preferred field. The dialog stays open; only otherwise does
      // the base OK action close it.
      if (!canCreateFiles()) {
        Messages.showWarningDialog("File already exists. Please specify another file name.", "Cannot create file");
        final JComponent component = currentStep.getPreferredFocusedComponent();
        if (component != null) {
          component.requestFocus();
        }
      }
      else {
        super.doOKAction();
      }
    }
  }

  private boolean canCreateFiles() {
    return fileTemplate.checkCreateFiles(values, project);
  }

  @Override
  protected String getHelpID() {
    return "NewXcodeFile";
  }

  public void createFile() throws IOException {
    // Population and the file lookup run inside a write action; an IOException thrown inside
    // propagates out of createFile to the action.
    ApplicationManager.getApplication().runWriteAction(new ThrowableComputable<Object, IOException>(){
      public Object compute() throws IOException {
        // populate returns the path of the created file, or null, in which case nothing is opened.
        String path = NewXcodeFileWizard.this.fileTemplate.populate(NewXcodeFileWizard.this.values, NewXcodeFileWizard.this.project);
        if (path != null) {
          // Refreshing by path makes the new file visible to the virtual file system. A recursive
          // refresh follows, then the file is opened in the editor with focus.
          final VirtualFile virtualFile = LocalFileSystem.getInstance().refreshAndFindFileByPath(path);
          if (virtualFile != null) {
            virtualFile.refresh(true, true);
            final PsiFile psiFile = PsiManager.getInstance(NewXcodeFileWizard.this.project).findFile(virtualFile);
            if (psiFile != null) {
              psiFile.navigate(true);
            }
          }
        }
        return null;
      }
    });
  }
}
