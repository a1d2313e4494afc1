package com.jetbrains.cidr.actions;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.Project;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;

import org.jetbrains.annotations.NotNull;

/**
 * Base for "add" actions. It resolves the project and its project file from the event and silently
 * does nothing if either is missing.
 */
public abstract class OCBaseAddAction extends OCProjectAction {
    public OCBaseAddAction(String name, String description) {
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

        final PBXProjectFile projectFile = getProjectFile(e.getDataContext());
        if (projectFile == null) {
            return;
        }

        // Reached only with both values non-null, matching doPerform's @NotNull parameters.
        doPerform(project, projectFile, dataContext);
    }

    protected abstract void doPerform(@NotNull Project project, @NotNull PBXProjectFile projectFile, DataContext dataContext);

    /**
     * Left empty, so presentation is never changed here.
     */
    protected void update(final AnActionEvent e, @NotNull final PBXProjectFile projectFile) {
    }
}
