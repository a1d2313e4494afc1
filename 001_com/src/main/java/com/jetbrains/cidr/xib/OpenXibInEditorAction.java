/*
 * An editor action, usable during indexing as DumbAware, shown only for files whose PSI is a
 * XibFile; it opens that file in the IDE's own editor.
 */
package com.jetbrains.cidr.xib;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import org.jetbrains.annotations.Nullable;

public class OpenXibInEditorAction extends AnAction implements DumbAware {
    @Override
    public void update(AnActionEvent e) {
        // Visibility and enabled state follow the same lookup, so for any other file the action is
        // hidden rather than greyed out.
        final XibFile xibFile = findXibFile(e);
        e.getPresentation().setEnabled(xibFile != null);
        e.getPresentation().setVisible(xibFile != null);
    }

    @Nullable
    private static XibFile findXibFile(AnActionEvent e) {
        Project project = getEventProject(e);
        if (project == null) return null;

        VirtualFile vf = e.getData(CommonDataKeys.VIRTUAL_FILE);
        PsiFile file = vf == null ? null : PsiManager.getInstance(project).findFile(vf);
        if (file == null) return null;

        return file instanceof XibFile ? (XibFile) file : null;
    }

    @Override
    public void actionPerformed(AnActionEvent e) {
        XibFile xibFile = findXibFile(e);
        if (xibFile != null) {
            // navigateInEditor bypasses XibFile.navigate, so IBUtils is never consulted on this
            // path.
            xibFile.navigateInEditor();
        }
    }
}
