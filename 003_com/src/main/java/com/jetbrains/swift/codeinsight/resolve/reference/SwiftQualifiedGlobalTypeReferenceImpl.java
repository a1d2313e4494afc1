/*
 * Represents a type reference written as a member of another type reference, together with any
 * explicit generic arguments. Context, project, file, place and member-context queries all
 * delegate to the qualifier. The generic arguments are kept in the compact form produced by
 * `SwiftInlineUtils.inline` and are expanded back into a list on each read.
 */
package com.jetbrains.swift.codeinsight.resolve.reference;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.jetbrains.swift.psi.types.SwiftContext;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftContextOwner;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;
import com.jetbrains.swift.symbols.impl.SwiftInlineUtils;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftQualifiedGlobalTypeReferenceImpl extends SwiftGlobalTypeReference {
  private @NotNull SwiftTypeReference myQualifier;
  /**
   * Holds the inlined form of the generic arguments; it is read back only through
   * `getInlinedListOfSwiftType`.
   */
  private Object myGenerics;

  SwiftQualifiedGlobalTypeReferenceImpl(@NotNull String refText,
                                        @NotNull SwiftTypeReference qualifier,
                                        @NotNull List<? extends SwiftType> generics) {
    super(refText);
    // The later cast in `getProjectFile` depends on this assertion that the qualifier is a
    // `SwiftContextOwner`.
    assert qualifier instanceof SwiftContextOwner;
    myQualifier = qualifier;
    myGenerics = SwiftInlineUtils.inline(generics);
  }

  /**
   * This constructor leaves `myQualifier` and `myGenerics` null.
   */
  @Deprecated
  public SwiftQualifiedGlobalTypeReferenceImpl() {
  }

  @Nullable
  @Override
  public SwiftMemberSymbol getMemberContext() {
    return myQualifier.getMemberContext();
  }

  @NotNull
  @Override
  public List<SwiftType> getExplicitGenericArguments() {
    return SwiftInlineUtils.getInlinedListOfSwiftType(myGenerics);
  }

  @NotNull
  @Override
  public Place getPlaceInfo() {
    return myQualifier.getPlaceInfo();
  }

  @Override
  public boolean isQualifier() {
    // Any call throws `UnsupportedOperationException`.
    throw new UnsupportedOperationException();
  }

  @NotNull
  @Override
  public SwiftContext getProjectFile() {
    return ((SwiftContextOwner)myQualifier).getProjectFile();
  }

  @Override
  public @NotNull Project getProject() {
    return myQualifier.getProject();
  }

  @Override
  public @Nullable VirtualFile getContainingFile() {
    return myQualifier.getContainingFile();
  }

  @Override
  public @Nullable PsiElement getContext() {
    return myQualifier.getContext();
  }

  @NotNull
  @Override
  public SwiftTypeReference getQualifier() {
    return myQualifier;
  }
}
