/*
 * Computes and caches the generic substitutor that describes how an implementing Swift type maps
 * onto a base class or protocol, or, with no base, onto its own associated types. The
 * four-argument get first rejects kind pairs that cannot inherit, then builds a
 * SwiftTypeInheritanceCacheKey and reads the project-wide cache, computing a missing entry in
 * inferSubstitutor by walking the supertypes of impl until base is reached. Keys drop the base and
 * file when the result is the same for every base, so such lookups share one entry. The cached
 * result is then composed with the caller's original substitutor.
 */
package com.jetbrains.swift.codeinsight.resolve.inheritance;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.ResolveState;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.lang.OCLog;
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveStateUtil;
import com.jetbrains.swift.codeinsight.resolve.SwiftSuperTypesWalker;
import com.jetbrains.swift.codeinsight.resolve.SymbolStateProcessor;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftAssociatedTypeSubstitutionHelper;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftSymbolDependentCache;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil;
import com.jetbrains.swift.psi.impl.types.substitution.SwiftSubstitutionUtil;
import com.jetbrains.swift.psi.types.SwiftClassType;
import com.jetbrains.swift.psi.types.SwiftContext;
import com.jetbrains.swift.psi.types.SwiftSubstitutor;
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers;
import com.jetbrains.swift.symbols.SwiftExtensionSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftSubstitutionCacheImpl implements SwiftSubstitutionCache {

  /**
   * Keyed by impl, optional base and optional file; entries are only created through getOrCache,
   * so every stored value comes from inferSubstitutor.
   */
  private final @NotNull SwiftSymbolDependentCache<SwiftTypeInheritanceCacheKey, SwiftSubstitutor> myCache;

  public SwiftSubstitutionCacheImpl(@NotNull Project project) {
    myCache = new SwiftSymbolDependentCache<>(project);
  }

  @Override
  public @NotNull SwiftSubstitutor get(@NotNull SwiftTypeSymbol impl) {
    // With a null base, buildKeyForExtension never returns null: it yields either the extended
    // type's key or the extension's own key, so getOrCache always receives a key here.
    SwiftTypeInheritanceCacheKey key = impl.getDeclarationKind() == SwiftDeclarationKind.extensionDeclaration
                                       ? buildKeyForExtension(impl, null, myCache.getProject())
                                       : new SwiftTypeInheritanceCacheKey(impl, null, null);
    return getOrCache(key);
  }

  @Override
  public @NotNull SwiftSubstitutor get(@NotNull SwiftTypeSymbol impl,
                                       @NotNull SwiftTypeSymbol base,
                                       @NotNull SwiftSubstitutor original,
                                       @NotNull SwiftContext context) {
    // The same symbol on both sides needs no mapping, so the caller's substitutor is returned as
    // is and the cache is not touched.
    if (base == impl) {
      return original;
    }
    SwiftDeclarationKind baseKind = base.getDeclarationKind();
    SwiftDeclarationKind implKind = impl.getDeclarationKind();
    if (baseKind == SwiftDeclarationKind.actorDeclaration ||
        baseKind == SwiftDeclarationKind.structDeclaration ||
        baseKind == SwiftDeclarationKind.enumDeclaration ||
        baseKind == SwiftDeclarationKind.typeAlias ||
        baseKind == SwiftDeclarationKind.genericParameter ||
        baseKind == SwiftDeclarationKind.associatedType) {
      //only protocols or classes supported
      return SwiftSubstitutor.EMPTY;
    }
    // An extension used as a base is replaced by the type it extends, and the checks run again on
    // that type; an unresolvable extended type gives an empty result.
    if (baseKind == SwiftDeclarationKind.extensionDeclaration) {
      SwiftTypeSymbol baseSymbol = ((SwiftExtensionSymbol)base).resolveBaseTypeSymbol();
      if (baseSymbol == null) {
        return SwiftSubstitutor.EMPTY;
      }
      return get(impl, baseSymbol, original, context);
    }
    assert baseKind == SwiftDeclarationKind.protocolDeclaration || baseKind == SwiftDeclarationKind.classDeclaration : baseKind;
    // A protocol base accepts every impl kind except an associated type, which gets an empty
    // substitutor.
    if (baseKind == SwiftDeclarationKind.protocolDeclaration) {
      if (implKind == SwiftDeclarationKind.associatedType) {
        return SwiftSubstitutor.EMPTY;
      }
      assert implKind == SwiftDeclarationKind.protocolDeclaration ||
             implKind == SwiftDeclarationKind.classDeclaration ||
             implKind == SwiftDeclarationKind.actorDeclaration ||
             implKind == SwiftDeclarationKind.enumDeclaration ||
             implKind == SwiftDeclarationKind.structDeclaration ||
             implKind == SwiftDeclarationKind.extensionDeclaration ||
             implKind == SwiftDeclarationKind.genericParameter: implKind;
      //protocol can have any impl
    }
    // A class base only pairs with a class or generic-parameter impl; every other kind returns
    // empty before a key is built.
    if (baseKind == SwiftDeclarationKind.classDeclaration) {
      if (implKind == SwiftDeclarationKind.actorDeclaration ||
          implKind == SwiftDeclarationKind.structDeclaration ||
          implKind == SwiftDeclarationKind.enumDeclaration ||
          implKind == SwiftDeclarationKind.extensionDeclaration ||
          implKind == SwiftDeclarationKind.associatedType ||
          implKind == SwiftDeclarationKind.protocolDeclaration) {
        //structs, enums and extensions can be only inheritors of protocols
        return SwiftSubstitutor.EMPTY;
      }
      assert implKind == SwiftDeclarationKind.classDeclaration || implKind == SwiftDeclarationKind.genericParameter: implKind;
    }
    // A null key only comes from buildKeyForExtension, for an extension impl that is neither
    // visible from its class nor a direct inheritor of base; then the original substitutor is
    // returned without a cache lookup.
    SwiftTypeInheritanceCacheKey key = buildKey(impl, base, context);
    if (key == null) {
      return original;
    }
    SwiftSubstitutor substitutor = getOrCache(key);
    // The cached impl-to-base mapping is combined with the caller's substitutor, so the cache
    // itself never holds caller-specific substitutions.
    return SwiftSubstitutionUtil.compose(substitutor, original, true);
  }

  private @NotNull SwiftSubstitutor getOrCache(SwiftTypeInheritanceCacheKey key) {
    // getOrPut runs inferSubstitutor only when the key is missing from the cache.
    return myCache.getOrPut(key, () -> inferSubstitutor(key));
  }

  private static SwiftTypeInheritanceCacheKey buildKey(@NotNull SwiftTypeSymbol impl,
                                                       @NotNull SwiftTypeSymbol base,
                                                       @NotNull SwiftContext context) {
    SwiftDeclarationKind baseKind = base.getDeclarationKind();
    // Class bases never depend on the file, so the key holds impl and base only.
    if (baseKind == SwiftDeclarationKind.classDeclaration) {
      return new SwiftTypeInheritanceCacheKey(impl, base, null);
    }
    else {
      assert (baseKind == SwiftDeclarationKind.protocolDeclaration) : baseKind;
      return buildKeyForProtocol(impl, base, context);
    }
  }

  private static @Nullable SwiftTypeInheritanceCacheKey buildKeyForProtocol(@NotNull SwiftTypeSymbol impl,
                                                                            @NotNull SwiftTypeSymbol base,
                                                                            @NotNull SwiftContext context) {
    SwiftDeclarationKind implKind = impl.getDeclarationKind();
    if (implKind == SwiftDeclarationKind.extensionDeclaration) {
      return buildKeyForExtension(impl, base, context.getProject());
    }
    else if (implKind == SwiftDeclarationKind.protocolDeclaration) {
      //if impl is a protocol, it is the same declaration for all bases
      return new SwiftTypeInheritanceCacheKey(impl, null, null);
    }
    assert implKind == SwiftDeclarationKind.structDeclaration ||
           implKind == SwiftDeclarationKind.actorDeclaration ||
           implKind == SwiftDeclarationKind.classDeclaration ||
           implKind == SwiftDeclarationKind.enumDeclaration ||
           implKind == SwiftDeclarationKind.genericParameter: implKind;
    // A protocol listed directly among the supertypes of impl gives the same result as the
    // base-less entry, so both share one key.
    if (isDirectInheritor(impl, base, context.getProject())) {
      //if impl is direct inheritor it is the same for all bases
      return new SwiftTypeInheritanceCacheKey(impl, null, null);
    }
    // For an indirect conformance the file becomes part of the key, because inferSubstitutor
    // builds its walk context from that file and the path to base can differ per file.
    return new SwiftTypeInheritanceCacheKey(impl, base, context.findFile());
  }

  private static @Nullable SwiftTypeInheritanceCacheKey buildKeyForExtension(@NotNull SwiftTypeSymbol impl,
                                                                             @Nullable SwiftTypeSymbol base,
                                                                             @NotNull Project project) {
    //we can replace extension with their impl if the extension is visible from anywhere
    if (isExtensionVisibleFromItsClass((SwiftExtensionSymbol)impl, project)) {
      // A visible extension is keyed by the type it extends, so it shares that type's cache entry;
      // if the type does not resolve, the checks below run instead.
      SwiftTypeSymbol actualImpl = ((SwiftExtensionSymbol)impl).resolveBaseTypeSymbol();
      if (actualImpl != null) {
        return new SwiftTypeInheritanceCacheKey(actualImpl, null, null);
      }
    }
    // With no base, or when impl names base directly, the extension keeps its own base-less key.
    if (base == null || isDirectInheritor(impl, base, project)) {
      return new SwiftTypeInheritanceCacheKey(impl, null, null);
    }
    //otherwise it differs from base
    return null;
  }

  /**
   * Answers whether the extension can be seen from the file declaring its extended type: false
   * when that type or its file cannot be found, true when both share a file.
   */
  static boolean isExtensionVisibleFromItsClass(@NotNull SwiftExtensionSymbol extension, @NotNull Project project) {
    SwiftTypeSymbol typeSymbol = extension.resolveBaseTypeSymbol();
    if (typeSymbol == null) {
      return false;
    }
    VirtualFile typeFile = typeSymbol.getContainingFile();
    if (typeFile == null) {
      return false;
    }
    VirtualFile extensionFile = extension.getContainingFile();
    if (typeFile.equals(extensionFile)) {
      return true;
    }
    // Past this point the files differ. For other access levels, the walk stops when its processor
    // meets this extension and the result is negated, so reaching the extension from the type's
    // own file counts as visible.
    if (extension.hasSwiftDeclarationSpecifier(SwiftDeclarationSpecifiers.PRIVATE) ||
        extension.hasSwiftDeclarationSpecifier(SwiftDeclarationSpecifiers.FILEPRIVATE)) {
      //extensions with access level private and fileprivate implicitly receive access to their base
      return false;
    }
    //if class and extension is in different files and extension visibility differs key for extension and base should be different
    SwiftContext context = SwiftContext.of(typeFile, project);
    //check if this extension is reachable from the base type symbol
    return !SwiftSuperTypesWalker
      .withRawTypes(context, (symbol, state) -> symbol != extension)
      .onlyExtensions().walkExtensions(typeSymbol, ResolveState.initial());
  }

  /**
   * Uses ==, so only the identical symbol instance matches, whereas inferSubstitutor compares with
   * equals.
   */
  static boolean isDirectInheritor(@NotNull SwiftTypeSymbol impl, @NotNull SwiftTypeSymbol base, @NotNull Project project) {
    // The method is true when any supertype resolves to exactly the base symbol.
    return ContainerUtil.find(impl.getSuperTypes(project),
                              t -> SwiftTypeUtil.resolveClassTypeSymbol(t) == base) != null;
  }

  /**
   * Called only on a cache miss, with a key built by this class.
   */
  private @NotNull SwiftSubstitutor inferSubstitutor(@NotNull SwiftTypeInheritanceCacheKey target) {
    SwiftTypeSymbol impl = target.getImpl();
    SwiftTypeSymbol base = target.getBase();
    // Keys without a base stand for the impl's own associated-type substitution, which the helper
    // computes directly.
    if (base == null) {
      SwiftAssociatedTypeSubstitutionHelper helper = new SwiftAssociatedTypeSubstitutionHelper(impl, myCache.getProject());
      return helper.substitute();
    }
    Ref<SwiftSubstitutor> ref = new Ref<>();
    // A key with a file walks in that file's context, otherwise in the context of impl itself.
    SwiftContext context = target.getFile() != null ? SwiftContext.of(target.getFile()) : SwiftContext.of(impl, myCache.getProject());
    // Returning false on reaching base stops the walk, so the first path that reaches base
    // supplies the substitutor recorded in its resolve state.
    SymbolStateProcessor processor = (symbol, state) -> {
      if (base.equals(symbol)) {
        SwiftSubstitutor substitutor = SwiftResolveStateUtil.getSubstitutor(state);
        ref.set(substitutor);
        return false;
      }
      return true;
    };
    SwiftSuperTypesWalker walker = new SwiftSuperTypesWalker(context, processor);
    // The walk is narrowed by base kind: classes only for a class base, protocols only for a
    // protocol impl, and otherwise extensions that add no supertype are skipped.
    if (base.getDeclarationKind() == SwiftDeclarationKind.classDeclaration) {
      walker = walker.onlyClasses();
    }
    else {
      if (impl.getDeclarationKind() == SwiftDeclarationKind.protocolDeclaration) {
        walker = walker.onlyProtocols();
      }
      else {
        walker = walker.skipExtensionsWithoutSuperType();
      }
    }
    // Starting without substitution means the recorded substitutor expresses base purely in terms
    // of impl's own parameters, which get later composes with the caller's.
    walker.walkUnsubstituted(impl);
    SwiftSubstitutor substitutor = ref.get();
    if (substitutor != null) {
      return substitutor;
    }
    // If the walk ended without meeting base, an error is logged and an empty substitutor is
    // returned and cached.
    OCLog.LOG.error("Error inferring substitutor: " + impl.getName() + " " + base.getName());
    return SwiftSubstitutor.EMPTY;
  }

}
