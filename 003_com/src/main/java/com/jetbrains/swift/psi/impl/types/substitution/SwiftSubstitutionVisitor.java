/*
 * Rewrites a Swift type by walking it with this visitor and replacing generic parameters,
 * associated types and Self with the types held by a substitutor. When partial substitutions are
 * given, it can also infer a type for a generic variable. Composite types (arrays, optionals,
 * dictionaries, meta types and so on) visit their components and rebuild through the type factory
 * only when a component comes back as a different instance, so unchanged input returns the same
 * object. Class types are the main path: resolved generic symbols are looked up directly, and
 * other type symbols are rebuilt with a fresh substitutor whose entries are each visited in turn.
 * A set of type aliases, if given, makes any alias in it come back unchanged instead of being
 * expanded.
 */
package com.jetbrains.swift.psi.impl.types.substitution;

import com.intellij.openapi.util.Ref;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult;
import com.jetbrains.swift.codeinsight.resolve.recursive.GenericResolverImplKt;
import com.jetbrains.swift.codeinsight.resolve.recursive.GenericVariable;
import com.jetbrains.swift.codeinsight.resolve.recursive.Substitution;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftGlobalTypeReference;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftTypeReference;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftTypeSelfReference;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.impl.types.DelegatingTupleItem;
import com.jetbrains.swift.psi.impl.types.SwiftImplementationMetaType;
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil;
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtilKt;
import com.jetbrains.swift.psi.types.SwiftArrayType;
import com.jetbrains.swift.psi.types.SwiftClassType;
import com.jetbrains.swift.psi.types.SwiftContext;
import com.jetbrains.swift.psi.types.SwiftDictionaryType;
import com.jetbrains.swift.psi.types.SwiftEllipsisType;
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType;
import com.jetbrains.swift.psi.types.SwiftFunctionType;
import com.jetbrains.swift.psi.types.SwiftImplicitlyUnwrappedType;
import com.jetbrains.swift.psi.types.SwiftInoutType;
import com.jetbrains.swift.psi.types.SwiftMetaType;
import com.jetbrains.swift.psi.types.SwiftOptionalType;
import com.jetbrains.swift.psi.types.SwiftPartialType;
import com.jetbrains.swift.psi.types.SwiftProtocolCompositionType;
import com.jetbrains.swift.psi.types.SwiftReferenceClassType;
import com.jetbrains.swift.psi.types.SwiftSelfType;
import com.jetbrains.swift.psi.types.SwiftSoftType;
import com.jetbrains.swift.psi.types.SwiftSubstitutor;
import com.jetbrains.swift.psi.types.SwiftTupleType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.psi.types.SwiftTypeFactory;
import com.jetbrains.swift.psi.types.SwiftTypeVisitor;
import com.jetbrains.swift.psi.types.SwiftVoidType;
import com.jetbrains.swift.psi.types.sequence.SwiftSequencedType;
import com.jetbrains.swift.symbols.SwiftExtensionSymbol;
import com.jetbrains.swift.symbols.SwiftGenericParameterSymbol;
import com.jetbrains.swift.symbols.SwiftGenericSymbol;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;
import com.jetbrains.swift.symbols.SwiftProtocolSymbol;
import com.jetbrains.swift.symbols.SwiftSymbol;
import com.jetbrains.swift.symbols.SwiftTypeAliasSymbol;
import com.jetbrains.swift.symbols.SwiftTypeAttributesInfo;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class SwiftSubstitutionVisitor extends SwiftTypeVisitor<SwiftType> {
  private final SwiftTypeFactory myTypeFactory = SwiftTypeFactory.getInstance();

  @NotNull
  private final SwiftSubstitutor mySubstitutor;

  /**
   * Null when built with the one-argument constructor; only when it is non-null can visitClassType
   * infer types for generic variables.
   */
  @Nullable
  private final MultiMap<GenericVariable, Substitution> myPartialSubstitution;

  /**
   * Stays null until setSeenTypeAliases is called; while it is null, visitClassType does no alias
   * check.
   */
  @Nullable
  private Set<SwiftTypeAliasSymbol> mySeenTypeAliases;

  SwiftSubstitutionVisitor(@NotNull SwiftSubstitutor substitutor) {
    mySubstitutor = substitutor;
    myPartialSubstitution = null;
  }

  SwiftSubstitutionVisitor(@NotNull SwiftSubstitutor substitutor,
                           @NotNull MultiMap<GenericVariable, Substitution> partialSubstitution) {
    mySubstitutor = substitutor;
    myPartialSubstitution = partialSubstitution;
  }

  /**
   * Keeps the caller's set by reference, so entries the caller adds later also affect this
   * visitor.
   */
  public void setSeenTypeAliases(@NotNull Set<SwiftTypeAliasSymbol> seenTypeAliases) {
    mySeenTypeAliases = seenTypeAliases;
  }

  @Override
  public SwiftType visitType(@NotNull SwiftType type) {
    return type;
  }

  @Override
  public SwiftType visitUnknown(@NotNull SwiftType unknown) {
    return unknown;
  }

  @Override
  public SwiftType visitReferenceClassType(@NotNull SwiftReferenceClassType type) {
    // The partial-type lookup wins when it finds something; a null result falls back to the
    // inherited handling of reference class types.
    SwiftType substitutionUsingPartialTypes = substituteReferenceUsingPartialType(type.getReference());
    if (substitutionUsingPartialTypes != null) return substitutionUsingPartialTypes;
    return super.visitReferenceClassType(type);
  }

  @Nullable
  private SwiftType substituteReferenceUsingPartialType(@NotNull SwiftTypeReference reference) {
    SwiftSymbol symbol = reference.resolve();
    if (symbol instanceof SwiftGenericSymbol) {
      SwiftTypeReference qualifier = reference.getQualifier();
      if (qualifier == null || qualifier instanceof SwiftTypeSelfReference) {
        return mySubstitutor.getSubstitution((SwiftGenericSymbol)symbol);
      }
      SwiftType substitutedQualifierType = substituteReferenceUsingPartialType(qualifier);
      if (substitutedQualifierType instanceof SwiftPartialType) {
        return ((SwiftPartialType)substitutedQualifierType).getSubstitution((SwiftGenericSymbol)symbol);
      }
    }
    return null;
  }

  @Override
  public SwiftType visitClassType(@NotNull SwiftClassType type) {
    SwiftSymbolResult<? extends SwiftTypeSymbol> symbolResult = type.advancedResolve().asSymbolResult();
    // An unresolved class type cannot be substituted, so it comes back unchanged.
    if (symbolResult == null) {
      return type;
    }
    SwiftSelfType selfType = SwiftTypeUtil.getSelfType(type);
    // A class type that stands for Self is routed through visitSelfType, which replaces it with
    // the substitutor's Self.
    if (selfType != null) {
      return selfType.accept(this);
    }
    SwiftTypeSymbol symbol = symbolResult.getSymbol();

    // An alias already in the seen set comes back unchanged rather than being expanded.
    if (symbol instanceof SwiftTypeAliasSymbol && mySeenTypeAliases != null) {
      if (mySeenTypeAliases.contains(symbol)) {
        return type;
      }
    }
    if (symbol instanceof SwiftGenericSymbol) {
      // A direct entry in mySubstitutor takes priority over inference.
      SwiftType substituted = mySubstitutor.getSubstitution((SwiftGenericSymbol)symbol);
      if (substituted != null) {
        return substituted;
      }
      // Without partial substitutions, or for a generic symbol that is not a GenericVariable, the
      // original type is kept as the candidate.
      SwiftType inferred = type;
      if (symbol instanceof GenericVariable && myPartialSubstitution != null) {
        inferred = GenericResolverImplKt.inferType((GenericVariable)symbol, mySubstitutor, myPartialSubstitution);
      }
      // A reference-typed candidate whose reference is global gets its qualifier substituted. Any
      // other candidate, or a null result, falls back to the candidate itself.
      if (inferred instanceof SwiftReferenceClassType) {
        substituted = substituteReferenceQualifier((SwiftReferenceClassType)inferred);
        if (substituted != null) {
          return substituted;
        }
      }
      return inferred;
    }

    // Non-generic type symbols are rebuilt with their own generic arguments substituted, keeping
    // the original context and attributes.
    return substituteTypeSymbol(symbol, symbolResult.getSubstitutor(), type.getContext(), type.getAttributes());
  }

  @Nullable
  public SwiftType substituteReferenceQualifier(@NotNull SwiftReferenceClassType type) {
    SwiftTypeReference reference = type.getReference();
    if (reference instanceof SwiftGlobalTypeReference) {
      return ((SwiftGlobalTypeReference)reference).substitute(mySubstitutor);
    }
    return null;
  }

  @NotNull
  private SwiftType substituteTypeSymbol(@NotNull SwiftTypeSymbol symbol,
                                         @NotNull SwiftSubstitutor originalSubstitutor,
                                         @Nullable SwiftMemberSymbol context,
                                         @NotNull SwiftTypeAttributesInfo attributes) {
    SwiftDeclarationKind kind = symbol.getDeclarationKind();
    // This method expects only declared types or type aliases.
    assert kind.isDeclarationType() || kind == SwiftDeclarationKind.typeAlias : kind;

    // These maps become the new type's substitutor. Entries that come out as UNKNOWN are left out,
    // so they stay unbound rather than being set to UNKNOWN.
    Map<SwiftGenericParameterSymbol, SwiftType> genericParameterMap = new HashMap<>();
    Map<String, SwiftType> associatedTypeMap = new HashMap<>();
    // Protocols are keyed by associated-type name; collecting the names into a set removes
    // duplicates. A value from the original substitutor is visited, so it is substituted too. A
    // name missing there is looked up in mySubstitutor and used as is, without visiting.
    if (symbol instanceof SwiftProtocolSymbol) {
      Set<String> associatedTypes =
        ((SwiftProtocolSymbol)symbol).getAssociatedTypes().stream().map(a -> a.getName()).collect(Collectors.toSet());
      for (String g : associatedTypes) {
        SwiftType original = originalSubstitutor.getSubstitution(g);
        SwiftType substituted;
        if (original != null) {
          substituted = original.accept(this);
        }
        else {
          SwiftType substitution = mySubstitutor.getSubstitution(g);
          substituted = substitution != null ? substitution : SwiftType.UNKNOWN;
        }
        if (substituted != SwiftType.UNKNOWN) {
          associatedTypeMap.put(g, substituted);
        }
      }
    }
    else {
      // Non-protocol types are keyed by their collected generic parameters instead of by name.
      List<SwiftGenericParameterSymbol> collectedGenerics = SwiftSubstitutionUtil.collectGenerics(symbol, true);
      // If an alias does not declare every collected generic parameter itself, the alias target is
      // expanded and visited instead, when a target exists. Otherwise the code falls through to
      // ordinary parameter mapping.
      if (symbol instanceof SwiftTypeAliasSymbol && !symbol.getEffectiveGenericParameters().containsAll(collectedGenerics)) {
        SwiftType target = SwiftTypeAliasUtil.getTypeAliasTarget(((SwiftTypeAliasSymbol)symbol), attributes, originalSubstitutor);
        if (target != null) {
          return target.accept(this);
        }
      }
      for (SwiftGenericParameterSymbol parameter : collectedGenerics) {
        // Each parameter's value in the original substitutor is visited, so nested generics inside
        // it are replaced too.
        SwiftType original = originalSubstitutor.substitute(parameter);
        SwiftType substituted = original.accept(this);
        if (substituted != SwiftType.UNKNOWN) {
          genericParameterMap.put(parameter, substituted);
        }
      }
    }
    // Self and parameter Self come from this visitor's substitutor first, with the original as
    // fallback; both may still be null.
    SwiftTypeSymbol self = mySubstitutor.getSelf();
    if (self == null) {
      self = originalSubstitutor.getSelf();
    }
    SwiftTypeSymbol parameterSelf = mySubstitutor.getParameterSelf();
    if (parameterSelf == null) {
      parameterSelf = originalSubstitutor.getParameterSelf();
    }
    // The maps are built locally for this call and not touched afterwards, so they can be handed
    // over without copying.
    SwiftSubstitutor substitutor =
      SwiftSubstitutorImpl.createWithoutCopying(genericParameterMap, associatedTypeMap, self, parameterSelf);

    SwiftClassType type = myTypeFactory.createClassType(symbol, substitutor, context, attributes);

    return type;
  }

  @Override
  public SwiftType visitArrayType(@NotNull SwiftArrayType type) {
    SwiftType componentType = type.getComponentType();
    SwiftType substituted = componentType.accept(this);
    // Compared by identity: a new array type is built only if the component came back as a
    // different instance, keeping the original's context.
    if (substituted != componentType) {
      return myTypeFactory.createArrayType(substituted, SwiftContext.of(type));
    }
    return type;
  }

  @Override
  public SwiftType visitEllipsisType(@NotNull SwiftEllipsisType type) {
    SwiftType componentType = type.getComponent();
    SwiftType substituted = componentType.accept(this);
    if (substituted == componentType) {
      return type;
    }

    return myTypeFactory.createEllipsisType(substituted);
  }

  @Override
  public SwiftType visitDictionaryType(@NotNull SwiftDictionaryType type) {
    SwiftType keyType = type.getKeyType();
    SwiftType valueType = type.getValueType();
    // Both key and value are always visited; the dictionary is rebuilt if either one changed.
    SwiftType keySubstituted = keyType.accept(this);
    SwiftType valueSubstituted = valueType.accept(this);
    if (keySubstituted == keyType && valueSubstituted == valueType) {
      return type;
    }

    return myTypeFactory.createDictionaryType(keySubstituted, valueSubstituted, SwiftContext.of(type));
  }

  @Override
  public SwiftType visitFunctionType(@NotNull SwiftFunctionType type) {
    SwiftFunctionDomainType domainType = type.getDomain();
    SwiftType imageType = type.getImage();
    // The domain is substituted by mySubstitutor directly, not by this visitor; only the image
    // goes through the visitor.
    SwiftFunctionDomainType domainSubstituted = mySubstitutor.substitute(domainType);
    SwiftType imageSubstituted = imageType.accept(this);
    if (domainSubstituted == domainType && imageSubstituted == imageType) {
      return type;
    }

    return type.substitute(domainSubstituted, imageSubstituted);
  }

  @Override
  public SwiftType visitImplicitlyUnwrappedType(@NotNull SwiftImplicitlyUnwrappedType type) {
    SwiftType componentType = type.getComponent();
    SwiftType substituted = componentType.accept(this);
    if (substituted == componentType) {
      return type;
    }

    return myTypeFactory.createImplicitlyUnwrappedType(substituted, SwiftContext.of(type));
  }

  @Override
  public SwiftType visitOptionalType(@NotNull SwiftOptionalType type) {
    SwiftType componentType = type.getComponent();
    SwiftType substituted = componentType.accept(this);
    if (substituted == componentType) {
      return type;
    }

    return myTypeFactory.createOptionalType(substituted, SwiftContext.of(type));
  }

  @Override
  public SwiftType visitTupleType(@NotNull SwiftTupleType type) {
    List<SwiftSequencedType.Item> items = type.getItems();
    // Every tuple item is wrapped to apply mySubstitutor when read, and a new tuple is always
    // built, even when nothing would change.
    List<SwiftSequencedType.Item> substitutedItems =
      ContainerUtil.map(items, item -> new DelegatingTupleItem(item, mySubstitutor));
    return myTypeFactory.createTupleTypeOfItems(substitutedItems, type.getProducer(), type.getAttributes());
  }

  @Override
  public SwiftType visitProtocolCompositionType(@NotNull SwiftProtocolCompositionType type) {
    List<SwiftClassType> protocols = type.getProtocols();
    // Ref holds the flag because the lambda cannot assign a local variable. A protocol that
    // substitutes to something other than a class type is dropped from the list, but still counts
    // as a change. For example, [P, Q] where Q becomes a function type yields a composition of P
    // alone.
    final Ref<Boolean> changed = Ref.create(false);
    List<SwiftClassType> substitutedProtocols = ContainerUtil.mapNotNull(protocols, protocol -> {
      SwiftType substituted = protocol.accept(this);
      if (substituted != protocol) {
        changed.set(true);
      }
      return substituted instanceof SwiftClassType ? (SwiftClassType)substituted : null;
    });
    if (changed.get()) {
      return myTypeFactory.createProtocolCompositionType(substitutedProtocols);
    }
    return type;
  }

  @Override
  public SwiftType visitInoutType(@NotNull SwiftInoutType type) {
    SwiftType componentType = type.getComponent();
    SwiftType substituted = componentType.accept(this);
    if (substituted == componentType) {
      return type;
    }

    return myTypeFactory.createInoutType(substituted);
  }

  @Override
  public SwiftType visitNil(@NotNull SwiftType type) {
    return type;
  }

  @Override
  public SwiftType visitSoftType(@NotNull SwiftSoftType type) {
    return type;
  }

  @Override
  public SwiftType visitSelfType(@NotNull SwiftSelfType type) {
    // isParameter chooses between parameter Self and Self. An extension is replaced by the type it
    // extends, so the result names the base type.
    SwiftTypeSymbol self = type.isParameter() ? mySubstitutor.getParameterSelf() : mySubstitutor.getSelf();
    if (self instanceof SwiftExtensionSymbol) {
      self = ((SwiftExtensionSymbol)self).resolveBaseTypeSymbol();
    }
    if (self == null) {
      return type;
    }
    // A Self type that does not resolve validly is left unchanged, even when a Self replacement is
    // known.
    SwiftSymbolResult<? extends SwiftTypeSymbol> result = type.advancedResolve().asValidSymbolResult();
    if (result == null) {
      return type;
    }
    // The new class type carries the whole current substitutor and no context.
    return myTypeFactory.createClassType(self, mySubstitutor, null);
  }

  @Override
  public SwiftType visitVoidType(@NotNull SwiftVoidType type) {
    return type;
  }

  @Override
  public SwiftType visitMetaType(@NotNull SwiftMetaType type) {
    SwiftType component = type.getComponent();
    SwiftType substitutedComponent = component.accept(this);
    // An unchanged component keeps the original meta type, including whether it is a protocol or
    // an implementation meta type.
    if (substitutedComponent == component) {
      return type;
    }
    // For implementation meta types whose isTypeOfResult is false, the kind is chosen from the
    // original component. A component that resolved to a generic symbol becomes a protocol meta
    // type only if the substituted component needs one, and otherwise falls through. A non-generic
    // component always gives an implementation meta type.
    if (type instanceof SwiftImplementationMetaType && !((SwiftImplementationMetaType)type).isTypeOfResult()) {
      final SwiftTypeSymbol typeSymbol = SwiftTypeUtil.resolveClassTypeSymbol(component);
      if (typeSymbol instanceof SwiftGenericSymbol) {
        if (SwiftTypeUtilKt.isNeedsProtocolMetaType(substitutedComponent)) {
          return myTypeFactory.createProtocolMetaType(substitutedComponent);
        }
      }
      else {
        return myTypeFactory.createImplementationMetaType(substitutedComponent);
      }
    }
    // In the remaining cases the original meta type's protocol flag decides which kind is built.
    return type.isProtocol()
           ? myTypeFactory.createProtocolMetaType(substitutedComponent)
           : myTypeFactory.createImplementationMetaType(substitutedComponent);
  }
}
