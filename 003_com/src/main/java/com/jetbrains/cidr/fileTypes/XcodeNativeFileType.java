/*
 * Serves as the base for binary file types that belong to no language and are opened in Xcode
 * instead of the editor. Subclasses supply the name, labels, extension and an optional icon, and
 * the getters return them as given. Whether the platform's native icon is used depends only on
 * whether an icon was supplied.
 */
package com.jetbrains.cidr.fileTypes;

import com.intellij.openapi.fileTypes.INativeFileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.xcode.Xcode;

import javax.swing.Icon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class XcodeNativeFileType implements INativeFileType {
  private final String myName;
  @Nls
  private final String myDisplayName;
  private final @NlsContexts.Label String myDescription;
  private final String myDefaultExtension;
  @Nullable
  private final Icon myIcon;

  protected XcodeNativeFileType(@NonNls String name, @Nls String displayName, @NlsContexts.Label String description, @NonNls String defaultExtension, @Nullable Icon icon) {
    myName = name;
    myDisplayName = displayName;
    myDescription = description;
    myDefaultExtension = defaultExtension;
    myIcon = icon;
  }

  @NotNull
  @Override
  public String getName() {
    return myName;
  }

  @Nls
  @NotNull
  @Override
  public String getDisplayName() {
    return myDisplayName;
  }

  @NotNull
  @Override
  public String getDescription() {
    return myDescription;
  }

  @NotNull
  @Override
  public String getDefaultExtension() {
    return myDefaultExtension;
  }

  @Override
  public boolean openFileInAssociatedApplication(@NotNull Project project, @NotNull VirtualFile file) {
    // Opening goes through the shared Xcode instance, and its answer becomes the result.
    return Xcode.getInstance().openFileInXcodeWithProjectOpened(project, file);
  }

  @Override
  public Icon getIcon() {
    return myIcon;
  }

  @Override
  public boolean useNativeIcon() {
    // With no icon supplied, getIcon returns null and this returns true, so the native icon takes
    // its place; with an icon it returns false.
    return myIcon == null;
  }

  @Override
  public boolean isBinary() {
    // Every subclass counts as binary, whatever its extension.
    return true;
  }
}
