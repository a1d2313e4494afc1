/*
 * Wraps a framework or library file as an entry of a member chooser, shown by its file name under
 * a parent node built from the given text, and keeps the project file it is offered for. Two
 * entries are equal exactly when their files are equal, so the same file offered under two parent
 * texts or for two project files counts as one entry.
 */
package com.jetbrains.cidr.actions;

import com.intellij.codeInsight.generation.ClassMember;
import com.intellij.codeInsight.generation.MemberChooserObject;
import com.intellij.codeInsight.generation.MemberChooserObjectBase;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;

import org.jetbrains.annotations.NotNull;

/**
 * A framework or library the frameworks chooser offers for a project file: its file, shown by name under the SDK (or
 * other source) that has it.
 */
public class OCFrameworkChooserObject extends MemberChooserObjectBase implements ClassMember {
  @NotNull private final PBXProjectFile myProjectFile;
  @NotNull private final VirtualFile myFile;
  @NotNull private final MemberChooserObject myParent;

  public OCFrameworkChooserObject(@NotNull PBXProjectFile projectFile, @NotNull VirtualFile file, @NotNull String parent) {
    super(file.getName());
    myProjectFile = projectFile;
    myFile = file;
    myParent = new MemberChooserObjectBase(parent);
  }

  @NotNull
  public PBXProjectFile getProjectFile() {
    return myProjectFile;
  }

  @NotNull
  public VirtualFile getFile() {
    return myFile;
  }

  @Override
  public MemberChooserObject getParentNodeDelegate() {
    return myParent;
  }

  @Override
  public boolean equals(Object o) {
    // The parent and the project file are left out of equality, and hashCode uses only the file so
    // that it agrees with this.
    return o instanceof OCFrameworkChooserObject other && myFile.equals(other.myFile);
  }

  @Override
  public int hashCode() {
    return myFile.hashCode();
  }
}
