/*
 * Rewrites a Swift type by replacing generic parameters, associated types and Self with the
 * bindings held by one substitutor, walking the type's structure as a visitor. Each visit method
 * substitutes the component types first. It returns the original instance when every component
 * comes back identical by reference, so callers can test for "no change" with ==; otherwise it
 * builds a new type from the substituted parts. Class types are resolved to a symbol: generic
 * parameters are looked up directly, and other type symbols are rebuilt as immediate class types
 * whose substitutor merges the resolution's own bindings, re-visited, with this visitor's Self
 * bindings.
 */
package com.jetbrains.swift.psi.impl.types.substitution;

import com.intellij.openapi.util.Ref;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftTypeReference;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.impl.types.DelegatingTupleItem;
import com.jetbrains.swift.psi.impl.types.SwiftArrayTypeImpl;
import com.jetbrains.swift.psi.impl.types.SwiftDictionaryTypeImpl;
import com.jetbrains.swift.psi.impl.types.SwiftEllipsisTypeImpl;
import com.jetbrains.swift.psi.impl.types.SwiftImmediateClassType;
import com.jetbrains.swift.psi.impl.types.SwiftImplementationMetaType;
import com.jetbrains.swift.psi.impl.types.SwiftImplicitlyUnwrappedTypeImpl;
import com.jetbrains.swift.psi.impl.types.SwiftInoutTypeImpl;
import com.jetbrains.swift.psi.impl.types.SwiftOptionalTypeImpl;
import com.jetbrains.swift.psi.impl.types.SwiftProtocolCompositionTypeImpl;
import com.jetbrains.swift.psi.impl.types.SwiftProtocolMetaType;
import com.jetbrains.swift.psi.impl.types.SwiftTupleTypeImpl;
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil;
import com.jetbrains.swift.psi.types.SwiftArrayType;
import com.jetbrains.swift.psi.types.SwiftClassType;
import com.jetbrains.swift.psi.types.SwiftDictionaryType;
import com.jetbrains.swift.psi.types.SwiftEllipsisType;
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType;
import com.jetbrains.swift.psi.types.SwiftFunctionType;
import com.jetbrains.swift.psi.types.SwiftImplicitlyUnwrappedType;
import com.jetbrains.swift.psi.types.SwiftInoutType;
import com.jetbrains.swift.psi.types.SwiftMetaType;
import com.jetbrains.swift.psi.types.SwiftOptionalType;
import com.jetbrains.swift.psi.types.SwiftProtocolCompositionType;
import com.jetbrains.swift.psi.types.SwiftSelfType;
import com.jetbrains.swift.psi.types.SwiftSoftType;
import com.jetbrains.swift.psi.types.SwiftSubstitutor;
import com.jetbrains.swift.psi.types.SwiftTupleType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.psi.types.SwiftTypeVisitor;
import com.jetbrains.swift.psi.types.SwiftVoidType;
import com.jetbrains.swift.psi.types.sequence.SwiftSequencedType;
import com.jetbrains.swift.symbols.SwiftAttributesInfo;
import com.jetbrains.swift.symbols.SwiftExtensionSymbol;
import com.jetbrains.swift.symbols.SwiftGenericParameterSymbol;
import com.jetbrains.swift.symbols.SwiftGenericSymbol;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;
import com.jetbrains.swift.symbols.SwiftProtocolSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class SwiftSubstitutionVisitor extends SwiftTypeVisitor<SwiftType> {
  /**
   * Supplies bindings for generic symbols, for associated type names and the Self symbol; it is
   * set once and read by every visit method.
   */
  @NotNull private final SwiftSubstitutor mySubstitutor;

  public SwiftSubstitutionVisitor(@NotNull SwiftSubstitutor substitutor) {
    mySubstitutor = substitutor;
  }

  @Override
  public SwiftType visitType(SwiftType type) {
    // Fallback for type kinds without their own override: nothing inside them is substituted.
    return type;
  }

  @Override
  public SwiftType visitUnknown(SwiftType unknown) {
    return unknown;
  }

  @Override
  public SwiftType visitClassType(SwiftClassType type) {
    SwiftType resolvedType = type.resolveType();
    // A class type that resolves to Self is sent back through accept so that visitSelfType
    // replaces it with the substitutor's Self symbol.
    if (resolvedType instanceof SwiftSelfType) {
      return resolvedType.accept(this);
    }
    SwiftSymbolResult<? extends SwiftTypeSymbol> symbolResult = type.advancedResolve();
    // Unresolvable references are kept as written rather than replaced by a guess.
    if (!symbolResult.isValidResult()) {
      return type;
    }
    SwiftTypeSymbol symbol = symbolResult.getSymbol();
    if (symbol == null) {
      return type;
    }
    if (symbol instanceof SwiftGenericSymbol) {
      // A reference to a generic parameter is replaced by its binding, e.g. T with {T: Int}
      // becomes Int; a binding that is itself Self is visited again so Self is resolved too, and
      // no binding keeps the original type.
      SwiftType substituted = mySubstitutor.getSubstitution((SwiftGenericSymbol)symbol);
      if (substituted instanceof SwiftSelfType) {
        return substituted.accept(this);
      }
      return substituted != null ? substituted : type;
    }
    // A concrete type or alias is rebuilt so the bindings from its own resolution are carried
    // through this visitor.
    return substituteTypeSymbol(symbol, symbolResult.getSubstitutor(), type.getContext(), type.getAttributes());
  }

  @NotNull
  private SwiftType substituteTypeSymbol(@NotNull SwiftTypeSymbol symbol,
                                         @NotNull SwiftSubstitutor originalSubstitutor,
                                         @Nullable final SwiftMemberSymbol context,
                                         @NotNull final SwiftAttributesInfo attributes) {
    // Only declared types and type aliases may reach here; generic parameters were handled by the
    // caller.
    SwiftDeclarationKind kind = symbol.getDeclarationKind();
    assert kind.isDeclarationType() || kind == SwiftDeclarationKind.typeAlias : kind;

    // The protocol branch fills the associated-type map keyed by name, while the other branch
    // fills the generic-parameter map.
    if (symbol instanceof SwiftProtocolSymbol) {
      // Protocols are substituted through their associated types
      Map<String, SwiftType> map = ContainerUtil.newHashMap();

      Set<String> associatedTypes =
        ((SwiftProtocolSymbol)symbol).getAssociatedTypes().stream().map(a -> a.getName()).collect(Collectors.toSet());
      for (String g : associatedTypes) {
        // The resolution's binding wins and is re-visited so that any generic parameters it
        // mentions get this visitor's bindings, e.g. Element bound to T with T mapped to Int
        // yields Element: Int; otherwise the visitor's own binding for that name is used.
        SwiftType original = originalSubstitutor.getSubstitution(g);
        SwiftType substituted;
        if (original != null) {
          substituted = original.accept(this);
        }
        else {
          SwiftType substitution = mySubstitutor.getSubstitution(g);
          substituted = substitution != null ? substitution : SwiftType.UNKNOWN;
        }
        // UNKNOWN results are left out, so the new substitutor has no entry for that name rather
        // than an unknown one.
        if (substituted != SwiftType.UNKNOWN) {
          map.put(g, substituted);
        }
      }

      HashMap<SwiftGenericParameterSymbol, SwiftType> genericParameters = ContainerUtil.newHashMap();
      SwiftTypeSymbol self = mySubstitutor.getSelf();
      // The generic parameters of the visitor's Self symbol are carried into the new substitutor;
      // without a Self, the resolution's Self is kept but none of its parameters are copied.
      if (self != null) {
        for (SwiftGenericParameterSymbol parameter : self.getGenericParameters()) {
          SwiftType substituted = mySubstitutor.substitute(parameter);
          if (substituted != SwiftType.UNKNOWN) {
            genericParameters.put(parameter, substituted);
          }
        }
      } else {
        self = originalSubstitutor.getSelf();
      }

      SwiftImmediateClassType type =
        new SwiftImmediateClassType(symbol, SwiftSubstitutorImpl.create(genericParameters, map, self), context, attributes);
      return type;
    } else {
      Map<SwiftGenericParameterSymbol, SwiftType> map = ContainerUtil.newHashMap();

      for (SwiftGenericParameterSymbol parameter : symbol.getGenericParameters()) {
        // The resolution's binding for each of the symbol's own generic parameters is passed
        // through this visitor, so nested generic references pick up the outer bindings.
        SwiftType original = originalSubstitutor.substitute(parameter);
        SwiftType substituted = original.accept(this);
        if (substituted != SwiftType.UNKNOWN) {
          map.put(parameter, substituted);
        }
      }

      SwiftTypeSymbol self = mySubstitutor.getSelf();
      if (self != null) {
        for (SwiftGenericParameterSymbol parameter : self.getGenericParameters()) {
          SwiftType substituted = mySubstitutor.substitute(parameter);
          // The symbol's own parameters take precedence; bindings for Self's parameters only fill
          // in the ones not already present.
          if (!map.containsKey(parameter) && substituted != SwiftType.UNKNOWN) {
            map.put(parameter, substituted);
          }
        }
      } else {
        self = originalSubstitutor.getSelf();
      }

      // Non-protocol types have no associated-type bindings, so that map is empty.
      SwiftImmediateClassType type = new SwiftImmediateClassType(symbol, SwiftSubstitutorImpl.create(map, Collections.emptyMap(), self), context
        , attributes);
      return type;
    }
  }

  @Override
  public SwiftType visitArrayType(SwiftArrayType type) {
    SwiftType componentType = type.getComponentType();
    // The array is rebuilt only when the element type changed by identity; the new instance reuses
    // the original reference's file and project.
    SwiftType substituted = componentType.accept(this);
    if (substituted != componentType) {
      SwiftTypeReference reference = type.getReference();
      return new SwiftArrayTypeImpl(substituted, reference.getContainingFile(), reference.getProject());
    }
    return type;
  }

  @Override
  public SwiftType visitEllipsisType(SwiftEllipsisType type) {
    SwiftType componentType = type.getComponentType();
    // Same identity check as arrays: an unchanged component returns the original ellipsis type.
    SwiftType substituted = componentType.accept(this);
    if (substituted == componentType) {
      return type;
    }
    SwiftTypeReference reference = type.getReference();
    return new SwiftEllipsisTypeImpl(substituted, reference.getContainingFile(), reference.getProject());
  }

  @Override
  public SwiftType visitDictionaryType(SwiftDictionaryType type) {
    SwiftType keyType = type.getKeyType();
    SwiftType valueType = type.getValueType();
    // Key and value are both always visited; the dictionary is rebuilt if either one changed.
    SwiftType keySubstituted = keyType.accept(this);
    SwiftType valueSubstituted = valueType.accept(this);
    if (keySubstituted == keyType && valueSubstituted == valueType) {
      return type;
    }
    SwiftTypeReference reference = type.getReference();
    return new SwiftDictionaryTypeImpl(keySubstituted, valueSubstituted, reference.getContainingFile(), reference.getProject());
  }

  @Override
  public SwiftType visitFunctionType(SwiftFunctionType type) {
    SwiftFunctionDomainType domainType = type.getDomain();
    SwiftType imageType = type.getImage();
    // The parameter list is substituted by the substitutor itself rather than visited here, while
    // the result type goes through this visitor.
    SwiftFunctionDomainType domainSubstituted = mySubstitutor.substitute(domainType);
    SwiftType imageSubstituted = imageType.accept(this);
    if (domainSubstituted == domainType && imageSubstituted == imageType) {
      return type;
    }
    return type.substitute(domainSubstituted, imageSubstituted);
  }

  @Override
  public SwiftType visitImplicitlyUnwrappedType(SwiftImplicitlyUnwrappedType type) {
    SwiftType componentType = type.getComponent();
    // Same identity rule as optionals; wrap builds the replacement from the original reference's
    // file and project.
    SwiftType substituted = componentType.accept(this);
    return substituted == componentType ? type : SwiftImplicitlyUnwrappedTypeImpl.wrap(substituted, type.getReference()
      .getContainingFile(), type.getReference().getProject());
  }

  @Override
  public SwiftType visitOptionalType(SwiftOptionalType type) {
    SwiftType componentType = type.getComponent();
    // An optional is rebuilt only when its wrapped type changed.
    SwiftType substituted = componentType.accept(this);
    return substituted == componentType
           ? type
           : new SwiftOptionalTypeImpl(substituted, type.getReference().getContainingFile(), type.getReference().getProject());
  }

  @Override
  public SwiftType visitTupleType(SwiftTupleType type) {
    List<SwiftSequencedType.Item> items = type.getItems();
    // Unlike the other containers, a tuple is always rebuilt: each item is wrapped with the
    // substitutor, so the result is never the original instance.
    List<SwiftSequencedType.Item> substitutedItems = ContainerUtil.map(items, (item) -> new DelegatingTupleItem(item, mySubstitutor));
    return SwiftTupleTypeImpl.buildTupleTypeFromItems(substitutedItems, type.getProducer(), type.getAttributes());
  }

  @Override
  public SwiftType visitProtocolCompositionType(SwiftProtocolCompositionType type) {
    List<SwiftClassType> protocols = type.getProtocols();
    // A Ref is used because the lambda cannot assign a local variable; it records whether any
    // member changed.
    Ref<Boolean> changed = Ref.create(false);
    List<SwiftClassType> substitutedProtocols = ContainerUtil.mapNotNull(
      protocols,
      protocol -> {
        SwiftType substituted = protocol.accept(this);
        if (substituted != protocol) changed.set(true);
        // Members that no longer substitute to a class type are dropped from the composition, but
        // their replacement still counts as a change.
        return substituted instanceof SwiftClassType ? (SwiftClassType)substituted : null;
      }
    );
    if (changed.get()) {
      return SwiftProtocolCompositionTypeImpl.newInstance(substitutedProtocols, type.isSwift3());
    }
    return type;
  }

  @Override
  public SwiftType visitInoutType(SwiftInoutType type) {
    SwiftType componentType = type.getComponent();
    SwiftType substituted = componentType.accept(this);
    if (substituted == componentType) {
      return type;
    }
    else {
      // Only a changed component produces a new inout type.
      return SwiftInoutTypeImpl.newInoutType(substituted);
    }
  }

  @Override
  public SwiftType visitNil(SwiftType type) {
    // Nil, soft and void types have no components to substitute and come back unchanged.
    return type;
  }

  @Override
  public SwiftType visitSoftType(SwiftSoftType type) {
    return type;
  }

  @Override
  public SwiftType visitSelfType(SwiftSelfType type) {
    SwiftTypeSymbol self = mySubstitutor.getSelf();
    // An extension as Self is replaced by the type it extends, so Self names the extended type
    // itself.
    if (self instanceof SwiftExtensionSymbol) {
      self = ((SwiftExtensionSymbol)self).getBaseTypeSymbol();
    }
    if (self == null) {
      return type;
    }

    SwiftSymbolResult<? extends SwiftTypeSymbol> result = type.advancedResolve();
    // Without a Self symbol or a valid resolution of the Self reference, the Self type is kept as
    // written.
    if (!result.isValidResult()) {
      return type;
    }
    // The new class type carries the whole substitutor, so the Self type's generic parameters keep
    // this visitor's bindings.
    return new SwiftImmediateClassType(self, mySubstitutor, null);
  }

  @Override
  public SwiftType visitVoidType(SwiftVoidType type) {
    return type;
  }

  @Override
  public SwiftType visitMetaType(SwiftMetaType type) {
    SwiftType component = type.getComponent();
    SwiftType substitutedComponent = component.accept(this);
    // An unchanged component returns the original metatype instance.
    if (substitutedComponent == component) {
      return type;
    }

    if (type instanceof SwiftImplementationMetaType && !((SwiftImplementationMetaType)type).isTypeOfResult()) {
      // When the original component did not resolve to a generic parameter, an implementation
      // metatype keeps its kind.
      if (!(SwiftTypeUtil.resolveClassTypeSymbol(component) instanceof SwiftGenericSymbol)) {
        return new SwiftImplementationMetaType(substitutedComponent);
      }
      // A generic parameter substituted by a protocol composition or by a protocol declaration
      // switches to a protocol metatype, e.g. T.Type with T bound to a protocol.
      if (substitutedComponent instanceof SwiftProtocolCompositionType) {
        return new SwiftProtocolMetaType(substitutedComponent);
      }
      if (substitutedComponent instanceof SwiftClassType) {
        SwiftTypeSymbol typeSymbol = ((SwiftClassType)substitutedComponent).resolveToSymbol();
        if (typeSymbol != null && typeSymbol.getDeclarationKind() == SwiftDeclarationKind.protocolDeclaration) {
          return new SwiftProtocolMetaType(substitutedComponent);
        }
      }
    }

    // In all remaining cases the new metatype's kind follows isProtocol of the original.
    return type.isProtocol() ? new SwiftProtocolMetaType(substitutedComponent) : new SwiftImplementationMetaType(substitutedComponent);
  }
}
