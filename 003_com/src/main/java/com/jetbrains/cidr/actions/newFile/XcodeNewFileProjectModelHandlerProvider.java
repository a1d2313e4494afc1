/*
 * Exposes the Xcode new-file handler only in Xcode projects. It reports availability when the
 * context holds a project file, the Swift package flag, or a PSI file. createHandler returns a new
 * handler on each call, so the project file state of one invocation is never shared with another.
 */
package com.jetbrains.cidr.actions.newFile;

import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.Project;
import com.jetbrains.cidr.AppCodeDataKeys;
import com.jetbrains.cidr.lang.actions.newFile.OCNewFileProjectModelHandler;
import com.jetbrains.cidr.lang.actions.newFile.OCNewFileProjectModelHandlerProvider;
import com.jetbrains.cidr.swiftpm.ui.SwiftPackageDataKeys;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;

import org.jetbrains.annotations.NotNull;

public class XcodeNewFileProjectModelHandlerProvider extends OCNewFileProjectModelHandlerProvider {
    @Override
    public @NotNull OCNewFileProjectModelHandler createHandler() {
        return new XcodeNewFileProjectModelHandler();
    }

    @Override
    public boolean isAvailable(@NotNull DataContext dataContext) {
        // These are the three sources initFromDataContext tries, but a PSI file alone passes here
        // even if it lies outside any Xcode project, in which case initialization can still fail.
        return AppCodeDataKeys.PROJECT_FILE.getData(dataContext) != null
               || Boolean.TRUE.equals(SwiftPackageDataKeys.IS_IN_SWIFT_PACKAGE.getData(dataContext))
               || CommonDataKeys.PSI_FILE.getData(dataContext) != null;
    }

    @Override
    protected boolean isApplicable(@NotNull Project project) {
        return XcodeMetaData.isXcodeProject(project);
    }
}
