/*
 * Collects type bindings for generic parameters, for associated types (keyed by name) and for
 * Self, then turns them into a SwiftSubstitutor. Each binding is stored as a Value that pairs a
 * type with a covariance. A new constraint is merged through Value.update, which can return a new
 * binding, the same object, or null for a conflict, and the caller gets this outcome as a Result.
 * copy and mergeCopyBackInto let a caller work on a separate builder and later overwrite the
 * original with its state, conversion cost counter included.
 */
package com.jetbrains.swift.psi.impl.types.substitution;

import com.jetbrains.swift.codeinsight.resolve.recursive.GenericVariable;
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil;
import com.jetbrains.swift.psi.types.SwiftClassType;
import com.jetbrains.swift.psi.types.SwiftContext;
import com.jetbrains.swift.psi.types.SwiftSubstitutor;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.psi.types.SwiftTypeFactory;
import com.jetbrains.swift.symbols.SwiftGenericParameterSymbol;
import com.jetbrains.swift.symbols.SwiftGenericSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.jetbrains.swift.psi.impl.types.substitution.SwiftCovariance.contravariant;
import static com.jetbrains.swift.psi.impl.types.substitution.SwiftCovariance.invariant;

public class SwiftSubstitutorBuilderImpl implements SwiftSubstitutorBuilder {
  /**
   * Parameter bindings are keyed by symbol, while associated-type bindings in the next map are
   * keyed only by name.
   */
  @NotNull private final Map<SwiftGenericParameterSymbol, Value> myMap;
  @NotNull private final Map<String, Value> myAssociatedTypeMap;
  @Nullable private Value mySelf;
  @NotNull private SwiftConversionCostCounter myConversionCostCounter;

  /**
   * Every binding already present in the given substitutor is seeded here and marked invariant
   * before any new constraint is merged.
   */
  public SwiftSubstitutorBuilderImpl(@NotNull SwiftSubstitutor originalSubstitutor) {
    myMap = new HashMap<>();
    myAssociatedTypeMap = new HashMap<>();
    myConversionCostCounter = new SwiftConversionCostCounter();

    for (Map.Entry<SwiftGenericParameterSymbol, SwiftType> entry : originalSubstitutor.getSubstitutionMap().entrySet()) {
      SwiftGenericParameterSymbol generic = entry.getKey();
      SwiftType substitution = entry.getValue();
      myMap.put(generic, new SimpleValue(substitution, invariant));
    }

    for (Map.Entry<String, SwiftType> entry : originalSubstitutor.getAssociatedTypeSubstitutionMap().entrySet()) {
      String associatedType = entry.getKey();
      SwiftType substitution = entry.getValue();
      myAssociatedTypeMap.put(associatedType, new SimpleValue(substitution, invariant));
    }

    SwiftTypeSymbol originalSelf = originalSubstitutor.getSelf();
    if (originalSelf != null) {
      mySelf = new SimpleValue(originalSelf.getSwiftType(), invariant);
    }
  }

  @NotNull
  public SwiftSubstitutorBuilderImpl copy() {
    // Starting from EMPTY means the constructor adds nothing, so the result holds only what
    // copyInto writes.
    final SwiftSubstitutorBuilderImpl builder = new SwiftSubstitutorBuilderImpl(SwiftSubstitutor.EMPTY);
    copyInto(builder);
    return builder;
  }

  public void mergeCopyBackInto(@NotNull SwiftSubstitutorBuilder original) {
    // Copying into itself would clear the maps before putAll reads them and lose every binding, so
    // this case returns early.
    if (this == original) return;
    // The cast means the original must be this implementation, or a ClassCastException is thrown.
    copyInto((SwiftSubstitutorBuilderImpl)original);
  }

  public void copyInto(SwiftSubstitutorBuilderImpl builder) {
    // Target maps are replaced, not merged. Value objects and mySelf end up shared by reference,
    // while the counter is replaced by the result of its copy().
    builder.myMap.clear();
    builder.myMap.putAll(myMap);

    builder.myAssociatedTypeMap.clear();
    builder.myAssociatedTypeMap.putAll(myAssociatedTypeMap);

    builder.mySelf = mySelf;
    builder.myConversionCostCounter = myConversionCostCounter.copy();
  }

  public void addEquation(@NotNull SwiftType left, @NotNull SwiftType right, @NotNull SwiftCovariance kind, @NotNull SwiftContext context, @NotNull String comment) {
  }

  @NotNull
  public Result addSubstitution(@NotNull SwiftGenericSymbol genericSymbol, @NotNull SwiftType substitution, @NotNull SwiftCovariance covariance, @NotNull SwiftContext context) {
    // With no binding yet, the symbol's declared supertypes give the starting value. If that
    // starting value is used, existingValue stays null, so any non-null result is stored and
    // reported as updated.
    final Value existingValue = getExistingValue(genericSymbol);
    final Value valueToUse = existingValue != null ? existingValue : getInitialValue(genericSymbol);

    SimpleValue newValue = new SimpleValue(substitution, covariance);
    Value value = updateValue(valueToUse, newValue, context);

    // Null from updateValue means the new substitution conflicts with the current binding, and
    // nothing is stored.
    if (value == null) {
      return Result.failed;
    }

    // Comparison is by identity: update returning the very same object counts as no change.
    if (value == existingValue){
      return Result.nothingChanged;
    }

    addValue(genericSymbol, value);
    return Result.updated;
  }

  @NotNull
  public Result addSelfSubstitution(@NotNull SwiftClassType substitution, @NotNull SwiftCovariance covariance, @NotNull SwiftContext context) {
    final SimpleValue substitutionValue = new SimpleValue(substitution, covariance);
    // Self gets no supertype seeding, and its first substitution is stored as given.
    if(mySelf != null){
      final Value value = mySelf.update(substitutionValue, context);
      if (value == null) {
        return Result.failed;
      }
      else if(value == mySelf) {
        return Result.nothingChanged;
      }
      mySelf = value;
    }
    else{
      mySelf = substitutionValue;
    }
    return Result.updated;
  }

  @NotNull
  public SwiftConversionCostCounter getConversionCostCounter() {
    return myConversionCostCounter;
  }

  @Nullable
  public Value getValue(@NotNull GenericVariable symbol){
    return myMap.get(symbol);
  }

  /**
   * Null here makes updateValue take the new value unchanged. Otherwise, for example, supertypes
   * [P, Q] become the resolved composition of P and Q, marked contravariant.
   */
  @Nullable
  private static Value getInitialValue(@NotNull SwiftGenericSymbol symbol) {
    List<SwiftClassType> superTypes = symbol.getSuperTypes();
    if (superTypes.isEmpty()) {
      return null;
    }
    SwiftType composition = SwiftTypeFactory.getInstance().createProtocolCompositionType(superTypes).resolveType();
    return new SimpleValue(composition, contravariant);
  }

  @NotNull
  public SwiftSubstitutor buildSubstitutor() {
    // When nothing has been recorded, the shared EMPTY substitutor is returned instead of building
    // empty maps.
    if (myMap.isEmpty() && myAssociatedTypeMap.isEmpty() && mySelf == null) {
      return SwiftSubstitutor.EMPTY;
    }
    final Map<SwiftGenericParameterSymbol, SwiftType> map = getTypeMap(myMap);
    final Map<String, SwiftType> associatedTypeMap = getTypeMap(myAssociatedTypeMap);
    final SwiftType selfType = mySelf != null ? mySelf.getType() : null;
    final SwiftTypeSymbol selfSymbol = SwiftTypeUtil.resolveClassTypeSymbol(selfType);
    // The resolved Self symbol is passed for both Self arguments. The maps come fresh from
    // getTypeMap, so later builder changes do not reach the built substitutor.
    return SwiftSubstitutorImpl.createWithoutCopying(map, associatedTypeMap, selfSymbol, selfSymbol);
  }

  @NotNull
  private static <K> Map<K, SwiftType> getTypeMap(@NotNull Map<K, Value> originalMap) {
    final Map<K, SwiftType> map = new HashMap<>();
    for (Map.Entry<K, Value> entry : originalMap.entrySet()) {
      K key = entry.getKey();
      SwiftType value = entry.getValue().getType();
      map.put(key, value);
    }
    return map;
  }

  @Nullable
  private static Value updateValue(@Nullable Value existingValue, @NotNull SimpleValue newValue, @NotNull SwiftContext context) {
    if(existingValue == null) return newValue;
    return existingValue.update(newValue, context);
  }

  /**
   * Parameter symbols go into myMap keyed by the symbol. Any other generic symbol is stored by
   * name, so two associated types with the same name share one entry. getExistingValue must use
   * the same dispatch.
   */
  private void addValue(@NotNull SwiftGenericSymbol genericSymbol, @NotNull Value value) {
    if (genericSymbol instanceof SwiftGenericParameterSymbol) {
      myMap.put((SwiftGenericParameterSymbol)genericSymbol, value);
    }
    else {
      myAssociatedTypeMap.put(genericSymbol.getName(), value);
    }
  }

  @Nullable
  private Value getExistingValue(@NotNull SwiftGenericSymbol genericSymbol) {
    if (genericSymbol instanceof SwiftGenericParameterSymbol) {
      return myMap.get((SwiftGenericParameterSymbol)genericSymbol);
    }
    else {
      return myAssociatedTypeMap.get(genericSymbol.getName());
    }
  }
}
