/*
 * Base for read-only Swift light virtual files that belong to a module identified by a
 * SourcekitModuleId. Equality and hashing combine the file name with that identifier.
 */
package com.jetbrains.swift.codeinsight.resolve.module;

import com.intellij.testFramework.LightVirtualFile;
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName;
import com.jetbrains.swift.lang.parser.SwiftFileType;

import org.jetbrains.annotations.NotNull;

public abstract class SwiftModuleFile extends LightVirtualFile {
  @NotNull
  private final SourcekitModuleId myModuleInfo;

  public SwiftModuleFile(@NotNull String name, @NotNull SourcekitModuleId moduleInfo, @NotNull CharSequence text) {
    super(name, SwiftFileType.INSTANCE, text);
    myModuleInfo = moduleInfo;

    setWritable(false);
  }

  /** Returns short name of the module (without the group info) */
  @NotNull
  public QualifiedName getModuleName() {
    return myModuleInfo.getName();
  }

  @NotNull
  public SourcekitModuleId getModuleInfo() {
    return myModuleInfo;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) return true;
    // The exact class match keeps a library file and a source file with the same name and module
    // from being equal.
    if (obj == null || obj.getClass() != getClass()) return false;

    SwiftModuleFile other = (SwiftModuleFile)obj;
    return getName().equals(other.getName()) && myModuleInfo.equals(other.myModuleInfo);
  }

  @Override
  public int hashCode() {
    // Mixes the same two fields that equals compares, so the hash stays consistent with equality.
    return 31 * myModuleInfo.hashCode() + getName().hashCode();
  }
}
