/*
 * Declares the application service that builds SwiftTypeReference objects. It makes global
 * references from a simple or qualified name with generic arguments and an optional member symbol,
 * and local references from the PSI element that holds them. It also makes module references and
 * local and global Self references. Callers obtain the implementation through getInstance instead
 * of constructing it.
 */
package com.jetbrains.swift.codeinsight.resolve.reference;

import com.intellij.openapi.application.ApplicationManager;
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName;
import com.jetbrains.swift.psi.SwiftReferenceTypeElement;
import com.jetbrains.swift.psi.SwiftTypeReferenceHolder;
import com.jetbrains.swift.psi.types.SwiftContext;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftTypeReferenceFactory {

  /**
   * The implementation is whatever the application has registered as a service for this interface,
   * so a running application is required.
   */
  static SwiftTypeReferenceFactory getInstance() {
    return ApplicationManager.getApplication().getService(SwiftTypeReferenceFactory.class);
  }

  /**
   * The fullest global form takes a name looked up in the given context, optionally nested under a
   * parent reference. It also takes generic arguments, an optional member symbol, the place where
   * the reference occurs and a flag marking a protocol composition.
   */
  @NotNull
  SwiftTypeReference createGlobalTypeReference(@NotNull String name,
                                               @Nullable SwiftTypeReference parent,
                                               @NotNull List<? extends SwiftType> genericTypes,
                                               @Nullable SwiftMemberSymbol member,
                                               @NotNull SwiftTypeReference.Place place,
                                               boolean protocolComposition,
                                               @NotNull SwiftContext context);

  /**
   * Shorter form that takes only a simple name, generic arguments and the lookup context.
   */
  @NotNull
  SwiftTypeReference createGlobalTypeReference(@NotNull String name,
                                               @NotNull List<? extends SwiftType> genericTypes,
                                               @NotNull SwiftContext context);

  /**
   * Same as the short form, plus an optional member symbol tied to the reference.
   */
  @NotNull
  SwiftTypeReference createGlobalTypeReference(@NotNull String name,
                                               @NotNull List<? extends SwiftType> genericTypes,
                                               @Nullable SwiftMemberSymbol member,
                                               @NotNull SwiftContext context);
  /**
   * Qualified-name counterpart of the short form, for names made of several segments.
   */
  @NotNull
  SwiftTypeReference createGlobalTypeReference(@NotNull QualifiedName name,
                                               @NotNull List<? extends SwiftType> genericTypes,
                                               @NotNull SwiftContext context);
  /**
   * Qualified-name form that also carries an optional member symbol.
   */
  @NotNull
  SwiftTypeReference createGlobalTypeReference(@NotNull QualifiedName name,
                                               @NotNull List<? extends SwiftType> genericTypes,
                                               @Nullable SwiftMemberSymbol member,
                                               @NotNull SwiftContext context);

  /**
   * Builds the reference from an element that holds a type reference in source, rather than from a
   * name and context.
   */
  @NotNull
  SwiftTypeReference createLocalTypeReference(@NotNull SwiftTypeReferenceHolder<?> elementWithTypeReference);
  
  /**
   * Refers to a whole module by its name, resolved in the given context.
   */
  @NotNull
  SwiftTypeReference createModuleTypeReference(@NotNull String moduleName,
                                               @NotNull SwiftContext context);

  /**
   * Self reference taken from a reference type element in source.
   */
  @NotNull
  SwiftTypeReference createLocalSelfTypeReference(@NotNull SwiftReferenceTypeElement element);

  /**
   * Self reference built without source, from an optional member symbol, the place of use and the
   * context.
   */
  @NotNull
  SwiftTypeReference createGlobalSelfTypeReference(@Nullable SwiftMemberSymbol symbol,
                                                   @NotNull SwiftTypeReference.Place place,
                                                   @NotNull SwiftContext context);
}
