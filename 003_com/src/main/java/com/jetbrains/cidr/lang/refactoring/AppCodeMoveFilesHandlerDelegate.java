/*
 * Adapts the shared move-files refactoring to Xcode project models, where the items being moved or
 * the destination may be group elements from the project tree rather than plain directories. Group
 * elements are swapped for the directories their groups point at before the base class checks or
 * adjusts a move. Moves are refused between Swift packages, in projects that are not Xcode
 * projects, and when neither the sources nor the target lie in a project module. The remaining
 * overrides connect PBX references, groups and project files to the base class: removing and
 * deep-copying references, resolving paths, adding files, and asking the user for targets when
 * references cross project files.
 */
package com.jetbrains.cidr.lang.refactoring;

import com.intellij.ide.projectView.ProjectView;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.AppCodeBundle;
import com.jetbrains.cidr.actions.ChooseGroupAndTargetsDialog;
import com.jetbrains.cidr.actions.OCAddFilesToProjectAction;
import com.jetbrains.cidr.actions.OCChangeTargetAction;
import com.jetbrains.cidr.lang.refactoring.move.OCCopyMoveProcessor;
import com.jetbrains.cidr.lang.refactoring.move.handlers.OCMoveFilesHandlerDelegate;
import com.jetbrains.cidr.project.workspace.OCRootsSynchronizer;
import com.jetbrains.cidr.xcode.model.PBXGroup;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.model.PBXProjectFileManipulator;
import com.jetbrains.cidr.xcode.model.PBXReference;
import com.jetbrains.cidr.xcode.model.PBXTarget;
import com.jetbrains.cidr.xcode.model.PbxGroupPsiElement;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;
import com.jetbrains.swift.swiftpm.SwiftPackageManagerWorkspace;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AppCodeMoveFilesHandlerDelegate extends OCMoveFilesHandlerDelegate<PBXProjectFileManipulator, PBXReference, PBXGroup, PBXProjectFile, PBXProjectFileManipulator.ReferenceTargetProvider, PBXProjectFileManipulator.ReferencePathProvider> {

    /**
     * Returns the directory element behind a group element; any other element, including null, is
     * returned unchanged.
     */
    private static PsiElement groupToDirectory(@Nullable PsiElement dstContainer) {
        if (dstContainer instanceof PbxGroupPsiElement) {
            return ((PbxGroupPsiElement) dstContainer).getGroup().getDirectoryPsiElement();
        }
        return dstContainer;
    }

    @Override
    public PsiElement @Nullable [] adjustForMove(Project project, PsiElement[] sourceElements, PsiElement targetElement) {
        // Copy-on-write: the caller's array is never modified, and a copy is made only at the
        // first element that maps to something else. For [file, group, file], the copy is made at
        // index 1 and only that slot is replaced. If nothing changes, the original array goes to
        // the base class.
        int len = sourceElements.length;
        PsiElement[] adjustedElements = sourceElements;
        boolean copy = false;
        for (int i = 0; i < len; i++) {
            final PsiElement sourceElement = sourceElements[i];
            final PsiElement adjustedElement = groupToDirectory(sourceElement);
            if (adjustedElement != sourceElement) {
                if (!copy) {
                    // At this point adjustedElements still refers to sourceElements, so the copy
                    // has the full input length.
                    adjustedElements = new PsiElement[adjustedElements.length];
                    System.arraycopy(sourceElements, 0, adjustedElements, 0, adjustedElements.length);
                    copy = true;
                }
                adjustedElements[i] = adjustedElement;
            }
        }
        return super.adjustForMove(project, adjustedElements, targetElement);
    }

    @Override
    public boolean canMove(PsiElement[] elements, @Nullable PsiElement targetContainer, @Nullable PsiReference reference) {
        // An empty selection skips every Xcode-specific check and goes straight to the base class
        // with the unchanged arguments.
        if (elements.length > 0) {
            Project project = elements[0].getProject();
            // The Swift package check runs before the Xcode check, so it also applies to projects
            // that are not Xcode projects.
            if (isMoveBetweenSwiftPackages(elements, targetContainer, project)) {
                return false;
            }
            if (XcodeMetaData.isXcodeProject(project)) {
                if (isFromAnotherModule(elements, targetContainer, project)) return false;
                final PsiElement[] adjustedElements = adjustForMove(project, elements, targetContainer);
                // When adjustment yields null, control falls through to the base check with the
                // original, unadjusted elements and target.
                if (adjustedElements != null) {
                    return super.canMove(adjustedElements, groupToDirectory(targetContainer), reference);
                }
            } else {
                return false;
            }
        }
        return super.canMove(elements, targetContainer, reference);
    }

    /**
     * True only when the target and every element are all outside a CIDR module. A single source
     * element inside a module is enough to return false and allow the move.
     */
    private static boolean isFromAnotherModule(PsiElement[] elements, @Nullable PsiElement targetContainer, @NotNull Project project) {
        final var rootsSync = OCRootsSynchronizer.getInstance(project);
        final boolean isTargetFromProject = rootsSync.isFromCidrModule(PsiUtilCore.getVirtualFile(targetContainer));
        final boolean isSourceFromProject = ContainerUtil.exists(Arrays.asList(elements), e -> rootsSync.isFromCidrModule((PsiUtilCore.getVirtualFile(e))));
        return !isTargetFromProject && !isSourceFromProject;
    }

    /**
     * True when the target is null or inside a Swift package and every element is inside a Swift
     * package as well.
     */
    private static boolean isMoveBetweenSwiftPackages(PsiElement[] elements, @Nullable PsiElement targetContainer, @NotNull Project project) {
        final SwiftPackageManagerWorkspace instance = SwiftPackageManagerWorkspace.getInstance(project);
        final var targetContainerFile = PsiUtilCore.getVirtualFile(targetContainer);
        return (targetContainer == null || instance.isFileFromSwiftPackage(targetContainerFile))
                && ContainerUtil.all(Arrays.asList(elements), r -> instance.isFileFromSwiftPackage(PsiUtilCore.getVirtualFile(r)));
    }

    @Override
    protected void removeReference(@NotNull PBXProjectFileManipulator manipulator, @NotNull PBXReference sourceRef) {
        manipulator.removeReference(sourceRef);
    }

    @Override
    protected @NotNull List<PBXProjectFileManipulator.CopyResult> moveReference(@NotNull PBXProjectFileManipulator manipulator,
                                                                                @NotNull PBXReference sourceRef,
                                                                                @NotNull PBXProjectFileManipulator.ReferencePathProvider pathProvider,
                                                                                @NotNull PBXGroup targetGroup,
                                                                                @NotNull PBXProjectFileManipulator.ReferenceTargetProvider targetProvider) {
        // Wraps the one reference with its path and target providers so the manipulator's batch
        // deep copy can place it under the target group.
        PBXProjectFileManipulator.CopyInfo copyInfo = new PBXProjectFileManipulator.CopyInfo(sourceRef, pathProvider, targetProvider);
        List<PBXProjectFileManipulator.CopyResult> result = manipulator.deepCopyReferences(Collections.singletonList(copyInfo), targetGroup, true);
        return result;
    }

    @Override
    protected @Nullable PBXProjectFileManipulator.ReferenceTargetProvider getTargetProvider(@NotNull List<PBXReference> sourceRefs, @NotNull PBXGroup targetGroup) {
        // references from another project file need their targets chosen by the user
        for (PBXReference ref : sourceRefs) {
            // The first reference from a different project file triggers a single dialog covering
            // all references. If the dialog is cancelled, the result is null rather than a
            // provider.
            if (ref.getFile() != targetGroup.getFile()) {
                final PBXTarget[] targets = askForTargets(sourceRefs, targetGroup);
                return targets == null ? null : PBXProjectFileManipulator.ReferenceTargetProvider.forTargets(targets);
            }
        }
        // Every reference belongs to the destination's project file, so the identity target
        // provider is used.
        return PBXProjectFileManipulator.ReferenceTargetProvider.id();
    }

    private static PBXTarget @Nullable [] askForTargets(@NotNull List<PBXReference> srcRefs, @NotNull PBXGroup dstGroup) {
        final PBXProjectFile dstFile = dstGroup.getFile();
        final List<String> cmnTargets = new ArrayList<>();
        final List<String> ambTargets = new ArrayList<>();
        // Fills both lists from the source references. Their union is preselected in the dialog,
        // which is shown for the destination project file.
        OCChangeTargetAction.collectTargets(srcRefs, cmnTargets, ambTargets);
        final Set<String> initialTargets = new HashSet<>(cmnTargets);
        initialTargets.addAll(ambTargets);
        final ChooseGroupAndTargetsDialog.ChooseGroupResult groupResult = OCChangeTargetAction.askForTargets(dstFile, AppCodeBundle.message("select.targets"), initialTargets, Collections.emptySet(), true);
        return groupResult == null ? null : groupResult.getChosenTargets();
    }

    @Override
    protected void addFiles(Project project, PBXProjectFile dstProjectFile, List<VirtualFile> virtualFiles, PBXGroup targetGroup, PsiDirectory targetDirectory) {
        OCAddFilesToProjectAction.addFiles(virtualFiles, dstProjectFile, targetDirectory, targetGroup, project);
    }

    @Override
    protected void removePaths(Set<String> dstPaths, PBXProjectFile dstFile) {
        dstFile.getManipulator().remove(dstPaths);
    }

    @Override
    protected boolean isValid(PBXReference sourceRef) {
        // Only physical references count as valid.
        return sourceRef.isPhysical();
    }

    @Override
    protected String getPath(PBXReference sourceRef) {
        return sourceRef.resolvePath();
    }

    @Override
    protected PsiFileSystemItem findPsiFileItemToMove(PBXReference sourceRef) {
        // A reference that resolves to a group element yields the group's directory, so the
        // directory itself is the item moved.
        return (PsiFileSystemItem) groupToDirectory(sourceRef.findPsiElement());
    }

    @Override
    protected PBXProjectFileManipulator.ReferencePathProvider getReferencePathProviderForCopying(String commonDstPath, String currentDstPath) {
        // The arguments are passed in the opposite order from this method's parameters: current
        // destination path first, then the common one.
        return PBXProjectFileManipulator.ReferencePathProvider.forCopying(currentDstPath, commonDstPath);
    }

    @Override
    protected PBXProjectFileManipulator.ReferencePathProvider getIdPathProvider() {
        return PBXProjectFileManipulator.ReferencePathProvider.id();
    }

    protected boolean isFilesView(Project project) {
        // True only while the project view's current view id is exactly the files view id.
        return "Cidr.FilesView".equals(ProjectView.getInstance(project).getCurrentViewId());
    }

    protected boolean skipElement(PsiElement element) {
        // Group elements whose groups are virtual are skipped.
        return (element instanceof PbxGroupPsiElement && ((PbxGroupPsiElement) element).getGroup().isVirtual());
    }

    protected OCCopyMoveProcessor.Helper<PBXProjectFileManipulator, PBXReference, PBXGroup, PBXProjectFile> getHelper() {
        // A new helper instance is created on every call.
        return new AppCodeCopyMoveHelper();
    }
}
