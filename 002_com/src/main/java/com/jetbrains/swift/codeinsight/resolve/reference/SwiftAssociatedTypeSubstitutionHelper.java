/*
 * Works out which concrete type each protocol associated type stands for within a given class,
 * struct or extension, and returns the result as a substitutor keyed by associated-type name. For
 * a protocol, each associated type maps to its own type. Otherwise the associated types of every
 * reachable protocol are gathered into a shared map of unresolved names. Three stages then fill in
 * bindings and remove resolved names: matching typealiases in supertypes and protocol extensions,
 * members whose signatures mention the associated type, and finally declared default values.
 */
package com.jetbrains.swift.codeinsight.resolve.reference;

import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Conditions;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveState;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.swift.codeinsight.resolve.SwiftInitializers;
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil;
import com.jetbrains.swift.codeinsight.resolve.SwiftSuperTypesWalker;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResultImpl;
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftAbstractSymbolProcessor;
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftSymbolProcessor;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.impl.types.substitution.SwiftSubstitutorImpl;
import com.jetbrains.swift.psi.impl.types.substitution.SwiftSubstitutorInferenceHelper;
import com.jetbrains.swift.psi.types.SwiftClassType;
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType;
import com.jetbrains.swift.psi.types.SwiftRecursiveTypeVisitor;
import com.jetbrains.swift.psi.types.SwiftSubstitutor;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftAssociatedTypeSymbol;
import com.jetbrains.swift.symbols.SwiftCallableSymbol;
import com.jetbrains.swift.symbols.SwiftExtensionSymbol;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;
import com.jetbrains.swift.symbols.SwiftProtocolSymbol;
import com.jetbrains.swift.symbols.SwiftTypeAliasSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Each instance is built for one type and is stateful: substitute() consumes
 * myUnknownAssociatedTypes as it resolves names, so it is meant to be called once per instance.
 */
public class SwiftAssociatedTypeSubstitutionHelper {
  @NotNull private final SwiftTypeSymbol myClazz;
  /**
   * Keyed by associated-type name, so same-named associated types from different protocols share
   * one entry. Insertion order follows discovery order during the supertype walk. Each resolution
   * stage removes the names it binds.
   */
  @NotNull private final LinkedHashMap<String, SwiftAssociatedTypeSymbol> myUnknownAssociatedTypes;
  @NotNull private final SwiftSubstitutorInferenceHelper myInferenceHelper;
  @Nullable private final PsiFile myFile;

  SwiftAssociatedTypeSubstitutionHelper(@NotNull SwiftTypeSymbol clazz) {
    myUnknownAssociatedTypes = ContainerUtil.newLinkedHashMap();
    myFile = clazz.getContainingPsiFile();
    // The file is taken from the original symbol before this swap. An extension whose base type
    // cannot be resolved stays as the extension itself.
    myClazz = getClassOrExtensionBase(clazz);
    // The predicate accepts only associated type symbols, which limits what the helper may infer.
    myInferenceHelper = new SwiftSubstitutorInferenceHelper(myFile, true, symbol -> symbol instanceof SwiftAssociatedTypeSymbol);
  }

  @NotNull
  private static SwiftTypeSymbol getClassOrExtensionBase(@NotNull SwiftTypeSymbol clazz) {
    if (clazz instanceof SwiftExtensionSymbol) {
      SwiftTypeSymbol baseTypeSymbol = ((SwiftExtensionSymbol)clazz).getBaseTypeSymbol();
      if (baseTypeSymbol != null) return baseTypeSymbol;
    }
    return clazz;
  }

  @NotNull
  public SwiftSubstitutor substitute() {
    // A protocol binds nothing concrete, so it skips the search entirely.
    if (myClazz.getDeclarationKind() == SwiftDeclarationKind.protocolDeclaration) return substituteProtocol();

    List<SwiftAssociatedTypeSymbol> associatedTypes = collectAssociatedTypes();
    // When two protocols declare the same name, the first one found is kept.
    for (SwiftAssociatedTypeSymbol type : associatedTypes) {
      if (!myUnknownAssociatedTypes.containsKey(type.getName()))
        myUnknownAssociatedTypes.put(type.getName(), type);
    }

    // No associated types in reach means nothing to bind.
    if (myUnknownAssociatedTypes.isEmpty()) return SwiftSubstitutor.EMPTY;

    // Non-protocol supertypes go in first and protocol extensions after them. Every stage scans
    // this list in order, so a match in the class hierarchy is found before one in a protocol
    // extension.
    List<SwiftSymbolResult<SwiftTypeSymbol>> superClasses = ContainerUtil.newArrayList();
    collectSuperClasses(superClasses);
    collectProtocolExtensions(superClasses);

    Map<String, SwiftType> substitutionMap = ContainerUtil.newHashMap();

    // The order of these calls sets precedence. Each stage only sees names that earlier stages
    // left unresolved, so defaults apply only when neither a typealias nor a member signature
    // binds the name.
    substituteAssociatedTypesFromTypealiases(superClasses, substitutionMap);
    substituteAssociatedTypesFromClassMembers(superClasses, substitutionMap);
    substituteAssociatedTypesFromDefaultValues(substitutionMap);

    return SwiftSubstitutorImpl.create(Collections.emptyMap(), substitutionMap, null);
  }

  @NotNull
  private List<SwiftAssociatedTypeSymbol> collectAssociatedTypes() {
    List<SwiftAssociatedTypeSymbol> associatedTypes = ContainerUtil.newArrayList();
    // The walker's condition admits the type itself, any protocol, and extensions of this very
    // type. Extensions of other types are not followed.
    Condition<SwiftTypeSymbol> condition = classSymbol -> {
      return classSymbol == myClazz ||
             classSymbol.getDeclarationKind() == SwiftDeclarationKind.protocolDeclaration ||
             classSymbol.getDeclarationKind() == SwiftDeclarationKind.extensionDeclaration &&
             ((SwiftExtensionSymbol)classSymbol).getBaseTypeSymbol() == myClazz;
    };
    new SwiftSuperTypesWalker(myFile, condition, true, (protocol, state) -> {
      // Visited symbols that are not protocols contribute no associated types, but returning true
      // keeps the walk going.
      if (protocol.getDeclarationKind() != SwiftDeclarationKind.protocolDeclaration) return true;

      assert protocol.getDeclarationKind() == SwiftDeclarationKind.protocolDeclaration;
      protocol.processMembers(new SwiftAbstractSymbolProcessor<SwiftAssociatedTypeSymbol>(null, null,
                                                                                         SwiftAbstractSymbolProcessor.ASSOCIATED_TYPES) {
        @Override
        protected boolean processImpl(@NotNull SwiftAssociatedTypeSymbol symbol, @NotNull ResolveState state) {
          associatedTypes.add(symbol);
          return true;
        }
      }, ResolveState.initial());
      return true;
    }).process(myClazz, SwiftSubstitutor.EMPTY);

    return associatedTypes;
  }

  /**
   * Defaults may refer to other associated types, so they are resolved to a fixed point. Example:
   * with defaults A = [B] and B = Int, a pass leaves A as [B] and moves B = Int into the map. The
   * next pass sees B and turns A into [Int].
   */
  private void substituteAssociatedTypesFromDefaultValues(@NotNull Map<String, SwiftType> substitutionMap) {
    if (myUnknownAssociatedTypes.isEmpty()) return;

    Map<String, SwiftType> rawSubstitutions = collectAssociatedTypesWithDefaultValues();
    // search recursively

    Set<Map.Entry<String, SwiftType>> rawSubstitutionsSet = rawSubstitutions.entrySet();

    // Each time one default becomes free of associated types, the pass restarts with a substitutor
    // that includes it. The loop ends when a full pass resolves nothing.
    outer:
    while (!rawSubstitutionsSet.isEmpty()) {
      SwiftSubstitutor substitutor = SwiftSubstitutorImpl.create(Collections.emptyMap(), substitutionMap, null);
      for (Iterator<Map.Entry<String, SwiftType>> iterator = rawSubstitutionsSet.iterator(); iterator.hasNext(); ) {
        Map.Entry<String, SwiftType> entry = iterator.next();

        SwiftType rawValue = entry.getValue();
        SwiftType substituted = substitutor.substitute(rawValue);
        // Writes the partly substituted value back through the entry-set view, so later passes
        // continue from it.
        entry.setValue(substituted);

        if (!containsAnyAssociatedTypes(substituted)) {
          substitutionMap.put(entry.getKey(), substituted);
          iterator.remove();
          continue outer;
        }
      }

      break;
    }

    // Defaults that never became fully concrete are still recorded, with whatever substitution was
    // reached.
    for (Map.Entry<String, SwiftType> entry : rawSubstitutionsSet) {
      substitutionMap.put(entry.getKey(), entry.getValue());
    }
  }

  /**
   * Moves every unknown associated type that declares a default from the unknown map into the
   * result. Types whose default is UNKNOWN, compared by identity, stay unknown.
   */
  @NotNull
  private Map<String, SwiftType> collectAssociatedTypesWithDefaultValues() {
    Map<String, SwiftType> substitutionMap = ContainerUtil.newHashMap();
    for (Iterator<SwiftAssociatedTypeSymbol> iterator = myUnknownAssociatedTypes.values().iterator(); iterator.hasNext(); ) {
      SwiftAssociatedTypeSymbol associatedTypeSymbol = iterator.next();
      SwiftType defaultValue = associatedTypeSymbol.getDefaultValue();
      if (defaultValue != SwiftType.UNKNOWN) {
        substitutionMap.put(associatedTypeSymbol.getName(), defaultValue);
        iterator.remove();
      }
    }
    return substitutionMap;
  }

  private void substituteAssociatedTypesFromTypealiases(@NotNull List<SwiftSymbolResult<SwiftTypeSymbol>> superClasses,
                                                        @NotNull Map<String, SwiftType> substitutionMap) {
    for (Iterator<Map.Entry<String, SwiftAssociatedTypeSymbol>> iterator = myUnknownAssociatedTypes.entrySet().iterator();
         iterator.hasNext(); ) {
      final Map.Entry<String, SwiftAssociatedTypeSymbol> entry = iterator.next();
      // The processor filters by the associated-type name, so only a typealias of exactly that
      // name can bind it.
      processImplementations(superClasses, new SwiftAbstractSymbolProcessor<SwiftTypeAliasSymbol>(entry.getKey(), null, EnumSet.of(
        SwiftDeclarationKind.typeAlias)) {

        @Override
        protected boolean processImpl(@NotNull SwiftTypeAliasSymbol symbol, @NotNull ResolveState state) {
          // The substitutor was attached to the state by processImplementations. It expresses the
          // alias target in terms of this type's generic arguments.
          SwiftSubstitutor substitutor = state.get(SwiftSubstitutor.KEY);
          substitutionMap.put(entry.getValue().getName(), substitutor.substitute(symbol.getTarget()));
          // The outer iterator is removed from here, and returning false stops the search, so at
          // most one removal happens per entry.
          iterator.remove();
          return false;
        }
      });
    }
  }

  /**
   * Binds associated types by matching protocol requirements that mention them against same-named,
   * same-kind members of the implementations, then inferring the bindings from the two signatures.
   * One successful inference can bind several associated types at once.
   */
  private void substituteAssociatedTypesFromClassMembers(@NotNull final List<SwiftSymbolResult<SwiftTypeSymbol>> implementations,
                                                         @NotNull final Map<String, SwiftType> map) {
    // Records bound names. Removal from myUnknownAssociatedTypes is deferred to the end because
    // that map's values are being iterated here.
    Set<String> substitutedAssociatedTypes = ContainerUtil.newHashSet();

    // The protocol side has Self replaced by this type so that both signatures are compared in the
    // same terms.
    final SwiftSubstitutor selfSubstitutor = SwiftSubstitutor.EMPTY.setSelf(myClazz);

    for (final SwiftAssociatedTypeSymbol associatedType : myUnknownAssociatedTypes.values()) {
      if (substitutedAssociatedTypes.contains(associatedType.getName())) continue;

      SwiftTypeSymbol containingProtocol = associatedType.getContainingTypeSymbol();
      // Associated types are collected only from protocol members, so each one has a protocol as
      // its container.
      assert containingProtocol != null && containingProtocol.getDeclarationKind() == SwiftDeclarationKind.protocolDeclaration;
      final Set<String> declaredAssociatedTypes = getDeclaredAssociatedTypes(containingProtocol);

      EnumSet<SwiftDeclarationKind> kinds = EnumSet.of(
        SwiftDeclarationKind.method, SwiftDeclarationKind.field, SwiftDeclarationKind.subscript,
        SwiftDeclarationKind.typeAlias, SwiftDeclarationKind.initializer);

      containingProtocol.processMembers(new SwiftAbstractSymbolProcessor<SwiftMemberSymbol>(null, null, kinds) {
        @Override
        protected boolean processImpl(@NotNull SwiftMemberSymbol protocolMember, @NotNull ResolveState state) {
          // check that protocol member contains our associated type
          final String protocolMemberFullName = getSelector(protocolMember);
          SwiftType protocolMemberType = protocolMember.getSwiftType();
          if (protocolMemberType == null) return true;

          // Requirements that do not mention this associated type cannot bind it and are skipped.
          if (!containsAssociatedType(protocolMemberType, associatedType)) return true;

          final SwiftType substitutedProtocolMemberType = selfSubstitutor.substitute(protocolMemberType);
          final String protocolMemberName = protocolMember.getName();
          final SwiftDeclarationKind protocolMemberKind = protocolMember.getDeclarationKind();
          return processImplementations(implementations, new SwiftAbstractSymbolProcessor<SwiftMemberSymbol>(protocolMemberName, null,
                                                                                                             EnumSet.of(
                                                                                                               protocolMemberKind)) {
            @Override
            protected boolean processImpl(@NotNull SwiftMemberSymbol implMember, @NotNull ResolveState state) {
              String implMemberFullName = getSelector(implMember);
              // The selector comparison separates overloads that share a base name but differ in
              // argument labels.
              if (!implMemberFullName.equals(protocolMemberFullName)) return true;

              SwiftType implMemberType = implMember.getSwiftType();
              if (implMemberType == null) return true;

              // Combines the supertype's generic-argument substitution from the walk with Self
              // bound to this type.
              SwiftSubstitutor substitutor = state.get(SwiftSubstitutor.KEY).setSelf(myClazz);
              final SwiftType substitutedImplMemberType = substitutor.substitute(implMemberType);


              SwiftSubstitutor inferredSubstitutor = myInferenceHelper.check(substitutedProtocolMemberType,
                                                                             substitutedImplMemberType, SwiftSubstitutor.EMPTY);
              // A null result means the two signatures could not be unified, so the search moves
              // on to the next candidate.
              if (inferredSubstitutor == null) {
                return true;
              }

              for (Map.Entry<String, SwiftType> entry : inferredSubstitutor.getAssociatedTypeSubstitutionMap().entrySet()) {
                String genericName = entry.getKey();
                // Only associated types declared by the same protocol that are still unresolved
                // are accepted. The first binding found for a name wins.
                if (declaredAssociatedTypes.contains(genericName)) {
                  if (myUnknownAssociatedTypes.get(genericName) != null) {
                    if (substitutedAssociatedTypes.add(genericName)) {
                      map.put(genericName, entry.getValue());
                    }
                  }
                }
              }

              // Returning false once this associated type is bound ends the implementation search.
              // That result is also returned to the protocol member walk, ending it too.
              return !substitutedAssociatedTypes.contains(associatedType.getName());
            }
          });
        }
      }, ResolveState.initial());
    }

    for (String substituted : substitutedAssociatedTypes) myUnknownAssociatedTypes.remove(substituted);
  }

  /**
   * Collects the names of the associated types the given protocol declares, for filtering inferred
   * bindings.
   */
  @NotNull
  private Set<String> getDeclaredAssociatedTypes(@NotNull SwiftTypeSymbol protocol) {
    Set<String> result = ContainerUtil.newHashSet();
    protocol.processMembers(new SwiftAbstractSymbolProcessor<SwiftAssociatedTypeSymbol>(null, myFile,
                                                                                        SwiftAbstractSymbolProcessor.ASSOCIATED_TYPES) {
      @Override
      protected boolean processImpl(@NotNull SwiftAssociatedTypeSymbol symbol, @NotNull ResolveState state) {
        result.add(symbol.getName());
        return true;
      }
    }, ResolveState.initial());
    return result;
  }

  /**
   * Non-callables are matched by name alone. For callables the name is followed by each
   * parameter's external label plus a colon. For example, a method foo with labels with and and
   * gives "foowith:and:".
   */
  @NotNull
  private static String getSelector(@NotNull SwiftMemberSymbol member) {
    if (!(member instanceof SwiftCallableSymbol)) return member.getName();

    final SwiftFunctionDomainType domain = ((SwiftCallableSymbol)member).getSwiftDeclaredType().getDomain();

    final StringBuilder buffer = new StringBuilder();
    buffer.append(member.getName());
    for (int i = 0; i < domain.itemCount(); i++) {
      String name = domain.get(i).getExternalName();
      buffer.append(name).append(':');
    }

    return buffer.toString();
  }

  /**
   * Walks every supertype and keeps only extensions of protocols, each paired with the substitutor
   * the walk reached it under.
   */
  private void collectProtocolExtensions(@NotNull final List<SwiftSymbolResult<SwiftTypeSymbol>> superClasses) {
    new SwiftSuperTypesWalker(myFile, Conditions.alwaysTrue(), true, (symbol, state) -> {
      if (symbol instanceof SwiftExtensionSymbol && ((SwiftExtensionSymbol)symbol).getBaseTypeSymbol() instanceof SwiftProtocolSymbol) {
        SwiftSymbolResultImpl<SwiftTypeSymbol> symbolResult = SwiftResolveUtil.buildSymbolResult(symbol, state);
        superClasses.add(symbolResult);
      }
      return true;
    }).process(myClazz, SwiftSubstitutor.EMPTY);
  }

  /**
   * Uses the SKIP_PROTOCOLS condition and records each visited symbol with its substitutor.
   */
  private void collectSuperClasses(@NotNull final List<SwiftSymbolResult<SwiftTypeSymbol>> superClasses) {
    new SwiftSuperTypesWalker(myFile, SwiftSuperTypesWalker.SKIP_PROTOCOLS, false, (symbol, state) -> {
      superClasses.add(SwiftResolveUtil.buildSymbolResult(symbol, state));
      return true;
    }).process(myClazz, SwiftSubstitutor.EMPTY);
  }

  /**
   * Each implementation is searched with its own substitutor stored under SwiftSubstitutor.KEY,
   * where the processors read it back. Initializers are searched only if member processing did not
   * stop. The result is false as soon as any processor stops.
   */
  private static boolean processImplementations(@NotNull List<SwiftSymbolResult<SwiftTypeSymbol>> implementations,
                                                @NotNull final SwiftSymbolProcessor processor) {
    return ContainerUtil.process(implementations, result -> {
      SwiftTypeSymbol impl = result.getSymbol();
      ResolveState state = ResolveState.initial().put(SwiftSubstitutor.KEY, result.getSubstitutor());
      return impl.processMembers(processor, state) && SwiftInitializers.processTypeInitializers(impl, state, processor, false);
    });
  }

  /**
   * The visitor answers false for a class type that resolves to the given symbol and otherwise
   * defers to the recursive default. Negating the result turns it into found or not found.
   */
  private static boolean containsAssociatedType(@NotNull SwiftType type, @NotNull final SwiftAssociatedTypeSymbol associatedType) {
    Boolean result = type.accept(new SwiftRecursiveTypeVisitor() {
      @Override
      public Boolean visitClassType(SwiftClassType type) {
        return type.resolveToSymbol() != associatedType && super.visitClassType(type);
      }
    });
    return !result;
  }

  /**
   * Same scheme as containsAssociatedType, but any associated type symbol counts as found.
   */
  private static boolean containsAnyAssociatedTypes(@NotNull SwiftType type) {
    Boolean result = type.accept(new SwiftRecursiveTypeVisitor() {
      @Override
      public Boolean visitClassType(SwiftClassType type) {
        return !(type.resolveToSymbol() instanceof SwiftAssociatedTypeSymbol) && super.visitClassType(type);
      }
    });
    return !result;
  }

  /**
   * Inside a protocol, each associated type stays abstract and maps to its own type. The first
   * occurrence of a name wins.
   */
  @NotNull
  private SwiftSubstitutor substituteProtocol() {
    Map<String, SwiftType> substitutionMap = ContainerUtil.newHashMap();
    Set<String> usedNames = ContainerUtil.newHashSet();

    List<SwiftAssociatedTypeSymbol> implAssociatedTypes = ((SwiftProtocolSymbol)myClazz).getAssociatedTypes();
    for (SwiftAssociatedTypeSymbol associatedType : implAssociatedTypes) {
      final String name = associatedType.getName();
      if (usedNames.add(name)) substitutionMap.put(name, associatedType.getSwiftType());
    }

    return SwiftSubstitutorImpl.create(Collections.emptyMap(), substitutionMap, null);
  }
}
