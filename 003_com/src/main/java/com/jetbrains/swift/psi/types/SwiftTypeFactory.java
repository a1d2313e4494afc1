/*
 * Declares the application service that builds Swift type objects: optionals, arrays,
 * dictionaries, class types, function types with their parameter domains, metatypes, protocol
 * compositions, tuples, and wrappers such as inout, isolated, opaque and existential. Callers get
 * the implementation registered with the application through getInstance and then call the builder
 * that matches the data they hold. Builders for optionals, implicitly unwrapped types, arrays,
 * dictionaries and class types named by a qualified name also take a SwiftContext. Every builder
 * is declared to return a non-null result.
 */
package com.jetbrains.swift.psi.types;

import com.intellij.openapi.application.ApplicationManager;
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftTypeReference;
import com.jetbrains.swift.psi.impl.types.SwiftImplementationMetaType;
import com.jetbrains.swift.psi.impl.types.SwiftProtocolMetaType;
import com.jetbrains.swift.psi.types.sequence.SwiftSequencedType;
import com.jetbrains.swift.symbols.SwiftAsyncThrowsKind;
import com.jetbrains.swift.symbols.SwiftAttributesInfo;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;
import com.jetbrains.swift.symbols.SwiftSymbol;
import com.jetbrains.swift.symbols.SwiftSymbolAttribute;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;

import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftTypeFactory {
  /**
   * Each call asks the running application for the service registered under this interface, with
   * no caching here, so an application must be available whenever it is called.
   */
  static @NotNull SwiftTypeFactory getInstance() {
    return ApplicationManager.getApplication().getService(SwiftTypeFactory.class);
  }

  @NotNull SwiftOptionalType createOptionalType(@NotNull SwiftType baseType, @NotNull SwiftContext context);

  @NotNull SwiftOptionalType wrapInOptionalType(@NotNull SwiftType baseType, @NotNull SwiftContext context);

  @NotNull SwiftImplicitlyUnwrappedType createImplicitlyUnwrappedType(@NotNull SwiftType baseType, @NotNull SwiftContext context);

  @NotNull SwiftArrayType createArrayType(@NotNull SwiftType baseType, @NotNull SwiftContext context);

  /**
   * Unlike the array and dictionary builders, the ellipsis builder takes no SwiftContext and needs
   * only the base type.
   */
  @NotNull SwiftEllipsisType createEllipsisType(@NotNull SwiftType baseType);

  @NotNull SwiftDictionaryType createDictionaryType(@NotNull SwiftType keyType, @NotNull SwiftType valueType, @NotNull SwiftContext context);

  /**
   * isStatic travels alongside the member that owns the Self type, and that owner must not be null
   * here, unlike the nullable owner in the class-type overloads.
   */
  @NotNull SwiftSelfType createSelfType(@NotNull SwiftMemberSymbol owner, boolean isStatic);

  /**
   * The overloads below differ in how the class is named: by a type symbol, by a qualified name as
   * either String or QualifiedName, or by a type reference. Generic arguments, an owning member
   * and attribute info are optional extras, and owner, plus reference in one overload, are the
   * only parameters that may be null.
   */
  @NotNull SwiftClassType createClassType(@NotNull SwiftTypeSymbol symbol);

  @NotNull SwiftClassType createClassType(@NotNull @NonNls String qualifiedName, @NotNull SwiftContext context);

  @NotNull SwiftClassType createClassType(@NotNull @NonNls String qualifiedName, @NotNull List<? extends SwiftType> args,
                                          @NotNull SwiftContext context);

  @NotNull SwiftClassType createClassType(@NotNull @NonNls String qualifiedName, @NotNull List<? extends SwiftType> args,
                                          @Nullable SwiftMemberSymbol owner, @NotNull SwiftContext context);

  @NotNull SwiftClassType createClassType(@NotNull @NonNls QualifiedName qualifiedName, @NotNull SwiftContext context);

  @NotNull SwiftClassType createClassType(@NotNull @NonNls QualifiedName qualifiedName, @NotNull List<? extends SwiftType> args,
                                          @NotNull SwiftContext context);

  @NotNull SwiftClassType createClassType(@NotNull @NonNls QualifiedName qualifiedName, @NotNull List<? extends SwiftType> args,
                                          @Nullable SwiftMemberSymbol owner, @NotNull SwiftContext context);

  /**
   * Only this overload takes both a qualified name and a type reference, and the reference may be
   * null.
   */
  @NotNull SwiftClassType createClassType(@NotNull @NonNls String qualifiedName, @Nullable SwiftTypeReference reference,
                                          @NotNull List<? extends SwiftType> args,
                                          @Nullable SwiftMemberSymbol owner, @NotNull SwiftContext context);

  /**
   * Symbol-based overloads take a SwiftSubstitutor instead of an explicit argument list, and no
   * SwiftContext.
   */
  @NotNull SwiftClassType createClassType(@NotNull SwiftTypeSymbol symbol, @NotNull SwiftSubstitutor substitutor,
                                          @Nullable SwiftMemberSymbol owner);

  @NotNull SwiftClassType createClassType(@NotNull SwiftTypeSymbol symbol, @NotNull SwiftSubstitutor substitutor,
                                          @Nullable SwiftMemberSymbol owner, @NotNull SwiftAttributesInfo info);

  @NotNull SwiftClassType createClassType(@NotNull SwiftTypeReference reference, @NotNull SwiftAttributesInfo info);

  @NotNull SwiftClassType createClassType(@NotNull SwiftTypeReference reference);

  @NotNull SwiftFunctionType createFunctionType(@NotNull SwiftFunctionDomainType domain, @NotNull SwiftType result);

  /**
   * Throwing and async are given here as two booleans; the later overloads take them combined in
   * one SwiftAsyncThrowsKind, together with attribute info and, last, an optional actor attribute.
   */
  @NotNull SwiftFunctionType createFunctionType(@NotNull SwiftFunctionDomainType domain, @NotNull SwiftType result,
                                                boolean throwing, boolean async);

  @NotNull SwiftFunctionType createFunctionType(@NotNull SwiftFunctionDomainType domain, @NotNull SwiftType result,
                                                @NotNull SwiftAsyncThrowsKind asyncThrowsKind, @NotNull SwiftAttributesInfo info);

  @NotNull SwiftFunctionType createFunctionType(@NotNull SwiftFunctionDomainType domain, @NotNull SwiftType result,
                                                @NotNull SwiftAsyncThrowsKind asyncThrowsKind, @NotNull SwiftAttributesInfo info,
                                                @Nullable SwiftSymbolAttribute actorAttribute);

  /**
   * Function domains can be built from symbols, from parameter items as an array or a list, from
   * bare types given as varargs, or from an existing tuple.
   */
  @NotNull SwiftFunctionDomainType createDomainType(@NotNull List<? extends SwiftSymbol> symbols);

  @NotNull SwiftFunctionDomainType createDomainTypeOfItems(SwiftFunctionDomainType.ParameterItem @NotNull [] items);

  @NotNull SwiftFunctionDomainType createDomainTypeOfItems(@NotNull List<? extends SwiftFunctionDomainType.ParameterItem> items);

  @NotNull SwiftFunctionDomainType createDomainType(SwiftType... types);

  @NotNull SwiftFunctionDomainType createDomainTypeOfTuple(@NotNull SwiftTupleType tuple);

  @NotNull SwiftImplementationMetaType createImplementationMetaType(@NotNull SwiftType referencedType);

  @NotNull SwiftProtocolMetaType createProtocolMetaType(@NotNull SwiftType referencedType);

  /**
   * Declared to return plain SwiftType rather than SwiftProtocolCompositionType, so callers cannot
   * rely on the result being a composition.
   */
  @NotNull SwiftType createProtocolCompositionType(@NotNull List<? extends SwiftClassType> baseTypes);

  /**
   * Both the inout and the isolated builder return SwiftInoutIsolatedType, so the declared type
   * does not tell the two apart.
   */
  @NotNull SwiftInoutIsolatedType createInoutType(@NotNull SwiftType type);

  @NotNull SwiftInoutIsolatedType createIsolatedType(@NotNull SwiftType type);

  /**
   * Opaque and existential builders each accept either a single class type or a protocol
   * composition.
   */
  @NotNull SwiftOpaqueType createOpaqueType(@NotNull SwiftClassType type);

  @NotNull SwiftOpaqueType createOpaqueType(@NotNull SwiftProtocolCompositionType type);

  @NotNull SwiftExistentialType createExistentialType(@NotNull SwiftClassType type);

  @NotNull SwiftExistentialType createExistentialType(@NotNull SwiftProtocolCompositionType type);

  /**
   * Tuple overloads narrow from items with a producer and attribute info, to items with a
   * producer, to items alone, and then to an existing tuple or bare types.
   */
  @NotNull SwiftTupleType createTupleTypeOfItems(@NotNull List<? extends SwiftSequencedType.Item> items,
                                                 @NotNull SwiftTupleType.Producer producer, @NotNull SwiftAttributesInfo info);

  @NotNull SwiftTupleType createTupleTypeOfItems(@NotNull List<? extends SwiftSequencedType.Item> items,
                                                 @NotNull SwiftTupleType.Producer producer);

  @NotNull SwiftTupleType createTupleTypeOfItems(@NotNull List<? extends SwiftSequencedType.Item> items);

  @NotNull SwiftTupleType createTupleType(@NotNull SwiftTupleType tuple);

  @NotNull SwiftTupleType createTupleType(@NotNull List<? extends SwiftType> types);

  @NotNull SwiftTupleType createTupleType(SwiftType @NotNull ... types);
}
