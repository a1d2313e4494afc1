/*
 * Maps Swift generic parameters and associated-type names to types, with an optional Self symbol,
 * and applies that mapping to types and to function parameter lists. put and setSelf return new
 * instances rather than changing the receiver. Generic parameters are kept in a symbol-keyed map,
 * and the constructor also copies them into the name-keyed map, so a lookup by name sees both
 * kinds. Type substitution is done by a visitor that is given this substitutor.
 */
package com.jetbrains.swift.psi.impl.types.substitution;

import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.swift.psi.impl.types.DelegatingParameterItem;
import com.jetbrains.swift.psi.impl.types.SwiftFunctionDomainTypeImpl;
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType;
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType.ParameterItem;
import com.jetbrains.swift.psi.types.SwiftSubstitutor;
import com.jetbrains.swift.psi.types.SwiftTupleType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.psi.types.sequence.SwiftSequencedType.Item;
import com.jetbrains.swift.symbols.SwiftAssociatedTypeSymbol;
import com.jetbrains.swift.symbols.SwiftGenericParameterSymbol;
import com.jetbrains.swift.symbols.SwiftGenericSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.util.containers.ContainerUtil.map;
import static com.intellij.util.containers.ContainerUtil.map2Array;
import static com.intellij.util.containers.ContainerUtil.newHashMap;

public class SwiftSubstitutorImpl implements SwiftSubstitutor {

  /**
   * Symbol-keyed mappings for generic parameters; an empty input is replaced by the shared empty
   * map.
   */
  private Map<SwiftGenericParameterSymbol, SwiftType> myMap;
  /**
   * Name-keyed mappings: associated types, plus the generic parameter names that the constructor
   * adds.
   */
  private Map<String, SwiftType> myAssociatedTypeMap;

  @Nullable
  private SwiftTypeSymbol mySelfSymbol;

  public SwiftSubstitutorImpl() {
    myMap = Collections.emptyMap();
    myAssociatedTypeMap = Collections.emptyMap();
  }

  /**
   * Keeps the passed maps rather than copying them, and may write generic parameter names into the
   * associated-type map; create and put pass fresh copies.
   */
  private SwiftSubstitutorImpl(@NotNull Map<SwiftGenericParameterSymbol, SwiftType> generics,
                               @NotNull Map<String, SwiftType> associatedTypes,
                               @Nullable SwiftTypeSymbol selfSymbol) {
    myMap = generics.isEmpty() ? Collections.emptyMap() : generics;
    // When only the generics are non-empty, a new HashMap is made because the loop below writes
    // into it and the shared empty map cannot be written to.
    myAssociatedTypeMap = associatedTypes.isEmpty() && generics.isEmpty() ? Collections.emptyMap() :
                          associatedTypes.isEmpty() ? newHashMap() : associatedTypes;
    mySelfSymbol = selfSymbol;
    // generic parameters are also reachable by name, unless an associated type already uses that name
    for (Map.Entry<SwiftGenericParameterSymbol, SwiftType> entry : generics.entrySet()) {
      if (!myAssociatedTypeMap.containsKey(entry.getKey().getName())) {
        myAssociatedTypeMap.put(entry.getKey().getName(), entry.getValue());
      }
    }

  }

  @NotNull
  @Override
  public SwiftSubstitutor put(@NotNull SwiftGenericSymbol symbol, @NotNull SwiftType mapping) {
    // Generic parameters are updated in both maps; any other symbol kind goes only into the name
    // map, overwriting an earlier entry of that name.
    if (symbol instanceof SwiftGenericParameterSymbol) {
      final Map<SwiftGenericParameterSymbol, SwiftType> map = newHashMap(myMap);
      map.put((SwiftGenericParameterSymbol) symbol, mapping);
      final Map<String, SwiftType> associatedTypes = newHashMap(myAssociatedTypeMap);
      // The name entry of the parameter's earlier mapping is dropped, so the constructor writes the
      // new one.
      if (associatedTypes.get(symbol.getName()) == myMap.get(symbol)) associatedTypes.remove(symbol.getName());
      // Example: with T mapped to Int, put(T, String) drops name entry "T" because it holds that
      // same Int object, and the new instance maps both T and "T" to String. If T had no mapping,
      // null equals null and the remove does nothing. An associated type already using the name
      // holds a different object, so it survives.
      return new SwiftSubstitutorImpl(map, associatedTypes, mySelfSymbol);
    } else {
      final Map<String, SwiftType> map = newHashMap(myAssociatedTypeMap);
      map.put(symbol.getName(), mapping);
      return new SwiftSubstitutorImpl(myMap, map, mySelfSymbol);
    }
  }

  @NotNull
  @Override
  public SwiftSubstitutor setSelf(@Nullable SwiftTypeSymbol self) {
    // Compared by identity; an unchanged Self returns this same instance without copying the maps.
    if (self == mySelfSymbol) return this;
    return new SwiftSubstitutorImpl(myMap, myAssociatedTypeMap, self);
  }

  @Nullable
  @Override
  public SwiftTypeSymbol getSelf() {
    return mySelfSymbol;
  }

  @Nullable
  @Override
  public SwiftType getSubstitution(@NotNull SwiftGenericSymbol parameter) {
    // Generic parameters are looked up by symbol, associated types only by name, so two associated
    // types with one name share a mapping; any other symbol kind throws.
    if (parameter instanceof SwiftGenericParameterSymbol) {
      return myMap.get(parameter);
    } else if (parameter instanceof SwiftAssociatedTypeSymbol) {
      final String name = parameter.getName();
      return myAssociatedTypeMap.get(name);
    }
    throw new UnsupportedOperationException(parameter.toString());
  }

  @Nullable
  @Override
  public SwiftType getSubstitution(@NotNull String associatedType) {
    return myAssociatedTypeMap.get(associatedType);
  }

  @NotNull
  @Override
  public Map<String, SwiftType> getAssociatedTypeSubstitutionMap() {
    // Returned as is, so it includes the generic parameter names mirrored into it.
    return myAssociatedTypeMap;
  }

  @NotNull
  @Override
  public SwiftType substitute(@NotNull SwiftType type) {
    // Throws if the current operation has been cancelled, before the visitor walks the type.
    ProgressManager.checkCanceled();
    return type.accept(new SwiftSubstitutionVisitor(this));
  }

  @NotNull
  @Override
  public Map<SwiftGenericParameterSymbol, SwiftType> getSubstitutionMap() {
    return Collections.unmodifiableMap(myMap);
  }

  @NotNull
  @Override
  public SwiftFunctionDomainType substitute(@NotNull SwiftFunctionDomainType domain) {
    final List<ParameterItem> items = domain.getItems();

    final List<ParameterItem> substitutedItems = map(items,
                                                     item -> new DelegatingParameterItem(item, this));

    // A single item without a symbol whose resolved type is a tuple is flattened. For example, one
    // parameter of type (Int, String) becomes a two-parameter domain of Int and String. Items with
    // a symbol, non-tuple types and lists of other sizes take the general path below.
    if (substitutedItems.size() == 1) {
      final ParameterItem item = substitutedItems.get(0);
      if (item.getSymbolResult().getSymbol() == null) {
        final SwiftType itemType = item.getSwiftType().resolveType();
        if (itemType instanceof SwiftTupleType) {
          final List<Item> tupleItems = ((SwiftTupleType)itemType).getItems();

          // Only the element types are passed on, in tuple order, so tuple element names are not
          // kept in the new domain.
          final SwiftType[] types = map2Array(tupleItems, new SwiftType[tupleItems.size()],
                                              tupleItem -> tupleItem.getSwiftType());

          final SwiftFunctionDomainType type = SwiftFunctionDomainTypeImpl.buildDomainType(types);
          return type;
        }
      }
    }

    final SwiftFunctionDomainType type = SwiftFunctionDomainTypeImpl.buildDomainTypeFromItems(substitutedItems);
    return type;
  }

  @Override
  protected SwiftSubstitutorImpl clone() {
    // The copy shares both maps with this instance instead of duplicating them.
    return new SwiftSubstitutorImpl(myMap, myAssociatedTypeMap, mySelfSymbol);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    SwiftSubstitutorImpl that = (SwiftSubstitutorImpl)o;
    // Self is compared with a null-tolerant equals and the maps by content, so the mirrored
    // generic names take part too.
    if (!Comparing.equal(mySelfSymbol, that.mySelfSymbol)) return false;
    if (!myMap.equals(that.myMap)) return false;
    if (!myAssociatedTypeMap.equals(that.myAssociatedTypeMap)) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // Uses the same three fields as equals, so equal instances get equal hash codes.
    int result = myMap.hashCode();
    result = 31 * result + myAssociatedTypeMap.hashCode();
    result = 31 * result + (mySelfSymbol != null ? mySelfSymbol.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    final StringBuilder b = new StringBuilder();
    // Example: T mapped to Int with a Self symbol gives roughly "T: Int (T: Int) self = ...",
    // because the generic name is also listed among the name-keyed entries.
    if (!myMap.isEmpty()) {
      b.append(StringUtil.join(myMap.entrySet(),
                               entry -> entry.getKey().getName() + ": " + entry.getValue().getPresentableText(),
                               ", "));
    }

    if (!myAssociatedTypeMap.isEmpty()) {
      if (b.length() > 0) {
        b.append(' ');
      }
      b.append('(');
      b.append(StringUtil.join(myAssociatedTypeMap.entrySet(),
                               entry -> entry.getKey() + ": " + entry.getValue().getPresentableText(),
                               ", "));
      b.append(')');
    }

    if (mySelfSymbol != null) {
      if (b.length() > 0) {
        b.append(' ');
      }
      b.append("self = ").append(mySelfSymbol.getPresentableText());
    }

    return b.toString();
  }

  @NotNull
  public static SwiftSubstitutor create(@NotNull Map<? extends SwiftGenericParameterSymbol, ? extends SwiftType> generics) {
    return create(generics, Collections.emptyMap(), null);
  }

  @NotNull
  public static SwiftSubstitutor create(@NotNull Map<? extends SwiftGenericParameterSymbol, ? extends SwiftType> generics,
                                        @Nullable SwiftTypeSymbol selfSymbol) {
    return create(generics, Collections.emptyMap(), selfSymbol);
  }

  @NotNull
  public static SwiftSubstitutor create(@NotNull Map<? extends SwiftGenericParameterSymbol, ? extends SwiftType> generics,
                                        @NotNull Map<String, ? extends SwiftType> associatedTypes,
                                        @Nullable SwiftTypeSymbol selfSymbol) {
    // Copying keeps the constructor's name insertion out of the caller's maps. Empty inputs become
    // shared empty maps, which the constructor replaces when it needs to write.
    final Map<SwiftGenericParameterSymbol, SwiftType> genericsCopy = generics.isEmpty() ? Collections.emptyMap() : newHashMap(generics);
    final Map<String, SwiftType> associatedTypesCopy = associatedTypes.isEmpty() ? Collections.emptyMap() : newHashMap(associatedTypes);
    return new SwiftSubstitutorImpl(genericsCopy, associatedTypesCopy, selfSymbol);
  }
}
