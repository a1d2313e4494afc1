/*
 * Opens an Interface Builder file in the tool that suits the installed Xcode and reports whether
 * that succeeded. With Xcode 3 it first offers the file to an IBEditorAcceptor extension, then
 * launches the Interface Builder app bundled in the Xcode install. Later versions hand the file to
 * Xcode with its project opened.
 */
package com.jetbrains.cidr.interfaceBuilder;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.xcode.Xcode;
import com.jetbrains.cidr.xcode.XcodeEx;
import com.jetbrains.cidr.lang.OCLog;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IBUtils {
    public static boolean openFileInIB(@NotNull final Project project, @Nullable VirtualFile iibFile) {
        if(iibFile == null) {
            return false;
        } else if(Xcode.getInstance().getVersion().is(3)) {
            if(IBEditorAcceptor.acceptOpenFileInEditor(project, iibFile)) {
              return true;
            } else {
                // Resolved inside the Xcode install rather than at the system root.
                File IBAppDir = Xcode.getInstance().getSubFile("/Applications/Interface Builder.app");
                if(!IBAppDir.exists()) {
                    OCLog.LOG.warn("Couldn't open IB app. file " + IBAppDir.getAbsolutePath() + " doesn't exist");
                    return false;
                } else {
                    try {
                        GeneralCommandLine cmdln = new GeneralCommandLine();
                        cmdln.setExePath("/usr/bin/open");
                        cmdln.addParameters(new String[]{"-a", IBAppDir.getAbsolutePath(), iibFile.getPath()});
                        cmdln.createProcess();
                        return true;
                    } catch (ExecutionException e) {
                        OCLog.LOG.warn(e);
                        return false;
                    }
                }
            }
        } else {
            // Xcode versions other than 3 open the file in Xcode itself, with the owning project
            // opened.
            return XcodeEx.getInstance().openFileInXcodeWithProjectOpened(project, iibFile);
        }
    }
}
