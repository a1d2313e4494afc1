/*
 * Chooses icons for directories in Xcode-based projects. A folder that is the base directory of
 * any Xcode project gets the project icon. Otherwise an excluded folder gets the exclusion icon,
 * and failing that the directory's file-type icon is used. Non-directories, and projects whose
 * Xcode metadata is not yet created, get null, which leaves the icon to other providers.
 */
package com.jetbrains.cidr;

import com.intellij.icons.AllIcons;
import com.intellij.ide.IconProvider;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.UnknownFileType;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.util.Iconable;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.file.SourceRootIconProvider;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AppCodeDirectoryIconProvider extends IconProvider implements DumbAware {

    @Override
    public @Nullable Icon getIcon(@NotNull PsiElement element, @Iconable.IconFlags int flags) {
        if (!(element instanceof PsiDirectory)) return null;

        final XcodeMetaData metaData = XcodeMetaData.getInstanceIfCreated(element.getProject());
        if(metaData == null) return null;

        final VirtualFile dir = ((PsiDirectory)element).getVirtualFile();
        for(PBXProjectFile each : metaData.getAllProjects()) {
            // The first project whose base directory equals this one decides; later projects are
            // not checked.
            if(each.getBaseDir().equals(dir)) {
                return AllIcons.Nodes.IdeaProject;
            }
        }

        final Icon excludeIcon = SourceRootIconProvider.getIconIfExcluded(element.getProject(), dir);
        if(excludeIcon!=null) return excludeIcon;

        final FileType type = dir.getFileType();
        // The unknown file type is treated as having no icon, so such directories fall through to
        // null.
        Icon icon = type == UnknownFileType.INSTANCE ? null : type.getIcon();
        if(icon!=null) return icon;

        return null;
    }

}
