/*
 * Maps Swift generic parameters to types, associated type names to types, and optionally a self
 * symbol and a contravariant self symbol. Lookups go through getSubstitution, and
 * substitute(SwiftType) hands the whole type to a SwiftSubstitutionVisitor that calls back into
 * this substitutor. Function domains are rebuilt item by item, with one tuple case flattened.
 * Instances are built through the static create methods, which copy the caller's maps and then
 * reach the private constructor via createWithoutCopying.
 */
package com.jetbrains.swift.psi.impl.types.substitution;

import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.swift.psi.impl.types.DelegatingParameterItem;
import com.jetbrains.swift.psi.impl.types.SwiftDynamicDomain;
import com.jetbrains.swift.psi.types.SwiftClassType;
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType;
import com.jetbrains.swift.psi.types.SwiftSubstitutor;
import com.jetbrains.swift.psi.types.SwiftTupleType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.psi.types.SwiftTypeFactory;
import com.jetbrains.swift.psi.types.sequence.SwiftSequencedType;
import com.jetbrains.swift.symbols.SwiftAssociatedTypeSymbol;
import com.jetbrains.swift.symbols.SwiftGenericParameterSymbol;
import com.jetbrains.swift.symbols.SwiftGenericSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Substitutor of generic type parameters
 */
public class SwiftSubstitutorImpl extends SwiftAbstractSubstitutor {
  /**
   * Keyed by the parameter symbol itself; an empty input is replaced by the shared immutable empty
   * map.
   */
  private Map<SwiftGenericParameterSymbol, SwiftType> myMap;
  /**
   * Keyed by the associated type's name rather than its symbol, so getSubstitution(String) and
   * getSubstitution(SwiftGenericSymbol) read the same entries.
   */
  private Map<String, SwiftType> myAssociatedTypeMap;
  private SwiftTypeSymbol mySelfSymbol;
  /**
   * Returned by getParameterSelf and shown by toString; equals and hashCode do not read it.
   */
  private SwiftTypeSymbol myContravariantSelf;

  /**
   *
   * @deprecated instantiate substitutor with {@link #create(Map)} or {@link #create(Map, SwiftTypeSymbol, SwiftTypeSymbol)}
   */
  @Deprecated
  public SwiftSubstitutorImpl() {
  }

  private SwiftSubstitutorImpl(@NotNull Map<SwiftGenericParameterSymbol, SwiftType> generics,
                               @NotNull Map<String, SwiftType> associatedTypes,
                               @Nullable SwiftTypeSymbol selfSymbol, @Nullable SwiftTypeSymbol contravariantSelf) {
    // Maps are kept by reference, not copied, so callers must hand over maps they no longer
    // change.
    myMap = generics.isEmpty() ? Collections.<SwiftGenericParameterSymbol, SwiftType>emptyMap() : generics;
    // Only when both maps are empty does the associated map become the immutable empty map; with
    // generics {T: Int} and no associated types it becomes a fresh HashMap, which
    // getAssociatedTypeSubstitutionMap returns unwrapped.
    myAssociatedTypeMap = associatedTypes.isEmpty() && generics.isEmpty() ? Collections.<String, SwiftType>emptyMap() :
                          associatedTypes.isEmpty() ? new HashMap<String, SwiftType>() : associatedTypes;
    mySelfSymbol = selfSymbol;
    myContravariantSelf = contravariantSelf;
  }

  @Nullable
  @Override
  public SwiftTypeSymbol getSelf() {
    return mySelfSymbol;
  }

  @Nullable
  @Override
  public SwiftTypeSymbol getParameterSelf() {
    return myContravariantSelf;
  }

  @Nullable
  @Override
  public SwiftType getSubstitution(final @NotNull SwiftGenericSymbol parameter) {
    // Each supported kind reads its own map; any other SwiftGenericSymbol subtype falls through to
    // the UnsupportedOperationException.
    if (parameter instanceof SwiftGenericParameterSymbol) {
      return myMap.get(parameter);
    } else if (parameter instanceof SwiftAssociatedTypeSymbol) {
      // The lookup uses the name alone, so associated types with the same name from different
      // declarations share one entry.
      final String name = parameter.getName();
      return myAssociatedTypeMap.get(name);
    }
    throw new UnsupportedOperationException(parameter.toString());
  }

  @Override
  @Nullable
  public SwiftType getSubstitution(final @NotNull String associatedType) {
    return myAssociatedTypeMap.get(associatedType);
  }

  @NotNull
  @Override
  public Map<String, SwiftType> getAssociatedTypeSubstitutionMap() {
    // Returned directly, unlike getSubstitutionMap, so writes through it reach this substitutor.
    return myAssociatedTypeMap;
  }

  @NotNull
  @Override
  public SwiftType substitute(final @NotNull SwiftType type) {
    // Lets a long recursive substitution stop early when the running operation is cancelled.
    ProgressManager.checkCanceled();
    // A fresh visitor per call, bound to this substitutor, does the structural rewrite.
    return type.accept(new SwiftSubstitutionVisitor(this));
  }

  @NotNull
  @Override
  public Map<SwiftGenericParameterSymbol, SwiftType> getSubstitutionMap() {
    // A read-only view over the live map, not a copy.
    return Collections.unmodifiableMap(myMap);
  }

  @NotNull
  @Override
  public SwiftFunctionDomainType substitute(final @NotNull SwiftFunctionDomainType domain) {
    // Dynamic domains carry their own substitution logic and skip the item rebuilding below.
    if (domain instanceof SwiftDynamicDomain) {
      SwiftDynamicDomain swiftDynamicDomain = (SwiftDynamicDomain)domain;
      final SwiftDynamicDomain substituted = swiftDynamicDomain.substitute(this);
      return substituted;
    }

    // Each original item is wrapped together with this substitutor rather than substituted here.
    List<SwiftFunctionDomainType.ParameterItem> items = ContainerUtil.map(domain.getItems(), item -> {
      return new DelegatingParameterItem(item, SwiftSubstitutorImpl.this);
    });

    final SwiftTypeFactory factory = SwiftTypeFactory.getInstance();
    // A single item with no resolved symbol whose type resolves to a tuple is flattened: one item
    // of type (Int, String) yields a domain of two items, Int and String. Every other shape keeps
    // its item list.
    if (items.size() == 1) {
      final SwiftFunctionDomainType.ParameterItem item = items.get(0);
      if (item.getResolveResult().getSymbol() == null) {
        final SwiftType type = item.getSwiftType().resolveType();
        if (type instanceof SwiftTupleType) {
          final List<SwiftSequencedType.Item> tupleItems = ((SwiftTupleType)type).getItems();
          // Only the tuple element types are kept; any element labels are dropped.
          SwiftType[] itemTypes = ContainerUtil.map2Array(tupleItems, new SwiftType[tupleItems.size()], (tupleItem) -> {
            return tupleItem.getSwiftType();
          });

          return factory.createDomainType(itemTypes);
        }
      }
    }
    return factory.createDomainTypeOfItems(items);
  }

  @NotNull
  @Override
  public SwiftType substitute(@NotNull SwiftGenericSymbol parameter) {
    final SwiftType result = getSubstitution(parameter);
    if (result != null) {
      return result;
    }
    // With no mapping, the parameter comes back as a class type of itself, so unmapped generics
    // stay unchanged.
    return SwiftTypeFactory.getInstance().createClassType(parameter);
  }

  @Override
  protected SwiftSubstitutorImpl clone() {
    // The copy shares both maps with this instance.
    return new SwiftSubstitutorImpl(myMap, myAssociatedTypeMap, mySelfSymbol, myContravariantSelf);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    SwiftSubstitutorImpl that = (SwiftSubstitutorImpl)o;

    // Equality uses the self symbol and both maps, matching the fields hashed below.
    if (!Comparing.equal(mySelfSymbol, that.mySelfSymbol)) return false;
    if (!myMap.equals(that.myMap)) return false;
    if (!myAssociatedTypeMap.equals(that.myAssociatedTypeMap)) return false;

    return true;
  }

  @Override
  public int hashCode() {
    // Combines the same fields as equals with the usual multiplier 31, so equal substitutors hash
    // alike.
    int result = myMap.hashCode();
    result = 31 * result + myAssociatedTypeMap.hashCode();
    result = 31 * result + (mySelfSymbol != null ? mySelfSymbol.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    // Each non-empty part is separated by a space; with {T: Int}, associated {Element: String} and
    // self Foo the text is "T: Int (Element: String) self = Foo".
    StringBuilder b = new StringBuilder();
    if (!myMap.isEmpty()) {
      b.append(StringUtil.join(myMap.entrySet(), entry -> {
        return entry.getKey().getName() + ": " + entry.getValue().getPresentableText();
      }, ", "));
    }
    if (!myAssociatedTypeMap.isEmpty()) {
      if (b.length() > 0) b.append(' ');
      b.append('(');
      b.append(StringUtil.join(myAssociatedTypeMap.entrySet(), entry -> {
        return entry.getKey() + ": " + entry.getValue().getPresentableText();
      }, ", "));
      b.append(')');
    }
    if (mySelfSymbol != null) {
      if (b.length() > 0) b.append(' ');
      b.append("self").append(" = ").append(mySelfSymbol.getPresentableText());
    }
    if (myContravariantSelf != null) {
      if (b.length() > 0) b.append(' ');
      b.append("contravariantSelf").append(" = ").append(myContravariantSelf.getPresentableText());
    }
    return b.toString();
  }

  @NotNull
  public static SwiftSubstitutor create(@NotNull Map<? extends SwiftGenericParameterSymbol, ? extends SwiftType> generics) {
    // Shorthand with no associated types and no self symbols.
    return create(generics, Collections.<String, SwiftType>emptyMap(), null, null);
  }

  @NotNull
  public static SwiftSubstitutor create(@NotNull Map<? extends SwiftGenericParameterSymbol, ? extends SwiftType> generics,
                                           @Nullable SwiftTypeSymbol selfSymbol, @Nullable SwiftTypeSymbol contravariantSelf) {
    return create(generics, Collections.<String, SwiftType>emptyMap(), selfSymbol, contravariantSelf);
  }

  @NotNull
  public static SwiftSubstitutor create(@NotNull Map<? extends SwiftGenericParameterSymbol, ? extends SwiftType> generics,
                                        @NotNull Map<String, ? extends SwiftType> associatedTypes, @Nullable SwiftTypeSymbol selfSymbol,
                                        @Nullable SwiftTypeSymbol contravariantSelf) {
    // Non-empty inputs are copied into new HashMaps, so later changes to the caller's maps do not
    // reach the substitutor.
    Map<SwiftGenericParameterSymbol, SwiftType> genericsCopy =
      generics.isEmpty() ? Collections.<SwiftGenericParameterSymbol, SwiftType>emptyMap() : new HashMap<>(generics);
    Map<String, SwiftType> associatedTypesCopy =
      associatedTypes.isEmpty() ? Collections.<String, SwiftType>emptyMap() : new HashMap<>(associatedTypes);
    return createWithoutCopying(genericsCopy, associatedTypesCopy, selfSymbol, contravariantSelf);
  }

  @NotNull
  static SwiftSubstitutor createWithoutCopying(@NotNull Map<? extends SwiftGenericParameterSymbol, ? extends SwiftType> generics,
                                               @NotNull Map<String, ? extends SwiftType> associatedTypes, @Nullable SwiftTypeSymbol selfSymbol,
                                               @Nullable SwiftTypeSymbol contravariantSelf) {
    // With nothing to substitute, the shared EMPTY instance is returned instead of a new object.
    if (generics.isEmpty() && associatedTypes.isEmpty() && selfSymbol == null && contravariantSelf == null) {
      return EMPTY;
    }
    // Package-private; the unchecked casts assume the wildcard maps hold exactly these key and
    // value types, and the maps are stored without copying.
    Map<SwiftGenericParameterSymbol, SwiftType> genericsCopy =
      generics.isEmpty() ? Collections.<SwiftGenericParameterSymbol, SwiftType>emptyMap()
                         : (Map<SwiftGenericParameterSymbol, SwiftType>)generics;
    Map<String, SwiftType> associatedTypesCopy =
      associatedTypes.isEmpty() ? Collections.<String, SwiftType>emptyMap()
                         : (Map<String, SwiftType>)associatedTypes;
    return new SwiftSubstitutorImpl(genericsCopy, associatedTypesCopy, selfSymbol, contravariantSelf);
  }
}
