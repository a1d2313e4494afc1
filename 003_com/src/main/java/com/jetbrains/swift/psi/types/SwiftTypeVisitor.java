/*
 * Base visitor over the Swift type hierarchy in which each visit method by default forwards to the
 * method for a broader type, so a subclass overrides only the cases it handles and inherits the
 * rest. Every chain ends at visitTypeObject, which returns null, so a type that no override
 * catches yields null.
 */
package com.jetbrains.swift.psi.types;

import com.jetbrains.swift.psi.impl.types.SwiftDynamicDomain;
import com.jetbrains.swift.psi.impl.types.SwiftFakeRenamedType;
import com.jetbrains.swift.psi.impl.types.SwiftImmediateClassType;
import com.jetbrains.swift.psi.impl.types.SwiftImplementationMetaType;
import com.jetbrains.swift.psi.impl.types.SwiftNonSubstitutedGenericType;
import com.jetbrains.swift.psi.impl.types.SwiftPlaceholderType;
import com.jetbrains.swift.psi.impl.types.SwiftProtocolMetaType;
import com.jetbrains.swift.psi.types.sequence.SwiftSequencedType;

import org.jetbrains.annotations.NotNull;

public abstract class SwiftTypeVisitor<T> {
  /**
   * Terminal fallback of every delegation chain, so a visitor that overrides nothing returns null
   * for any type.
   */
  public T visitTypeObject(@NotNull SwiftTypeObject typeObject) {
    return null;
  }

  public T visitType(@NotNull SwiftType type) {
    return visitTypeObject(type);
  }

  /**
   * visitUnknown and visitNil take a plain SwiftType, so the parameter type alone does not select
   * them, and overriding visitType also covers them.
   */
  public T visitUnknown(@NotNull SwiftType unknown) {
    return visitType(unknown);
  }

  public T visitClassType(@NotNull SwiftClassType type) {
    return visitType(type);
  }

  public T visitImmediateClassType(@NotNull SwiftImmediateClassType type) {
    return visitClassType(type);
  }

  public T visitReferenceClassType(@NotNull SwiftReferenceClassType type) {
    return visitClassType(type);
  }

  public T visitArrayType(@NotNull SwiftArrayType type) {
    return visitClassType(type);
  }

  /**
   * Ellipsis, unlike array and dictionary, skips visitClassType and goes straight to visitType.
   */
  public T visitEllipsisType(@NotNull SwiftEllipsisType type) {
    return visitType(type);
  }

  public T visitDictionaryType(@NotNull SwiftDictionaryType type) {
    return visitClassType(type);
  }

  public T visitFunctionType(@NotNull SwiftFunctionType type) {
    return visitType(type);
  }

  public T visitAttributedParameterFunctionType(@NotNull SwiftAttributedParameterFunctionType type) {
    return visitFunctionType(type);
  }

  /**
   * Function domains follow the sequence chain, not visitFunctionType.
   */
  public T visitFunctionDomainType(@NotNull SwiftFunctionDomainType type) {
    return visitSequencedType(type);
  }

  public T visitDynamicDomain(@NotNull SwiftDynamicDomain type) {
    return visitFunctionDomainType(type);
  }

  /**
   * Sequenced types need not be SwiftType: only those that are reach visitType, and the rest go
   * straight to visitTypeObject.
   */
  public <I extends SwiftSequencedType.Item> T visitSequencedType(@NotNull SwiftSequencedType<I> type) {
    return type instanceof SwiftType ? visitType((SwiftType)type) : visitTypeObject(type);
  }

  /**
   * Implicitly unwrapped types pass through visitOptionalType and then visitClassType, so an
   * optional override also sees them.
   */
  public T visitImplicitlyUnwrappedType(@NotNull SwiftImplicitlyUnwrappedType type) {
    return visitOptionalType(type);
  }

  public T visitOptionalType(@NotNull SwiftOptionalType type) {
    return visitClassType(type);
  }

  public T visitTupleType(@NotNull SwiftTupleType type) {
    return visitSequencedType(type);
  }

  public T visitProtocolCompositionType(@NotNull SwiftProtocolCompositionType type) {
    return visitType(type);
  }

  public T visitInoutIsolatedType(@NotNull SwiftInoutIsolatedType type) {
    return visitType(type);
  }

  /**
   * visitInoutType does not pass through visitInoutIsolatedType, so overriding one does not catch
   * the other.
   */
  public T visitInoutType(@NotNull SwiftInoutType type) {
    return visitType(type);
  }

  public T visitOpaqueType(@NotNull SwiftOpaqueType type) {
    return visitType(type);
  }

  /**
   * visitSomeType goes straight to visitType, bypassing visitOpaqueType.
   */
  public T visitSomeType(@NotNull SwiftSomeType type) {
    return visitType(type);
  }

  public T visitExistentialType(@NotNull SwiftExistentialType type) {
    return visitType(type);
  }

  public T visitPartialType(@NotNull SwiftPartialType type) {
    return visitType(type);
  }

  public T visitNonSubstitutedGenericType(@NotNull SwiftNonSubstitutedGenericType type) {
    return visitClassType(type);
  }

  public T visitNil(@NotNull SwiftType type) {
    return visitType(type);
  }

  public T visitSoftType(@NotNull SwiftSoftType type) {
    return visitType(type);
  }

  public T visitSelfType(@NotNull SwiftSelfType type) {
    return visitClassType(type);
  }

  /**
   * Void follows the tuple chain: visitVoidType, visitTupleType, visitSequencedType, then
   * visitType after the run-time SwiftType check, ending at visitTypeObject and null unless a step
   * is overridden.
   */
  public T visitVoidType(@NotNull SwiftVoidType type) {
    return visitTupleType(type);
  }

  public T visitMetaType(@NotNull SwiftMetaType type) {
    return visitType(type);
  }

  public T visitProtocolMetaType(@NotNull SwiftProtocolMetaType type) {
    return visitMetaType(type);
  }

  public T visitImplementationMetaType(@NotNull SwiftImplementationMetaType type) {
    return visitMetaType(type);
  }

  public T visitFakeRenamedType(@NotNull SwiftFakeRenamedType type) {
    return visitType(type);
  }

  public T visitPlaceholderType(@NotNull SwiftPlaceholderType type) {
    return visitType(type);
  }
}
