/*
 * Models the parameter list of a Swift function type as an ordered array of parameter items, which
 * callers can query, map call arguments or another domain onto, and compare. Items come in two
 * kinds: bare-type items that carry only a SwiftType, and symbol-backed items that take their
 * type, label, optionality and default value from a resolved symbol. Argument mapping is handed to
 * mapper classes that receive this domain as the target. equals compares internal names and then
 * defers to hasSameSignature, which checks flags and external labels at every position before
 * comparing any types.
 */
package com.jetbrains.swift.psi.impl.types;

import com.intellij.psi.ResolveState;
import com.jetbrains.swift.codeinsight.resolve.SwiftPropertyWrapperUtil;
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveResult;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult;
import com.jetbrains.swift.codeinsight.resolve.mapping.SwiftCallArgumentMap;
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftSymbolProcessor;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.impl.types.sequence.MapBuilder;
import com.jetbrains.swift.psi.impl.types.sequence.SwiftFunctionCallMapper;
import com.jetbrains.swift.psi.impl.types.sequence.SwiftFunctionTupleAssignabilityMapper;
import com.jetbrains.swift.psi.types.SwiftContext;
import com.jetbrains.swift.psi.types.SwiftEllipsisType;
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType;
import com.jetbrains.swift.psi.types.SwiftSubstitutor;
import com.jetbrains.swift.psi.types.SwiftTupleType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.psi.types.SwiftTypeObjectBase;
import com.jetbrains.swift.psi.types.SwiftTypeVisitor;
import com.jetbrains.swift.psi.types.sequence.SwiftTypeCheckerWithVariance;
import com.jetbrains.swift.symbols.SwiftInitializerOwnerSymbol;
import com.jetbrains.swift.symbols.SwiftParameterSymbol;
import com.jetbrains.swift.symbols.SwiftSymbol;
import com.jetbrains.swift.symbols.SwiftVariableSymbol;
import com.jetbrains.swift.symbols.impl.SwiftArgumentSymbol;

import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftFunctionDomainTypeImpl extends SwiftTypeObjectBase implements SwiftFunctionDomainType {

  /**
   * Position i holds parameter i. Every method here reads this array, so it must be assigned
   * before any of them runs.
   */
  private ParameterItem[] myItems;

  /**
   * The caller's array is stored as is, without copying.
   */
  SwiftFunctionDomainTypeImpl(@NotNull ParameterItem[] items) {
    myItems = items;
  }

  @Deprecated
  public SwiftFunctionDomainTypeImpl() {}

  @Override
  public boolean isVariadic() {
    // True as soon as any item is variadic; an empty domain is never variadic.
    for (ParameterItem item : myItems) {
      if (item.isVariadic()) {
        return true;
      }
    }
    return false;
  }

  @Nullable
  @Override
  public <State> SwiftCallArgumentMap<State> mapFunctionDomain(@NotNull SwiftFunctionDomainType domainType,
                                                               @NotNull SwiftTypeCheckerWithVariance<State> typeChecker,
                                                               @NotNull State initialState) {
    // This domain is the first argument and the other domain the second; a null map from the
    // mapper is passed straight through.
    return new SwiftFunctionTupleAssignabilityMapper<>(this, domainType, typeChecker, initialState).map();
  }

  @Override
  public boolean processItems(@NotNull SwiftSymbolProcessor processor) {
    for (ParameterItem item : myItems) {
      // Bare-type items give an empty resolve result; when no symbol result comes back, the item
      // is skipped and the loop moves on.
      SwiftSymbolResult<? extends SwiftSymbol> symbolResult = item.getResolveResult().asSymbolResult();
      if (symbolResult != null) {
        SwiftSymbol symbol = symbolResult.getSymbol();
        SwiftSubstitutor substitutor = symbolResult.getSubstitutor();
        // No substitution state is attached when the substitutor is EMPTY; the processor gets the
        // initial state instead.
        ResolveState state = substitutor != SwiftSubstitutor.EMPTY ? substitutor.asResolveState() : ResolveState.initial();
        // A false from the processor stops the walk at once and is passed up to the caller.
        if (!processor.process(symbol, state)) {
          return false;
        }
      }
    }
    return true;
  }

  @Override
  public int itemCount() {
    return myItems.length;
  }

  @Override
  public <T> T accept(@NotNull SwiftTypeVisitor<T> visitor) {
    return visitor.visitFunctionDomainType(this);
  }

  @NotNull
  @Override
  public List<ParameterItem> getItems() {
    // The returned list is unmodifiable, so changing it does not reach myItems.
    return List.of(myItems);
  }

  @NotNull
  @Override
  public ParameterItem get(int index) {
    // Out-of-range indexes are not checked here and fail with the array's own exception.
    return myItems[index];
  }

  @Nullable
  @Override
  public <State> SwiftCallArgumentMap<State> mapTupleArguments(@NotNull SwiftTupleType tuple,
                                                               @NotNull SwiftContext context,
                                                               @NotNull SwiftTypeCheckerWithVariance<State> typeChecker,
                                                               @NotNull State initialState,
                                                               boolean partial) {
    // A fresh mapper is built for each attempt; the flag selects the closure scan direction
    return SwiftFunctionCallMapper.mapWithSwift6Fallback(useForwardClosureScan -> {
      // The builder is paired with this domain and the call tuple, so each attempt starts with an
      // empty map.
      MapBuilder<State> builder = new MapBuilder<>(this, tuple);
      // The mapper's result is a pair, and only its second part, the argument map, is returned.
      return new SwiftFunctionCallMapper<>(this, tuple.getItems(), context, builder, typeChecker, initialState,
                                            partial, useForwardClosureScan);
    }).getSecond();
  }

  @Override
  public int hashCode() {
    // Flags, both names and the type are folded in order for each item. For one variadic item with
    // null names and type hash h, the steps give 0, 1, 31, 961 and then 29791 + h.
    int result = 0;
    for (ParameterItem parameter : myItems) {
      result = result * 31 + (parameter.isOptional() ? 1 : 0);
      result = result * 31 + (parameter.isVariadic() ? 1 : 0);
      result = result * 31 + Objects.hashCode(parameter.getInternalName());
      result = result * 31 + Objects.hashCode(parameter.getExternalName());
      result = result * 31 + parameter.getSwiftType().hashCode();
    }
    return result;
  }

  @Override
  public boolean hasSameSignature(@NotNull SwiftFunctionDomainType other, @Nullable SwiftContext context) {
    if (this == other) return true;
    // The classes must match exactly, so any other implementation of the interface never has the
    // same signature.
    if (getClass() != other.getClass()) return false;
    ParameterItem[] otherParameters = ((SwiftFunctionDomainTypeImpl)other).myItems;
    if (myItems.length != otherParameters.length) return false;
    for (int i = 0; i < myItems.length; i++) {
      ParameterItem myParameter = myItems[i];
      ParameterItem otherParameter = otherParameters[i];
      // Flags and external labels are checked at every position before any type is compared.
      // Internal names are left out, so domains that differ only in internal names still match
      // here.
      if (myParameter.isOptional() != otherParameter.isOptional()) return false;
      if (myParameter.isVariadic() != otherParameter.isVariadic()) return false;
      if (!Objects.equals(myParameter.getExternalName(), otherParameter.getExternalName())) return false;
    }
    for (int i = 0; i < myItems.length; i++) {
      SwiftType type = myItems[i].getSwiftType();
      SwiftType otherType = otherParameters[i].getSwiftType();
      // With a context, types are compared through equalsInContext; without one, through plain
      // equals.
      if (context != null) {
        if (!type.equalsInContext(otherType, context)) return false;
      }
      else if (!type.equals(otherType)) return false;
    }
    return true;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null || getClass() != obj.getClass()) return false;
    SwiftFunctionDomainTypeImpl otherDomain = (SwiftFunctionDomainTypeImpl)obj;
    if (myItems.length != otherDomain.myItems.length) return false;
    for (int i = 0; i < myItems.length; i++) {
      // Internal names must match position by position first; the rest is checked by
      // hasSameSignature with no context.
      if (!Objects.equals(myItems[i].getInternalName(), otherDomain.myItems[i].getInternalName())) return false;
    }
    return hasSameSignature(otherDomain, null);
  }

  /**
   * An item with only a type: it has no label or internal name, is never optional, has no
   * initializer, and is variadic only when its type is an ellipsis type.
   */
  public static class ParameterItemImpl implements ParameterItem {
    private SwiftType myType;

    @Deprecated
    public ParameterItemImpl() {}

    public ParameterItemImpl(@NotNull SwiftType type) {
      myType = type;
    }

    @NotNull
    @Override
    public SwiftType getSwiftType() {
      return myType;
    }

    @NotNull
    @Override
    public SwiftResolveResult<? extends SwiftSymbol> getResolveResult() {
      // A bare type item has no symbol behind it
      return SwiftResolveResult.empty();
    }

    @Nullable
    @Override
    public String getExternalName() {
      return null;
    }

    @Override
    public boolean isOptional() {
      return false;
    }

    @Override
    public SwiftExpression getInitializer() {
      return null;
    }

    @Nullable
    @Override
    public String getInternalName() {
      return null;
    }

    @Override
    public boolean isVariadic() {
      return myType instanceof SwiftEllipsisType;
    }
  }

  /**
   * An item backed by a symbol; every query is answered from that symbol each time it is called.
   */
  public static class SymbolParameterItemImpl implements ParameterItem {
    private SwiftSymbol mySymbol;

    @Deprecated
    public SymbolParameterItemImpl() {}

    public SymbolParameterItemImpl(@NotNull SwiftSymbol symbol) {
      mySymbol = symbol;
    }

    @NotNull
    @Override
    public SwiftType getSwiftType() {
      // Only an exact Boolean.FALSE leads to the inferred storage type; a null or TRUE result
      // falls through to the symbol's own type.
      if (mySymbol instanceof SwiftVariableSymbol && SwiftPropertyWrapperUtil.isWrappedValueUninitialized((SwiftVariableSymbol)mySymbol, mySymbol.getProject())
          == Boolean.FALSE) {
        return SwiftPropertyWrapperUtil.inferStorageType(((SwiftVariableSymbol)mySymbol), mySymbol.getProject());
      }
      SwiftType type = mySymbol.getSwiftType();
      // A symbol without a type yields UNKNOWN, so this getter never returns null.
      return type != null ? type : SwiftType.UNKNOWN;
    }

    @NotNull
    @Override
    public SwiftSymbolResult<? extends SwiftSymbol> getResolveResult() {
      return SwiftSymbolResult.create(mySymbol);
    }

    @Nullable
    @Override
    public String getExternalName() {
      String name = mySymbol.getName();
      // A symbol that is itself a parameter item supplies its own external label, and its plain
      // name is ignored.
      if (mySymbol instanceof ParameterItem) {
        return ((ParameterItem)mySymbol).getExternalName();
      }
      // The "<unnamed>" name is treated as having no label at all.
      return "<unnamed>".equals(name) ? null : name;
    }

    @Override
    public boolean isOptional() {
      // A property-kind symbol counts as optional when it is not uninitialized. The cast assumes
      // that every property-kind symbol is a variable symbol.
      if (mySymbol.getDeclarationKind() == SwiftDeclarationKind.property) {
        return !((SwiftVariableSymbol)mySymbol).isUninitialized();
      }
      // For other symbols, only parameter symbols can be optional, and only when they say so.
      return mySymbol instanceof SwiftParameterSymbol && ((SwiftParameterSymbol)mySymbol).isOptional();
    }

    @Nullable
    @Override
    public SwiftExpression getInitializer() {
      // Initializer owners are checked before argument symbols; any other symbol has no
      // initializer.
      if (mySymbol instanceof SwiftInitializerOwnerSymbol) {
        return ((SwiftInitializerOwnerSymbol)mySymbol).getInitializer();
      }
      if (mySymbol instanceof SwiftArgumentSymbol) {
        return ((SwiftArgumentSymbol)mySymbol).getInitializer();
      }
      return null;
    }

    @Nullable
    @Override
    public String getInternalName() {
      // Both item kinds return null here, so the internal-name check in equals always passes for
      // them.
      return null;
    }

    @Override
    public boolean isVariadic() {
      // Only parameter symbols can be variadic; a variadic property or argument symbol is never
      // reported.
      return mySymbol instanceof SwiftParameterSymbol && ((SwiftParameterSymbol) mySymbol).isVariadic();
    }
  }
}
