/*
 * Supplies the project, and optionally the virtual file and PSI file, against which Swift types
 * are resolved and compared. Static factories build a context from a PSI element, symbol, file,
 * project, reference class type or logical expression, mostly as anonymous subclasses of
 * AbstractSwiftContext that read their values afresh on each call. That base class derives the PSI
 * file from the virtual file and defines equality by project and virtual file.
 */
package com.jetbrains.swift.psi.types;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil;
import com.jetbrains.swift.codeinsight.resolve.logical.SwiftLogicalExpression;
import com.jetbrains.swift.symbols.SwiftSymbol;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftContext {
  @NotNull
  Project getProject();

  @Nullable
  VirtualFile getVirtualFile();

  @Nullable
  PsiFile findFile();

  @NotNull
  static SwiftContext of(@NotNull PsiElement psi) {
    // An element that already implements the interface is returned as is, keeping its own equality
    // rules.
    if (psi instanceof SwiftContext) {
      return (SwiftContext)psi;
    }

    return new AbstractSwiftContext() {
      @Override
      public @NotNull Project getProject() {
        return psi.getProject();
      }

      @Override
      public @NotNull VirtualFile getVirtualFile() {
        return SwiftResolveUtil.getVirtualFile(psi);
      }

      @Override
      public @Nullable PsiFile findFile() {
        return psi.getContainingFile();
      }
    };
  }

  @NotNull
  static SwiftContext of(@Nullable PsiElement psi, @NotNull Project project) {
    return new AbstractSwiftContext() {
      @Override
      public @NotNull Project getProject() {
        return project;
      }

      @Override
      public @Nullable VirtualFile getVirtualFile() {
        // With a null element the context is project-only, and both file lookups return null.
        return psi != null ? SwiftResolveUtil.getVirtualFile(psi) : null;
      }

      @Override
      public @Nullable PsiFile findFile() {
        return psi != null ? psi.getContainingFile() : null;
      }
    };
  }

  @NotNull
  static SwiftContext of(@Nullable SwiftSymbol symbol, @NotNull Project project) {
    // Without a symbol, falls back to a context holding only the project and no file.
    return symbol != null ? symbol.getProjectFile() : of(project);
  }

  @NotNull
  static SwiftContext interned(@Nullable VirtualFile file, @NotNull Project project) {
    // Unlike of(VirtualFile, Project), which returns the new object, this returns whatever
    // intern() yields for it.
    return new SwiftProjectAndFileContext(project, file).intern();
  }

  @NotNull
  static SwiftContext of(@Nullable VirtualFile file, @NotNull Project project) {
    return new SwiftProjectAndFileContext(project, file);
  }

  @NotNull
  static SwiftContext of(@NotNull Project project) {
    // The cast selects the VirtualFile overload, since a bare null would be ambiguous among the
    // nullable two-argument overloads.
    return of((VirtualFile)null, project);
  }

  @NotNull
  static SwiftContext of(@NotNull SwiftReferenceClassType type) {
    return new AbstractSwiftContext() {
      @Override
      public @NotNull Project getProject() {
        return type.getReference().getProject();
      }

      @Override
      public @Nullable VirtualFile getVirtualFile() {
        return type.getReference().getContainingFile();
      }
    };
  }

  @NotNull
  static SwiftContext of(@NotNull SwiftLogicalExpression logicalExpression) {
    return of(logicalExpression.getContainingPsiElement());
  }

  abstract class AbstractSwiftContext implements SwiftContext {
    @Override
    public @Nullable PsiFile findFile() {
      final VirtualFile vf = getVirtualFile();
      // Looked up again through PsiManager on every call; a null virtual file yields null.
      return vf != null ? PsiManager.getInstance(getProject()).findFile(vf) : null;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;

      if (!(o instanceof SwiftContext)) return false;

      SwiftContext another = (SwiftContext)o;
      // The concrete class is not compared, so an anonymous context and a project-and-file context
      // match when project and file match; null files on both sides count as equal.
      return getProject().equals(another.getProject()) && Comparing.equal(getVirtualFile(), another.getVirtualFile());
    }

    @Override
    public int hashCode() {
      // Hashes the same two values equals compares, and a null file contributes zero.
      int result = getProject().hashCode();
      result = 31 * result + Objects.hashCode(getVirtualFile());
      return result;
    }
  }
}
