/*
 * Runs a two-step dialog that creates either a new Xcode project or a new target in an existing
 * project file. The first step writes the chosen template and platform into this wizard's fields,
 * the details step reads that template back, and on finish the details step's commit supplies the
 * property map. For a new project, finishing first asks for a parent folder, and that folder
 * joined with the sanitized product name becomes the productPath property before the dialog
 * closes. runWizard shows the dialog and, after OK, populates the template inside a write action,
 * refreshes the resulting file and, for new projects, opens it later on the UI thread.
 */
package com.jetbrains.cidr.wizard;

import com.intellij.ide.wizard.AbstractWizard;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Consumer;
import com.jetbrains.cidr.xcode.frameworks.ApplePlatform;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.project.XcodeProjectOpenProcessor;
import com.jetbrains.cidr.xcode.templates.XcodeProjectTemplate;
import com.jetbrains.cidr.lang.OCLog;

import java.awt.BorderLayout;
import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NewXcodeProjectWizard extends AbstractWizard<NewXcodeStepAdapter> {
  @NotNull private final Project project;
  private final boolean newProject;

  private XcodeProjectTemplate template;
  private ApplePlatform platform;
  private Map<String, Object> projectProperties;

  public NewXcodeProjectWizard(@Nullable PBXProjectFile file) {
    // The dialog gets no parent project when creating a new project, and the title passed here is
    // replaced by setTitle below.
    super("temp title", file == null ? null : file.getProject());
    newProject = file == null;
    // With no file, the default project is used, and runWizard passes it to populate and to error
    // dialogs.
    project = file != null ? file.getProject() : ProjectManager.getInstance().getDefaultProject();
    setTitle("Create New " + (newProject ? "Project" : "Target"));
    // The override writes the committed pair into the wizard fields, so template is set only once
    // the type step has committed.
    addStep(new NewXcodeProjectTypeStep(newProject, getDisposable()) {
      @Override
      protected void setTemplateAndPlatform(@NotNull Pair<XcodeProjectTemplate, ApplePlatform> templateAndPlatform) {
        template = templateAndPlatform.first;
        platform = templateAndPlatform.second;
      }
    });
    // The details step reads the template through getTemplate on demand, so it sees whatever the
    // type step last committed.
    addStep(new NewXcodeProjectDetailsStep(getDisposable(), file) {
      @Override
      protected XcodeProjectTemplate getTemplate() {
        return template;
      }
    });
    init();
  }

  @Override
  protected JComponent createCenterPanel() {
    final JPanel panel = new JPanel(new BorderLayout());
    panel.add(myContentPanel, BorderLayout.CENTER);
    return panel;
  }

  @Override
  protected void doOKAction() {
    final int currentStep = getCurrentStep();
    final NewXcodeStepAdapter step = mySteps.get(currentStep);

    if (step.canFinish()) {
      // The last step is taken as the details step, and its commit fills projectProperties only
      // when the current step allows finishing.
      final NewXcodeStepAdapter details = mySteps.get(mySteps.size() - 1);
      if (details instanceof NewXcodeProjectDetailsStep) {
        projectProperties = ((NewXcodeProjectDetailsStep) details).commit();
      }

      if (newProject) {
        // "New Project" will create a project directory
        final String defaultProductName = sanitizeProjectName((String)projectProperties.get("productName"));

        // The descriptor allows folders only. A folder is selectable when its product subfolder is
        // missing or holds nothing but Finder metadata, and can be created.
        FileChooserDescriptor descriptor = new FileChooserDescriptor(false, true, false, false, false, false) {
          @Override
          public boolean isFileSelectable(VirtualFile file) {
            if (file.isDirectory()) {
              final File productPath = new File(file.getPath(), defaultProductName);
              String[] flist = productPath.list();
              // File.list returns null when productPath is missing or is not a directory. For
              // example, [".DS_Store"] passes, while [".DS_Store", "a.txt"] is rejected.
              if (flist != null && (flist.length > 1 || (flist.length == 1 && !".DS_Store".equals(flist[0])))) { // ignore Finder metadata
                // The error is queued on the event thread while the folder is rejected at once.
                SwingUtilities.invokeLater(new Runnable() {
                  @Override
                  public void run() {
                    Messages.showErrorDialog(getCurrentStepComponent(),
                      String.format(
                        "Directory '%s' already exists and not empty.\n\nPlease choose another directory.", productPath
                      ),
                      "Product Directory Already Exists"
                    );
                  }
                });
                return false;
              }
              // A plain file already at productPath is rejected, and otherwise ensureCanCreateFile
              // decides.
              if (!productPath.isFile() && FileUtil.ensureCanCreateFile(productPath)) {
                return true;
              }
              SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                  Messages.showErrorDialog(getCurrentStepComponent(),
                    String.format(
                      "Unable to create project directory at '%s'.<br>Please choose another directory.", productPath
                    ),
                    "Unable to Create Product Directory"
                  );
                }
              });
              return false;
            }
            return false;
          }
        };

        final String initDir = NewXcodeProjectSettings.getSettings().getLastUsedFolder();
        // The chooser starts at the last used folder only if it still exists; otherwise null is
        // passed.
        final VirtualFile initDirFile = initDir == null ? null : LocalFileSystem.getInstance().findFileByPath(initDir);
        FileChooser.chooseFile(descriptor, null, initDirFile, new Consumer<VirtualFile>() {
          @Override
          public void consume(VirtualFile file) {
            // The dialog closes only when a folder was chosen, so cancelling the chooser leaves
            // the wizard open.
            if (file != null) {
              NewXcodeProjectSettings.getSettings().setLastUsedFolder(file.getPath());
              // For example, folder /work and product name Demo give productPath /work/Demo.
              projectProperties.put("productPath", new File(file.getPath(), defaultProductName).getPath());
              NewXcodeProjectWizard.super.doOKAction();
            }
          }
        });
      } else {
        super.doOKAction();
      }
    }
  }

  @Override
  protected String getHelpID() {
    return newProject ? "NewXcodeProject" : "NewXcodeTarget";
  }

  @NotNull
  private static String sanitizeProjectName(@NotNull String name) {
    final StringBuilder productName = new StringBuilder(name.length());
    for (int i = 0; i < name.length(); i++) {
      char c = name.charAt(i);
      if (Character.isLetterOrDigit(c) || c == '.' || c == '-') {
        productName.append(c);
      }
      else {
        productName.append("_");
      }
    }
    return productName.toString();
  }


  public void runWizard() {
    show();

    // A cancelled dialog returns here without writing anything.
    if (OK_EXIT_CODE != getExitCode()) {
      return;
    }

    ApplicationManager.getApplication().runWriteAction(new Runnable() {
      @Override
      public void run() {
        String resultFile = null;

        try {
          resultFile = template.populate(projectProperties, project);
        }
        catch (IOException e) {
          OCLog.LOG.warn(e);
          Messages.showErrorDialog(project, e.getMessage(), "Cannot create " + (newProject ? "project" : "target"));
        }


        final VirtualFile fileByPath = resultFile == null
                                       ? null
                                       : LocalFileSystem.getInstance().refreshAndFindFileByPath(resultFile);

        if (fileByPath != null) {
          fileByPath.refresh(false, true);

          if (newProject) {
            // Opening is queued to run after this write action has finished.
            SwingUtilities.invokeLater(new Runnable() {
              @Override
              public void run() {
                XcodeProjectOpenProcessor.getInstance().doOpenProject(fileByPath, null, false);
              }
            });
          }
        }
      }
    });
  }
}
