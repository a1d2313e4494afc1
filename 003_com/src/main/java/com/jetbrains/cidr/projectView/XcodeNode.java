package com.jetbrains.cidr.projectView;

import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.Nullable;

/**
 * A node of the Xcode project view (a model object, an image set or an image); the view's data
 * providers take the selected file from it.
 */
public interface XcodeNode<T> {
  @Nullable
  VirtualFile getVirtualFile();
}
