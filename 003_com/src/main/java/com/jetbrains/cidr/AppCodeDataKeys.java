/*
 * Provides three data keys for the Xcode project file and for groups, plus data rules that compute
 * them from the PSI elements in the current context. The project-file rule maps each selected
 * element to its closest Xcode root project, falling back to the context group's project. It
 * answers only when all non-null results agree. The group rules turn the selected file or element
 * into an Xcode group: first a group whose path is the selected directory, then, for the context
 * variant only, the nearest group reference found while walking up parent folders. Every rule
 * returns null while Xcode metadata has not been created for the project.
 */
package com.jetbrains.cidr;

import com.intellij.ide.impl.dataRules.GetDataRule;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.util.ObjectUtils;
import com.jetbrains.cidr.project.workspace.OCRootsSynchronizer;
import com.jetbrains.cidr.xcode.model.PBXGroup;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.model.PBXReference;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;

import java.util.Arrays;
import java.util.Collection;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AppCodeDataKeys {
    private AppCodeDataKeys() {}

    public static final DataKey<PBXProjectFile> PROJECT_FILE = DataKey.create(AppCodeDataKeys.class.getSimpleName() + ".PROJECT_FILE");
    public static final DataKey<PBXGroup> SELECTED_GROUP = DataKey.create(AppCodeDataKeys.class.getSimpleName() + ".SELECTED_GROUP");
    public static final DataKey<PBXGroup> CONTEXT_GROUP = DataKey.create(AppCodeDataKeys.class.getSimpleName() + ".CONTEXT_GROUP");

    public static class GetProjectFileRule implements GetDataRule {

        @Override
        public Object getData(@NotNull final DataProvider dataProvider) {
            // A null array gives null; an empty array gives no iterations and so also null.
            final PsiElement[] elements = PlatformCoreDataKeys.PSI_ELEMENT_ARRAY.getData(dataProvider);
            if(elements==null) return null;

            final PBXProjectFile file = getProfileFileIfSingle(Arrays.asList(elements), element -> {
                final XcodeMetaData metaData = XcodeMetaData.getInstanceIfCreated(element.getProject());
                if(metaData==null) return null;

                final VirtualFile file1 = AppCodeDataKeys.getFileFrom(element);
                PBXProjectFile file2 = metaData.findClosestRootProject(file1);
                if (file2==null) {
                    // Used when the element's file lies under no root project: the project file
                    // owning the context group is taken instead.
                    PBXGroup group = CONTEXT_GROUP.getData(dataProvider);
                    if(group!=null)
                        file2 = group.getFile();
                }
                return file2;
            });

            return file;
        }

        @Nullable
        public static <T> PBXProjectFile getProfileFileIfSingle(final Iterable<? extends T> scope, final Function<? super T, PBXProjectFile> finder) {
            PBXProjectFile result = null;
            for (final T element : scope) {
                final PBXProjectFile file = finder.apply(element);
                if (result == null) {
                    result = file;
                } else if (file != null && result != file) {
                    return null;
                }
            }
            return result;
        }
    }
    /**
     * A file system item yields its own virtual file; any other element yields its containing
     * file's. The result is null when the element, its containing file or that file's virtual file
     * is absent.
     */
    public static @Nullable VirtualFile getFileFrom(final @Nullable PsiElement element) {
        if (element == null) return null;
        PsiFileSystemItem file = element instanceof PsiFileSystemItem ? (PsiFileSystemItem)element : element.getContainingFile();
        return file == null ? null : file.getVirtualFile();
    }

    private static class GetGroupRule implements GetDataRule {
        /**
         * True limits the result to a group matching the selected directory itself; false also
         * allows the walk up through references.
         */
        private final boolean myOnlySelected;

        GetGroupRule(boolean onlySelected) {
            myOnlySelected = onlySelected;
        }

        @Override
        public Object getData(@NotNull DataProvider dataProvider) {
            // A PSI file in the context takes precedence over a PSI element.
            PsiElement element = ObjectUtils.chooseNotNull(CommonDataKeys.PSI_FILE.getData(dataProvider),
                                                           CommonDataKeys.PSI_ELEMENT.getData(dataProvider));
            if (element == null) return null;

            Module module = PlatformCoreDataKeys.MODULE.getData(dataProvider);
            // Only a module that is present and not a CIDR module stops the rule; a context
            // without a module continues.
            if(module!=null && !OCRootsSynchronizer.getInstance(element.getProject()).isCidrModule(module))
                return null;

            VirtualFile file = getFileFrom(element);
            if (file == null) return null;

            Project project = element.getProject();
            XcodeMetaData metaData = XcodeMetaData.getInstanceIfCreated(project);

            if (metaData == null) return null;

            if (file.isDirectory()) {
                for (PBXProjectFile projectFile : metaData.getAllProjects()) {
                    PBXGroup group = projectFile.findGroupByPath(file.getPath());
                    // The group found by path must also resolve back to this same directory, so a
                    // path match pointing at another file is skipped.
                    if (group != null && Comparing.equal(group.findFile(), file)) {
                        return group;
                    }
                }
            }

            if (myOnlySelected) return null;

            // Walks from the file through each ancestor. For example, with an unreferenced
            // /p/src/a.m, the walk checks /p/src and then /p. The first reference that is a group,
            // or has a parent group, wins.
            for (; file != null; file = file.getParent()) {
                Collection<PBXReference> refs = metaData.findAllReferences(file);

                for (PBXReference ref : refs) {
                    PBXGroup group = ref instanceof PBXGroup ? (PBXGroup)ref : ref.getParent();

                    if (group != null) return group;
                }
            }

            return null;
        }
    }

    /**
     * Backs the selected-group key: only an exact directory-to-group match.
     */
    public static class GetSelectedGroupRule extends GetGroupRule {
        public GetSelectedGroupRule() {
            super(true);
        }
    }

    /**
     * Backs the context-group key: it falls back to the nearest enclosing group.
     */
    public static class GetContextGroupRule extends GetGroupRule {
        public GetContextGroupRule() {
            super(false);
        }
    }
}
