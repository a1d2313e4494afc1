/*
 * A synthetic file-system item that stands for an Apple SDK in the navigation bar, shown by the
 * SDK's display name with the framework icon. It reports no parent and no children. Two elements
 * are equal when they wrap equal SDKs, so the fresh instances that getSdk creates on every call
 * still compare equal.
 */
package com.jetbrains.cidr.navbar;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.impl.SyntheticFileSystemItem;
import com.intellij.psi.search.PsiElementProcessor;
import com.jetbrains.cidr.xcode.frameworks.AppleSdk;

import icons.CidrProjectModelIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SdkBarElement extends SyntheticFileSystemItem{

  @Nullable
  private final AppleSdk mySdk;

  public SdkBarElement(@NotNull Project project, @Nullable final AppleSdk sdk) {
    super(project);
    mySdk = sdk;
  }

  @Override
  public PsiFileSystemItem getParent() {
    // The navigation-bar parent comes from OCNavbarExtension.getParent, which returns Terminal for
    // an SDK.
    return null;
  }

  public VirtualFile getVirtualFile() {
    return mySdk != null ? mySdk.getRoot() : null;
  }

  @NotNull
  public String getName() {
    return mySdk != null ? mySdk.getDisplayName() : "<unknown>";
  }

  @Override
  public String toString() {
    return getName();
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    final SdkBarElement element = (SdkBarElement)o;

    if (mySdk != null ? !mySdk.equals(element.mySdk) : element.mySdk != null) return false;

    return true;
  }

  @Override
  public int hashCode() {
    return mySdk != null ? mySdk.hashCode() : 0;
  }

  public boolean processChildren(@NotNull final PsiElementProcessor<? super PsiFileSystemItem> processor) {
    // Returning true without calling the processor reports no children while letting the caller
    // continue.
    return true;
  }

  public Icon getIcon(final int flags) {
    return CidrProjectModelIcons.Framework;
  }
}
