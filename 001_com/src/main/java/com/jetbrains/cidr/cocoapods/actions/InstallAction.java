/*
 * Runs pod install for a Podfile and then switches the project to the resulting Xcode workspace.
 * performInstall reads the Podfile directory and the declared workspace path up front, then passes
 * the command to performPodCommand with a handler. On success, the handler does nothing if a
 * workspace is already open. Otherwise it finds the workspace from the declared path, or else next
 * to the first .xcodeproj in the Podfile directory, and reopens the project with it later on the
 * event dispatch thread.
 */
package com.jetbrains.cidr.cocoapods.actions;

import com.intellij.internal.statistic.UsageTrigger;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.SystemProperties;
import com.jetbrains.cidr.fileTypes.XcodeProjFileType;
import com.jetbrains.cidr.fileTypes.XcodeWorkspaceFileType;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

public class InstallAction extends CocoaPodConsoleAction {
  @NotNull private static final String installLabel = "Install";

  public InstallAction() {
    // The label supplier returns the same constant that performInstall passes to
    // performPodCommand.
    super(() -> installLabel);
  }

  @Override
  protected void actionPerformed(@NotNull Project project, @NotNull AnActionEvent e) {
    performInstall(getPodFile(project), null);
  }

  public static void performInstall(@NotNull PsiFile podFile, @Nullable final Runnable cancelCallback) {
    UsageTrigger.trigger("appcode.cocoapods.install");

    // Both values are computed before the command runs. The success handler therefore uses the
    // Podfile location and the declared workspace as they were when install started.
    final VirtualFile podDir = getParentDir(podFile);
    final File workspaceFile = readWorkspaceFile(podFile);

    performPodCommand(installLabel, podFile, "install", new ActionHandler() {
      @Override
      public void onSuccess(@NotNull final Project project) {
        final XcodeMetaData metaData = XcodeMetaData.getInstance(project);
        VirtualFile projectOrWorkspaceFile = metaData.getProjectOrWorkspaceFile();

        if (projectOrWorkspaceFile != null && XcodeWorkspaceFileType.INSTANCE.equals(projectOrWorkspaceFile.getFileType())) {
          // Workspace was already opened before install.
          return;
        }

        final VirtualFile workspace = findWorkspace(podDir, workspaceFile);
        if (workspace != null) {
          // Reopening is deferred with invokeLater. The disposed check inside covers a project
          // that closes before the runnable executes.
          ApplicationManager.getApplication().invokeLater(new Runnable() {
            @Override
            public void run() {
              if (!project.isDisposed()) {
                XcodeMetaData.getInstance(project).reopenWithProjectOrWorkspaceFile(workspace);
              }
            }
          });
        }
        else {
          // Reached when the declared path resolves to nothing, or when no workspace sits beside
          // the first .xcodeproj.
          notifyUser(project, String.format("Can't find workspace at %s", podDir.getPath()), NotificationType.ERROR);
        }
      }

      @Override
      public void onFinished() {
        // The cancel callback is optional; when it is null, nothing runs.
        if (cancelCallback != null) cancelCallback.run();
      }
    });
  }

  @Nullable
  private static VirtualFile findWorkspace(@NotNull final VirtualFile podDir, @Nullable File workspaceFile) {
    if (workspaceFile != null) {
      String path = workspaceFile.getPath();
      // Only a leading ~ followed by the separator is expanded, e.g. ~/Apps/My.xcworkspace becomes
      // <home>/Apps/My.xcworkspace. Other forms are left as they are.
      if (path.startsWith("~" + File.separator)) {
        path = SystemProperties.getUserHome() + path.substring(1);
      }
      // A relative path resolves against the Podfile directory, e.g. App.xcworkspace becomes
      // <podDir>/App.xcworkspace. The lookup refreshes the file system, so a workspace that
      // install just wrote can be found.
      File ioFile = FileUtil.isAbsolute(path) ? new File(path) : new File(podDir.getPath(), path);
      return VfsUtil.findFileByIoFile(ioFile, true);
    }

    // The directory is refreshed so that files written by pod install show up before the children
    // are listed.
    LocalFileSystem.getInstance().refreshFiles(Collections.singletonList(podDir));
    for (VirtualFile child : podDir.getChildren()) {
      if (XcodeProjFileType.INSTANCE.equals(child.getFileType())) {
        final String fileName = FileUtil.getNameWithoutExtension(child.getName());
        // Only the first .xcodeproj child is used. For App.xcodeproj this looks for
        // App.xcworkspace in the same directory and returns null if it is absent, without trying
        // other projects.
        return podDir.findChild(fileName + '.' + XcodeWorkspaceFileType.INSTANCE.getDefaultExtension());
      }
    }

    return null;
  }

  @Nullable
  private static File readWorkspaceFile(final PsiFile podFile) {
    // Looks up the argument of the first 'workspace' call in the Podfile.
    //noinspection ConstantConditions
    String path = ApplicationManager.getApplication().runReadAction(new Computable<String>() {
      @Override
      public String compute() {
        // An invalidated PSI file yields no path, so findWorkspace falls back to searching the
        // directory.
        if (!podFile.isValid()) return null;

        for (RCall command : PsiTreeUtil.findChildrenOfType(podFile, RCall.class)) {
          String method = command.getCommand();
          if ("workspace".equals(method)) {
            List args = command.getArguments();
            // If the first workspace call has no arguments, the result is null, even when a later
            // workspace call has one.
            if (args.size() > 0) {
              //noinspection ConstantConditions
              return RubyPsiUtil.getInstance().getElementText((PsiElement)args.get(0));
            }
            else return null;
          }
        }
        return null;
      }
    });

    if (path == null) return null;

    File file = new File(path);
    // The extension is appended when it is missing, e.g. MyApp becomes MyApp.xcworkspace and
    // ../ws/MyApp becomes ../ws/MyApp.xcworkspace. A bare name has a null parent, which the File
    // constructor accepts.
    if (!FileUtilRt.extensionEquals(file.getName(), "xcworkspace")) {
      file = new File(file.getParent(), file.getName() + ".xcworkspace");
    }
    return file;
  }
}
