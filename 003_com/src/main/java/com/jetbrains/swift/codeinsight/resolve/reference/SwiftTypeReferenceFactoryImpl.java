/*
 * Builds Swift type references for types named by text or qualified name, for local type elements,
 * for modules and for the Self type. The central seven-argument method picks the most compact
 * reference class whose assumptions hold, and otherwise falls back to a general reference that
 * stores every argument. Qualified-name overloads build the qualifier chain recursively, down to a
 * module reference for the first segment. They then ask the cached resolve service for a ready
 * resolved reference before falling back to the central method. Local references follow the same
 * cache-first order.
 */
package com.jetbrains.swift.codeinsight.resolve.reference;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.lang.OCLog;
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName;
import com.jetbrains.swift.codeinsight.resolve.cached.SwiftCachedResolveService;
import com.jetbrains.swift.codeinsight.resolve.cached.SwiftResolvedReferencesProducer;
import com.jetbrains.swift.psi.SwiftReferenceTypeElement;
import com.jetbrains.swift.psi.SwiftTypeReferenceHolder;
import com.jetbrains.swift.psi.types.SwiftContext;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftContextOwner;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftTypeReferenceFactoryImpl implements SwiftTypeReferenceFactory {
  @NotNull
  @Override
  public SwiftTypeReference createGlobalTypeReference(@NotNull String text,
                                                      @Nullable SwiftTypeReference qualifierType,
                                                      @NotNull List<? extends SwiftType> generics,
                                                      @Nullable SwiftMemberSymbol memberContext,
                                                      final @NotNull SwiftTypeReference.Place place,
                                                      boolean isQualifier,
                                                      @NotNull SwiftContext context) {
    // The general reference stores this file, so the context must be bound to a file; the assert
    // enforces that.
    VirtualFile virtualFile = context.getVirtualFile();
    assert virtualFile != null;

    Project project = context.getProject();

    // The qualified form is built from only text, qualifier and generics. It is chosen only when
    // the qualifier already has the same member context, place, file and project as the arguments
    // and is a SwiftContextOwner.
    if (qualifierType != null && Objects.equals(qualifierType.getMemberContext(), memberContext)) {
      if (Objects.equals(qualifierType.getPlaceInfo(), place) &&
          Objects.equals(qualifierType.getContainingFile(), virtualFile) &&
          Objects.equals(qualifierType.getProject(), project) &&
          qualifierType instanceof SwiftContextOwner) {
        return new SwiftQualifiedGlobalTypeReferenceImpl(text, qualifierType, generics);
      }
      else {
        // On a mismatch the error is only logged, and control falls through to the general
        // reference below, so a result is still returned.
        OCLog.LOG.error("Optimization assumption for SwiftQualifiedGlobalTypeReferenceImpl is incorrect");
      }
    }
    else if (!isQualifier && generics.isEmpty() && memberContext != null) {
      if (Objects.equals(memberContext.getContainingFile(), virtualFile) &&
          Objects.equals(memberContext.getProject(), project)) {
        return new SwiftSimpleGlobalTypeReferenceImpl(text, memberContext, place);
      }
      else {
        OCLog.LOG.error("Optimization assumption for SwiftSimpleGlobalTypeReferenceImpl is incorrect");
      }
    }

    // The general form is the fallback for every case the two compact forms reject.
    return new SwiftGlobalTypeReferenceImpl(text, memberContext, place, generics, isQualifier,
                                            virtualFile, project);
  }

  @NotNull
  @Override
  public SwiftTypeReference createGlobalTypeReference(@NotNull String simpleName,
                                                      @NotNull List<? extends SwiftType> generics,
                                                      @NotNull SwiftContext context) {
    return createGlobalTypeReference(simpleName, generics, null, context);
  }

  @NotNull
  @Override
  public SwiftTypeReference createGlobalTypeReference(@NotNull String name,
                                                      @NotNull List<? extends SwiftType> generics,
                                                      @Nullable final SwiftMemberSymbol memberContext,
                                                      @NotNull final SwiftContext context) {
    // Dotted names belong in the QualifiedName overloads, so a name such as "A.B" trips this
    // assertion.
    OCLog.LOG.assertTrue(!name.contains("."), name);

    // Passing isQualifier as true rules out the simple form, so without a qualifier this always
    // yields the general reference.
    return createGlobalTypeReference(name, null, generics, memberContext, SwiftTypeReference.Place.inAnotherPlace, true, context);
  }

  @NotNull
  @Override
  public SwiftTypeReference createGlobalTypeReference(@NotNull QualifiedName qualifiedName,
                                                      @NotNull List<? extends SwiftType> generics,
                                                      @NotNull SwiftContext context) {
    return createGlobalTypeReference(qualifiedName, generics, null, context);
  }

  @NotNull
  @Override
  public SwiftTypeReference createGlobalTypeReference(@NotNull QualifiedName qualifiedName,
                                                      @NotNull List<? extends SwiftType> generics,
                                                      @Nullable SwiftMemberSymbol memberContext,
                                                      @NotNull SwiftContext context) {
    // Example: for M.A.B the qualifier M.A has its own qualifier, so it is built recursively.
    // Inside that call, M has no qualifier and becomes a module reference, and A is then built on
    // top of it.
    String simpleName = qualifiedName.getName();

    QualifiedName qualifier = qualifiedName.getQualifier();
    if (qualifier == null) {
      return createGlobalTypeReference(simpleName, generics, memberContext, context);
    }

    SwiftTypeReference qualifierRef;
    if (qualifier.getQualifier() != null) {
      // Inner qualifiers are built with no generics and without the member context, which applies
      // only to the last segment.
      qualifierRef = createGlobalTypeReference(qualifier, Collections.<SwiftType>emptyList(), context);
    }
    else {
      qualifierRef = createModuleTypeReference(qualifier.toString(), context);
    }

    // Unlike getResolvedReferencesProducer, this path asks the service for a producer with the
    // extra true flag.
    SwiftResolvedReferencesProducer resolvedReferencesProducer =
      SwiftCachedResolveService.getInstance(context.getProject()).createReferenceProducer(context.getVirtualFile(), true);
    SwiftTypeReference reference =
      resolvedReferencesProducer.createResolvedReference(qualifiedName, qualifierRef, generics, memberContext, context);
    // A null result means the producer has no resolved reference, so the central method builds an
    // unresolved one on the qualifier chain.
    if (reference != null) {
      return reference;
    }

    return createGlobalTypeReference(simpleName, qualifierRef, generics, memberContext, SwiftTypeReference.Place.inAnotherPlace, true, context);
  }

  @NotNull
  @Override
  public SwiftTypeReference createLocalTypeReference(@NotNull SwiftTypeReferenceHolder<?> ref) {
    // The containing file may have no virtual file, and the producer parameter accepts null for
    // that case.
    SwiftResolvedReferencesProducer producer = getResolvedReferencesProducer(ref.getProject(), ref.getContainingFile().getVirtualFile());

    SwiftTypeReference reference = producer.createResolvedReference(ref);
    if (reference != null) {
      return reference;
    }

    // Used only when the producer returns no resolved reference for this element.
    return new SwiftLocalTypeReferenceImpl(ref);
  }

  @NotNull
  @Override
  public SwiftTypeReference createModuleTypeReference(@NotNull String moduleName, @NotNull SwiftContext context) {
    return new SwiftModuleTypeReference(moduleName, context);
  }

  @NotNull
  @Override
  public SwiftTypeReference createGlobalSelfTypeReference(@Nullable SwiftMemberSymbol memberContext,
                                                          @NotNull SwiftTypeReference.Place place,
                                                          @NotNull SwiftContext context) {
    return new SwiftGlobalTypeSelfReference(memberContext, place, context);
  }

  @NotNull
  @Override
  public SwiftTypeReference createLocalSelfTypeReference(@NotNull SwiftReferenceTypeElement ref) {
    return new SwiftLocalTypeSelfReference(ref);
  }

  /**
   * Local references get their producer through this overridable hook, while the qualified-name
   * path calls the service directly.
   */
  @NotNull
  protected SwiftResolvedReferencesProducer getResolvedReferencesProducer(@NotNull Project project,
                                                                          @Nullable VirtualFile file) {
    return SwiftCachedResolveService.getInstance(project).createReferenceProducer(file);
  }
}
