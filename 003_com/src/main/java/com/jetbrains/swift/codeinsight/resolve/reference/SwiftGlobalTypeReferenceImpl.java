/*
 * Stores an unqualified reference to a global type, along with its generic arguments, the member
 * it was written in and its place information. Construction sets up the project and file first,
 * then fills the fields. The project context is transient and is supplied again through
 * init(SwiftContext) for instances made by the deprecated no-argument constructor.
 */
package com.jetbrains.swift.codeinsight.resolve.reference;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.jetbrains.swift.psi.types.SwiftContext;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftContextInitializable;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;
import com.jetbrains.swift.symbols.impl.SwiftInlineUtils;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftGlobalTypeReferenceImpl extends SwiftGlobalTypeReference implements SwiftContextInitializable {
  @Deprecated
  public SwiftGlobalTypeReferenceImpl() {
  }

  SwiftGlobalTypeReferenceImpl(@NotNull String text,
                               @Nullable SwiftMemberSymbol memberContext,
                               @NotNull Place place,
                               @NotNull List<? extends SwiftType> generics,
                               boolean isQualifier,
                               @NotNull VirtualFile file,
                               @NotNull Project project) {
    super(text);
    // Runs before any field is assigned, so the project and file context exist before the rest of
    // the state.
    init(project, file);
    myMemberContext = memberContext;
    myPlaceInfo = place;
    // Generics are kept in a compact inlined form and expanded back into a list on every
    // getExplicitGenericArguments call.
    myGenerics = SwiftInlineUtils.inline(generics);
    myIsQualifier = isQualifier;
  }

  /**
   * Transient fields are skipped by Java serialization, so this must be restored through init
   * before getProjectFile is used.
   */
  private transient @NotNull SwiftContext myProjectFile;
  private @Nullable SwiftMemberSymbol myMemberContext;
  private @NotNull Place myPlaceInfo;
  private Object myGenerics;
  private boolean myIsQualifier;

  @NotNull
  @Override
  public List<SwiftType> getExplicitGenericArguments() {
    return SwiftInlineUtils.getInlinedListOfSwiftType(myGenerics);
  }

  @Override
  public @Nullable SwiftMemberSymbol getMemberContext() {
    return myMemberContext;
  }

  @Override
  @Nullable
  public SwiftTypeReference getQualifier() {
    // A global reference never has a type qualifier.
    return null;
  }

  @Override
  public @NotNull Place getPlaceInfo() {
    return myPlaceInfo;
  }

  @Override
  public boolean isQualifier() {
    return myIsQualifier;
  }

  @Override
  public void init(@NotNull SwiftContext projectFile) {
    myProjectFile = projectFile;
  }

  @NotNull
  @Override
  public SwiftContext getProjectFile() {
    return myProjectFile;
  }

  @Override
  public @Nullable VirtualFile getContainingFile() {
    return super.getContainingFile();
  }

  @Nullable
  @Override
  public PsiElement getContext() {
    // The PSI context is looked up from the containing file on each call rather than stored.
    return findContainingPsiFile();
  }
}
