/*
 * Names a module by text alone, with a containing file standing in as its context. Resolving hands
 * the reference to the module walker. Equality and hashing use both the project file and the
 * interned name. The project file is transient and is assigned only through init.
 */
package com.jetbrains.swift.codeinsight.resolve.reference;

import com.intellij.psi.PsiElement;
import com.jetbrains.cidr.lang.symbols.symtable.OCNamesInterner;
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessControlContext;
import com.jetbrains.swift.psi.types.SwiftContext;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftContextInitializable;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;
import com.jetbrains.swift.symbols.SwiftSymbol;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Has no any PSI element. Resolved only to modules.
 **/
public class SwiftModuleTypeReference implements SwiftTypeReference, SwiftContextInitializable {
  @NotNull
  private transient SwiftContext myProjectFile;

  @NotNull
  private String myText;

  @Deprecated
  public SwiftModuleTypeReference() {
  }

  public SwiftModuleTypeReference(@NotNull String moduleName, @NotNull SwiftContext projectFile) {
    init(projectFile);
    // init runs first, so its assertion on the virtual file is checked before the name is stored.
    myText = OCNamesInterner.intern(moduleName);
  }

  @NotNull
  @Override
  public String getText() {
    return myText;
  }

  @NotNull
  @Override
  public List<SwiftType> getExplicitGenericArguments() {
    return Collections.emptyList();
  }

  @Override
  public boolean getHasExplicitGenerics() {
    return false;
  }

  @NotNull
  @Override
  public SwiftAccessControlContext getAccessControlContext() {
    return SwiftAccessControlContext.GLOBAL_CONTEXT;
  }

  @Nullable
  @Override
  public PsiElement getContext() {
    // Modules don't have PsiElements, return file instead.
    return findContainingPsiFile();
  }

  @Override
  public boolean doMultiResolve(@NotNull SwiftResultProcessor<? super SwiftSymbol> resultProcessor) {
    return SwiftModuleResolve.processModules(this, resultProcessor);
  }

  @Nullable
  @Override
  public SwiftTypeReference getQualifier() {
    // A module reference built here stands alone, so it has neither a qualifier nor a member
    // context.
    return null;
  }

  @Nullable
  @Override
  public SwiftMemberSymbol getMemberContext() {
    return null;
  }

  @NotNull
  @Override
  public Place getPlaceInfo() {
    return Place.inAnotherPlace;
  }

  @Override
  public void init(@NotNull SwiftContext projectFile) {
    // Requires a context backed by a virtual file; with assertions enabled, a context without one
    // fails here.
    assert projectFile.getVirtualFile() != null;
    myProjectFile = projectFile;
  }

  @NotNull
  @Override
  public SwiftContext getProjectFile() {
    return myProjectFile;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    SwiftModuleTypeReference reference = (SwiftModuleTypeReference)o;
    // Equal only for the same module name in the same project file, so one name under two files
    // gives two distinct references.
    return Objects.equals(myProjectFile, reference.myProjectFile) &&
           Objects.equals(myText, reference.myText);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myProjectFile, myText);
  }
}
