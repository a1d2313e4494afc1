package com.jetbrains.swift.symbols;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.psi.ResolveState;
import com.intellij.util.containers.MostlySingularMultiMap;
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName;
import com.jetbrains.swift.codeinsight.resolve.SwiftPropertyWrapperUtil;
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftSymbolProcessor;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.types.SwiftClassType;
import com.jetbrains.swift.psi.types.SwiftType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A type declaration: class, struct, enum, protocol, actor, extension, type alias, associated type or generic
 * parameter. Holds its members and its supertypes.
 */
public interface SwiftTypeSymbol extends SwiftMemberSymbol, SwiftGenericOwnerSymbol {
  /**
   * Offers the members (declared ones and those the type gets implicitly: the `_name` storage and `$name` projection of
   * a property with a property wrapper) to the processor; false when it stopped.
   */
  default boolean processMembers(@NotNull SwiftSymbolProcessor processor, @NotNull ResolveState state) {
    return processRawMembers(processor, state) &&
           (!processor.acceptsKind(SwiftDeclarationKind.property) ||
            SwiftPropertyWrapperUtil.processSyntheticPropertyWrapperSymbols(processor, members -> processRawMembers(members, state)));
  }

  /**
   * The members declared in this declaration, by name.
   */
  @NotNull
  MostlySingularMultiMap<String, SwiftMemberSymbol> getRawMembers();

  /**
   * Offers only the members declared in this declaration (those of the processor's name).
   */
  default boolean processRawMembers(@NotNull SwiftSymbolProcessor processor, @NotNull ResolveState state) {
    String name = processor.getName();
    if (name != null) {
      return getRawMembers().processForKey(name, member -> processor.process(member, state));
    }
    return getRawMembers().processAllValues(member -> processor.process(member, state));
  }

  /**
   * The supertypes as written in the inheritance clause, not resolved.
   */
  @NotNull
  default List<SwiftClassType> getRawSuperTypes() {
    return Collections.emptyList();
  }

  /**
   * The supertypes written in source (for an enum, without its raw type).
   */
  @NotNull
  default List<SwiftClassType> getExplicitSuperTypes() {
    return getRawSuperTypes();
  }

  /**
   * The supertypes that are class types (after resolving type aliases where the project is given).
   */
  @NotNull
  default List<SwiftClassType> getSuperTypes(@NotNull Project project) {
    return getSuperTypes();
  }

  @NotNull
  default List<SwiftClassType> getSuperTypes() {
    return getRawSuperTypes();
  }

  @NotNull
  @Override
  default SwiftGenericParametersInfo getGenericParametersInfo() {
    return SwiftGenericParametersInfo.EMPTY;
  }

  @NotNull
  @Override
  default List<SwiftGenericParameterSymbol> getGenericParameters() {
    return getGenericParametersInfo().getGenericParameters();
  }

  /**
   * The type this declaration declares (for {@code class A<T>} the type {@code A<T>}).
   */
  /** The type this declaration declares (never null for a type). */
  @NotNull
  @Override
  SwiftType getSwiftType();

  @NotNull
  @Override
  default SwiftType getSwiftDeclaredType() {
    SwiftType type = getSwiftType();
    return type != null ? type : SwiftType.UNKNOWN;
  }

  @NotNull
  default QualifiedName getQualifiedName(@NotNull Project project) {
    return SwiftTypeQualifiedNameService.getInstance().getQualifiedName(this, project);
  }

  default boolean hasQualifiedName(@NotNull QualifiedName qualifiedName, @NotNull Project project) {
    return getQualifiedName(project).equals(qualifiedName);
  }

  /**
   * Protocols whose requirements the members of this type fulfil without a written conformance
   * (e.g. Equatable for a struct of Equatable members).
   */
  @NotNull
  default List<QualifiedName> getImplicitlyImplementableProtocols(@NotNull Project project) {
    return Collections.emptyList();
  }

  /**
   * Protocols every declaration of this kind adopts (AnyObject for classes, ...).
   */
  @NotNull
  default List<QualifiedName> getImplicitlyAdoptedProtocolNames(@NotNull Project project) {
    return Collections.emptyList();
  }

  @NlsSafe
  @NotNull
  default String getPresentableText() {
    return getPresentableName();
  }

  @Nullable
  default String getDocString() {
    return null;
  }

  /**
   * The containing types from the outermost one in.
   */
  @NotNull
  default List<SwiftTypeSymbol> getContainingTypeSymbolsReversed() {
    List<SwiftTypeSymbol> result = new ArrayList<>();
    SwiftTypeSymbol type = getContainingTypeSymbol();
    while (type != null) {
      result.add(0, type);
      type = type.getContainingTypeSymbol();
    }
    return result;
  }

  /**
   * Classes and protocols (and their extensions) may hold members visible from Objective-C.
   */
  default boolean canHaveObjcMembers() {
    return false;
  }
}
