/*
 * Computes tree text and icons for Xcode model objects: references, project files and workspace
 * items. getVirtualFile maps each kind of object to its file on disk. getPresentation uses that
 * file, or its absence, to choose the text colour and icon, and routes most icons through the
 * platform's patchIcon together with that file.
 */
package com.jetbrains.cidr.projectView;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.impl.nodes.AbstractPsiBasedNode;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.JBColor;
import com.intellij.ui.mac.foundation.Foundation;
import com.intellij.util.IconUtil;
import com.jetbrains.cidr.xcode.frameworks.AppleFileType;
import com.jetbrains.cidr.xcode.model.PBXCompositeGroup;
import com.jetbrains.cidr.xcode.model.PBXGroup;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.model.PBXReference;
import com.jetbrains.cidr.xcode.model.XCWorkspaceGroupItem;
import com.jetbrains.cidr.xcode.model.XCWorkspaceItem;
import com.jetbrains.cidr.xcode.model.XcodeIconUtil;

import icons.CidrProjectModelIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class XcodeProjectItemPresenter {

  @Nullable
  public static VirtualFile getVirtualFile(@NotNull Object object) {
    // Composite groups resolve to their first variant file. Any object that is neither a reference
    // nor a project file is cast to XCWorkspaceItem, so another type throws ClassCastException.
    if (object instanceof PBXReference) {
      if (object instanceof PBXCompositeGroup) {
        return ((PBXCompositeGroup)object).resolveFirstVariantFile();
      } else {
        return ((PBXReference)object).findFile();
      }
    } else if (object instanceof PBXProjectFile) {
      return ((PBXProjectFile)object).getXcodeProjFile();
    } else {
      return ((XCWorkspaceItem)object).findVirtualFile();
    }
  }

  public static void getPresentation(@NotNull Project project,
                                     @NotNull final PresentationData presentation,
                                     @NotNull final Object object) {
    VirtualFile file = getVirtualFile(object);
    // An invalid file is treated as missing, so the item is drawn in red and gets an icon chosen
    // from its name.
    if (file != null && !file.isValid()) {
      file = null;
    }

    // Name and file type come from NameAndType rather than from the file, so the text is set even
    // when no file exists.
    NameAndType nt = NameAndType.getNameAndType(object);
    final String name = nt.getName();

    final AppleFileType fileType = nt.getFileType();

    presentation.setPresentableText(name);

    if (file == null) {
      presentation.setForcedTextForeground(JBColor.RED);
    }

    if (object instanceof PBXReference) {
      PBXReference group = (PBXReference)object;

      // Plain groups take the XcodeIconUtil icon and return early. A composite group with
      // hasManyVariants true takes its first variant's icon, without patching. Any other composite
      // group, or one whose variant does not resolve, falls through to the generic file logic
      // below.
      if (group instanceof PBXGroup && !(group instanceof PBXCompositeGroup)) {
        final Icon icon = XcodeIconUtil.getIcon((PBXGroup)group, 0);
        presentation.setIcon(patchIcon(project, icon, file));
        return;
      } else if (group instanceof PBXCompositeGroup && ((PBXCompositeGroup)group).hasManyVariants()) {
        VirtualFile variantFile = ((PBXCompositeGroup)group).resolveFirstVariantFile();
        if (variantFile != null) {
          presentation.setIcon(IconUtil.getIcon(variantFile, 0, project));
          return;
        }
      }
    } else if (object instanceof XCWorkspaceGroupItem) {
      // Workspace group items use their own icon, patched, and skip the file-based choice.
      presentation.setIcon(patchIcon(project, ((XCWorkspaceGroupItem)object).getIcon(), file));
      return;
    }

    // Framework wrappers get the framework icon even when the file is missing, in which case
    // patchIcon receives null.
    if (fileType != null && fileType.isFrameworkWrapper()) {
      presentation.setIcon(patchIcon(project, CidrProjectModelIcons.Framework, file));
    }
    else if (file == null) {
      // With no file, the icon comes from the file type registered for the name, so "main.m" is
      // looked up by its extension.
      presentation.setIcon(FileTypeManager.getInstance().getFileTypeByFileName(name).getIcon());
    }
    else {
      // Packages and ordinary files both take the file's own icon, patched for the project.
      if (file.isDirectory() && file.getExtension() != null && Foundation.isPackageAtPath(file.getPath())) {
        presentation.setIcon(patchIcon(project, IconUtil.getIcon(file, 0, project), file));
      }
      else {
        Icon patched = patchIcon(project, IconUtil.getIcon(file, 0, project), file);
        presentation.setIcon(patched);
      }
    }
  }

  @Nullable
  private static Icon patchIcon(@NotNull Project project, @Nullable Icon icon, @Nullable VirtualFile file) {
    return AbstractPsiBasedNode.patchIcon(project, icon, file);
  }
}
