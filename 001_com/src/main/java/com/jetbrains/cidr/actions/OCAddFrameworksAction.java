/*
 * Gathers framework and library files from every base SDK used by the project's targets and from
 * each build configuration's developer frameworks, shows them in a chooser, and adds the chosen
 * ones to the targets ticked there. Candidates are collected by processors that share one list and
 * one set of seen paths, so a file found by several sources appears once, labelled by the first
 * source that met it. The chooser closes either with list selections (exit code 0) or with files
 * browsed from disk (EXIT_BY_BROWSE). Each file is added inside its own write action and then
 * registered with the symbol tables cache, and browsed files also get a framework search path.
 */
package com.jetbrains.cidr.actions;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.xcode.frameworks.AppleSdk;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.model.PBXTarget;
import com.jetbrains.cidr.xcode.model.XCBuildConfiguration;
import com.jetbrains.objc.AppCodeFileSymbolTablesCacheUtil;
import com.jetbrains.objc.quickfixes.OCRegisterHeaderPathFix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class OCAddFrameworksAction extends OCBaseAddAction {
    public OCAddFrameworksAction() {
        super("Frameworks and Libraries...", "Add Frameworks and Libraries to Xcode project");
    }

    @Override
    protected void doPerform(@NotNull final Project project, @NotNull final PBXProjectFile projectFile, final DataContext dataContext) {
        final List<XCBuildConfiguration> confs = new ArrayList<XCBuildConfiguration>();
        // The linked set drops SDKs shared by several configurations while keeping first-seen
        // order; addIfNotNull skips configurations without a base SDK.
        final LinkedHashSet<AppleSdk> sdks = ContainerUtil.newLinkedHashSet();

        // Every configuration is also kept in confs for the developer-frameworks pass below.
        for (PBXTarget target : projectFile.getTargets(null)) {
            for (XCBuildConfiguration conf : target.getBuildConfigurations()) {
                confs.add(conf);
                ContainerUtil.addIfNotNull(sdks, conf.getBaseSdk());
            }
        }

        final List<AppleSdk> sortedSdks = ContainerUtil.newArrayList(sdks);
        // Uses AppleSdk's natural order, which decides which SDK label a file gets when several
        // SDKs contain the same path.
        Collections.sort(sortedSdks);

        final List<OCFrameworkChooserObject> frameworks = new ArrayList<OCFrameworkChooserObject>();
        final Set<String> usedFiles = ContainerUtil.newHashSet();

        for (AppleSdk sdk : sortedSdks) {
            // One processor per SDK so its display name becomes the parent label; frameworks are
            // met before libraries, so a path found by both is labelled from the framework pass.
            final Processor<VirtualFile> processor = createFrameworkProcessor(projectFile, frameworks, usedFiles, sdk.getDisplayName());
            sdk.processFrameworkFiles(processor);
            sdk.processLibraryFiles(processor);
        }

        // Runs once per configuration; usedFiles keeps developer frameworks repeated across
        // configurations, or already found in an SDK, from being listed twice.
        for (XCBuildConfiguration conf : confs) {
            final Processor<VirtualFile> processor =
                    createFrameworkProcessor(projectFile, frameworks, usedFiles, "Developer Frameworks");
            AppleSdk.processDeveloperFrameworkFiles(conf, processor);
        }

        final OCFrameworksChooser chooser =
                new OCFrameworksChooser(frameworks.toArray(new OCFrameworkChooserObject[frameworks.size()]), project);
        chooser.setTitle("Select Frameworks and Libraries");
        chooser.show();

        final List<PBXTarget> targetsList = chooser.getSelectedTargets();
        // With no ticked targets there is nothing to add to, whichever button closed the dialog.
        if (targetsList.isEmpty()) {
            return;
        }

        final PBXTarget[] targets = targetsList.toArray(new PBXTarget[targetsList.size()]);

        // Any other exit code, such as cancel, adds nothing.
        if (chooser.getExitCode() == OCFrameworksChooser.EXIT_BY_BROWSE) {
            for (final VirtualFile file : chooser.getBrowsedFiles()) {
                ApplicationManager.getApplication().runWriteAction(new Runnable() {
                    @Override
                    public void run() {
                        // Browsed files are added by file reference, while list entries below are
                        // added by name only.
                        projectFile.getManipulator().addFrameworkOrLibrary(file, file.getName(), targets);
                        OCRegisterHeaderPathFix.registerSearchPath(project, "FRAMEWORK_SEARCH_PATHS", file);
                    }
                });
                // The cache update runs outside the write action, once per file.
                AppCodeFileSymbolTablesCacheUtil.addFramework(project, file);
            }
        }
        else if (chooser.getExitCode() == 0) {
            final List<OCFrameworkChooserObject> objects = chooser.getSelectedElements();
            if (objects == null) {
                return;
            }

            for (final OCFrameworkChooserObject object : objects) {
                ApplicationManager.getApplication().runWriteAction(new Runnable() {
                    @Override
                    public void run() {
                        projectFile.getManipulator().addFrameworkOrLibrary(object.getFile().getName(), targets);
                    }
                });
                AppCodeFileSymbolTablesCacheUtil.addFramework(project, object.getFile());
            }
        }
    }

    // Adds each file only once, keyed by its path.
    private static Processor<VirtualFile> createFrameworkProcessor(@NotNull final PBXProjectFile projectFile,
                                                                   @NotNull final List<OCFrameworkChooserObject> frameworks,
                                                                   @NotNull final Set<String> usedFiles,
                                                                   @NotNull final String parent) {
        return new Processor<VirtualFile>() {
            @Override
            public boolean process(@NotNull final VirtualFile file) {
                // Set.add returns false for a path already seen, so the first processor to meet a
                // file decides its parent label.
                if (usedFiles.add(file.getPath())) {
                    frameworks.add(new OCFrameworkChooserObject(projectFile, file, parent));
                }
                // Returning true keeps the SDK walk going over every file.
                return true;
            }
        };
    }
}
