/*
 * Backs the asset catalog service. It offers every ImageSetTypeEnum constant as an image set type.
 * It also builds a PSI listener that runs the given callback when a change touches anything inside
 * a folder with the extension xcassets. Adding, removing, replacing and changing children are
 * judged by the event's parent. A move counts where either its old parent or its new parent lies
 * in a catalog.
 */
package com.jetbrains.cidr.xcode.model.xcassets.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiTreeChangeAdapter;
import com.intellij.psi.PsiTreeChangeEvent;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.xcode.model.xcassets.AssetCatalogProvider;
import com.jetbrains.cidr.xcode.model.xcassets.ImageSetType;

import java.util.Arrays;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/**
 * The asset catalog support of this host: the image set types of ImageSetTypeEnum; a change of a
 * file or folder inside an .xcassets folder is reported to the listener.
 */
public final class AssetCatalogProviderImpl implements AssetCatalogProvider {
  @NotNull
  @Override
  public Collection<? extends ImageSetType> getImageSetTypes() {
    // values() yields a new array on each call, so this is a fresh fixed-size list in declaration
    // order.
    return Arrays.asList(ImageSetTypeEnum.values());
  }

  @NotNull
  @Override
  public PsiTreeChangeAdapter changeListener(@NotNull Runnable listener) {
    return new PsiTreeChangeAdapter() {
      @Override
      public void childAdded(PsiTreeChangeEvent event) {
        report(event.getParent());
      }

      @Override
      public void childRemoved(PsiTreeChangeEvent event) {
        report(event.getParent());
      }

      @Override
      public void childReplaced(PsiTreeChangeEvent event) {
        report(event.getParent());
      }

      @Override
      public void childMoved(PsiTreeChangeEvent event) {
        // Both parents are checked, so a file moved into or out of a catalog is reported. A move
        // within one catalog still runs the callback only once.
        if (isInCatalog(event.getOldParent()) || isInCatalog(event.getNewParent())) listener.run();
      }

      @Override
      public void childrenChanged(PsiTreeChangeEvent event) {
        report(event.getParent());
      }

      private void report(PsiElement parent) {
        if (isInCatalog(parent)) listener.run();
      }
    };
  }

  private static boolean isInCatalog(PsiElement element) {
    // An element that is not a file or folder is judged by its containing file. A null element, or
    // one without a virtual file, skips the walk and gives false.
    PsiElement item = element instanceof PsiFileSystemItem ? element : element == null ? null : element.getContainingFile();
    VirtualFile file = item instanceof PsiFileSystemItem ? ((PsiFileSystemItem)item).getVirtualFile() : null;
    // The walk goes up through the parents, so for example
    // Assets.xcassets/Logo.imageset/Contents.json matches at its grandparent. The comparison is
    // case-sensitive.
    for (VirtualFile each = file; each != null; each = each.getParent()) {
      if ("xcassets".equals(each.getExtension())) return true;
    }
    return false;
  }
}
