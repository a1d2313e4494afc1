/*
 * Base for the actions that add things to an Xcode project: actionPerformed resolves the IDE
 * project and the Xcode project file from the event's data context and hands both to the
 * subclass's doPerform, doing nothing if either is missing. The string constructor wraps fixed
 * text in suppliers for the parent action, and getSelectedGroupAndDirectory gives subclasses the
 * place where new files should go.
 */
package com.jetbrains.cidr.actions;

import com.intellij.ide.IdeView;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiDirectory;
import com.jetbrains.cidr.AppCodeDataKeys;
import com.jetbrains.cidr.xcode.model.PBXGroup;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class OCBaseAddAction extends OCProjectAction {
    public OCBaseAddAction(String name, String description) {
        // The lambdas capture the fixed strings; the third argument is passed as null in both
        // constructors.
        super(() -> name, () -> description, null);
    }

    public OCBaseAddAction(java.util.function.Supplier<String> name, java.util.function.Supplier<String> description) {
        super(name, description, null);
    }

    @Override
    public void actionPerformed(final AnActionEvent e) {
        final DataContext dataContext = e.getDataContext();
        final Project project = CommonDataKeys.PROJECT.getData(dataContext);
        if (project == null) {
            return;
        }

        // getProjectFile comes from the parent action and may return null, for example when the
        // context has no Xcode project.
        final PBXProjectFile projectFile = getProjectFile(e.getDataContext());
        if (projectFile == null) {
            return;
        }

        doPerform(project, projectFile, dataContext);
    }

    protected abstract void doPerform(@NotNull Project project, @NotNull PBXProjectFile projectFile, DataContext dataContext);

    /**
     * The group of the selection in this project (the context group) and the view's directory, where files are added;
     * null without either.
     */
    @Nullable
    protected static Pair<PBXGroup, PsiDirectory> getSelectedGroupAndDirectory(@NotNull PBXProjectFile projectFile, DataContext dataContext) {
        final PBXGroup group = AppCodeDataKeys.CONTEXT_GROUP.getData(dataContext);
        final IdeView view = LangDataKeys.IDE_VIEW.getData(dataContext);
        final PsiDirectory[] dirs = view != null ? view.getDirectories() : new PsiDirectory[0];
        // The group must belong to this very project file object (identity, not equals), so a
        // group from another project yields null; only the view's first directory is used.
        if (group == null || group.getFile() != projectFile || dirs.length == 0) return null;
        return Pair.create(group, dirs[0]);
    }

    /**
     * Empty hook; subclasses override it to adjust presentation for a given project file.
     */
    protected void update(final AnActionEvent e, @NotNull final PBXProjectFile projectFile) {
    }
}
