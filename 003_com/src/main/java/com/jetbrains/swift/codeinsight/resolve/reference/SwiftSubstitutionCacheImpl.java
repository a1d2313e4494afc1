/*
 * Caches substitutors that map the generic parameters and associated types of a base type as seen
 * from an implementing type. Both public get methods turn the (impl, base) pair into a Key, and
 * getOrCache serves that key from the inherited concurrent map. On a miss, inferSubstitutor builds
 * the value: with the associated-type helper when the key has no base, or otherwise by walking
 * impl's supertypes until base is reached and taking the substitutor from the walker state. The
 * four-argument get composes the cached substitutor with the caller's original substitutor.
 */
package com.jetbrains.swift.codeinsight.resolve.reference;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.util.ConcurrencyUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.lang.OCLog;
import com.jetbrains.swift.codeinsight.resolve.SwiftSuperTypesWalker;
import com.jetbrains.swift.codeinsight.resolve.SymbolStateProcessor;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil;
import com.jetbrains.swift.psi.impl.types.substitution.SwiftSubstitutionUtil;
import com.jetbrains.swift.psi.types.SwiftClassType;
import com.jetbrains.swift.psi.types.SwiftContext;
import com.jetbrains.swift.psi.types.SwiftSubstitutor;
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers;
import com.jetbrains.swift.symbols.SwiftExtensionSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;

import java.util.concurrent.ConcurrentMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftSubstitutionCacheImpl extends SwiftSymbolDependentCache<SwiftSubstitutionCacheImpl.Key, SwiftSubstitutor>
  implements SwiftSubstitutionCache {

  public SwiftSubstitutionCacheImpl(@NotNull Project project) {
    super(project);
  }

  @Override
  @NotNull
  public SwiftSubstitutor get(@NotNull SwiftTypeSymbol impl) {
    // buildKeyForExtension cannot return null here because base is null, so both branches give a
    // usable key.
    Key key = impl.getDeclarationKind() == SwiftDeclarationKind.extensionDeclaration
              ? buildKeyForExtension(impl, null, getProject())
              : new Key(impl, null, null);

    return getOrCache(key);
  }

  @Override
  @NotNull
  public SwiftSubstitutor get(@NotNull SwiftTypeSymbol impl,
                              @NotNull SwiftTypeSymbol base,
                              @NotNull SwiftSubstitutor original,
                              @NotNull SwiftContext context) {
    // The same symbol on both sides needs no mapping, so the caller's substitutor is returned
    // unchanged.
    if (base == impl) {
      return original;
    }
    SwiftDeclarationKind baseKind = base.getDeclarationKind();
    SwiftDeclarationKind implKind = impl.getDeclarationKind();

    // For these base kinds no substitution is derived, and EMPTY replaces the original instead of
    // extending it.
    if (baseKind == SwiftDeclarationKind.structDeclaration ||
        baseKind == SwiftDeclarationKind.enumDeclaration ||
        baseKind == SwiftDeclarationKind.typeAlias ||
        baseKind == SwiftDeclarationKind.genericParameter ||
        baseKind == SwiftDeclarationKind.associatedType) {
      return SwiftSubstitutor.EMPTY;
    }
    else if (baseKind == SwiftDeclarationKind.extensionDeclaration) {
      // An extension base is replaced by the type it extends, and the whole kind check is redone
      // through recursion; an unresolved extended type gives EMPTY.
      SwiftTypeSymbol baseSymbol = ((SwiftExtensionSymbol)base).resolveBaseTypeSymbol();
      if (baseSymbol == null) {
        return SwiftSubstitutor.EMPTY;
      }

      return get(impl, baseSymbol, original, context);
    }

    // After the early returns above, only protocol and class bases can reach the key-building
    // steps.
    assert baseKind == SwiftDeclarationKind.protocolDeclaration ||
           baseKind == SwiftDeclarationKind.classDeclaration : baseKind;

    if (baseKind == SwiftDeclarationKind.protocolDeclaration) {
      if (implKind == SwiftDeclarationKind.associatedType) {
        return SwiftSubstitutor.EMPTY;
      }
      assert implKind == SwiftDeclarationKind.protocolDeclaration ||
             implKind == SwiftDeclarationKind.classDeclaration ||
             implKind == SwiftDeclarationKind.enumDeclaration ||
             implKind == SwiftDeclarationKind.structDeclaration ||
             implKind == SwiftDeclarationKind.extensionDeclaration ||
             implKind == SwiftDeclarationKind.genericParameter : implKind;
    }

    if (baseKind == SwiftDeclarationKind.classDeclaration) {
      // A class base is only looked up from a class or a generic parameter; every other impl kind
      // gets EMPTY.
      if (implKind == SwiftDeclarationKind.structDeclaration ||
          implKind == SwiftDeclarationKind.enumDeclaration ||
          implKind == SwiftDeclarationKind.extensionDeclaration ||
          implKind == SwiftDeclarationKind.associatedType ||
          implKind == SwiftDeclarationKind.protocolDeclaration) {
        return SwiftSubstitutor.EMPTY;
      }
      assert implKind == SwiftDeclarationKind.classDeclaration ||
             implKind == SwiftDeclarationKind.genericParameter : implKind;
    }

    // A null key comes only from an extension that is neither visible from its type's file nor a
    // direct inheritor of base; the original is then returned and nothing is cached.
    Key key = buildKey(impl, base, context);

    if (key == null) {
      return original;
    }
    SwiftSubstitutor substitutor = getOrCache(key);

    return SwiftSubstitutionUtil.compose(substitutor, original, true);
  }

  /**
   * The plain get avoids inference on a hit. Two threads that miss together may both infer, but
   * cacheOrGet keeps the value stored first, so both return the same instance.
   */
  @NotNull
  private SwiftSubstitutor getOrCache(Key key) {
    ConcurrentMap<Key, SwiftSubstitutor> map = getCache();
    SwiftSubstitutor substitutor = map.get(key);

    if (substitutor == null) {
      substitutor = ConcurrencyUtil.cacheOrGet(map, key, inferSubstitutor(key));
    }
    return substitutor;
  }

  private static Key buildKey(@NotNull SwiftTypeSymbol impl,
                              @NotNull SwiftTypeSymbol base,
                              @NotNull SwiftContext context) {
    SwiftDeclarationKind baseKind = base.getDeclarationKind();

    // A class base is keyed by the pair alone, without a file, so one result is shared across all
    // files.
    if (baseKind == SwiftDeclarationKind.classDeclaration) {
      return new Key(impl, base, null);
    }

    assert baseKind == SwiftDeclarationKind.protocolDeclaration : baseKind;

    return buildKeyForProtocol(impl, base, context);
  }

  @Nullable
  private static Key buildKeyForProtocol(@NotNull SwiftTypeSymbol impl,
                                         @NotNull SwiftTypeSymbol base,
                                         @NotNull SwiftContext context) {
    SwiftDeclarationKind implKind = impl.getDeclarationKind();

    if (implKind == SwiftDeclarationKind.extensionDeclaration) {
      return buildKeyForExtension(impl, base, context.getProject());
    }
    // A protocol impl drops the base, so inference goes through the associated-type helper rather
    // than the supertype walk.
    if (implKind == SwiftDeclarationKind.protocolDeclaration) {
      return new Key(impl, null, null);
    }
    assert implKind == SwiftDeclarationKind.structDeclaration ||
           implKind == SwiftDeclarationKind.classDeclaration ||
           implKind == SwiftDeclarationKind.enumDeclaration ||
           implKind == SwiftDeclarationKind.genericParameter : implKind;

    // A type that lists base among its own supertypes is likewise keyed without a base. Any other
    // pair is keyed with the context file, so the walk runs from that file and each file caches
    // its own result.
    if (isDirectInheritor(impl, base)) {
      return new Key(impl, null, null);
    }
    return new Key(impl, base, context.findFile());
  }

  @Nullable
  private static Key buildKeyForExtension(@NotNull SwiftTypeSymbol impl,
                                          @Nullable SwiftTypeSymbol base,
                                          @NotNull Project project) {
    // An extension visible from its type's file is keyed by the extended type, so it shares the
    // cache entry of that type.
    if (isExtensionVisibleFromItsClass((SwiftExtensionSymbol)impl, project)) {
      SwiftTypeSymbol actualImpl = ((SwiftExtensionSymbol)impl).resolveBaseTypeSymbol();

      if (actualImpl != null) {
        return new Key(actualImpl, null, null);
      }
    }
    // A null key means the caller gave a base that this extension does not list directly.
    return base == null || isDirectInheritor(impl, base) ? new Key(impl, null, null) : null;
  }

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

    // An extension in the same file as its type is always visible. Otherwise, a private or
    // fileprivate extension is not visible.
    if (typeFile.equals(extensionFile)) {
      return true;
    }
    if (extension.hasSwiftDeclarationSpecifier(SwiftDeclarationSpecifiers.PRIVATE) ||
        extension.hasSwiftDeclarationSpecifier(SwiftDeclarationSpecifiers.FILEPRIVATE)) {
      return false;
    }
    SwiftContext context = SwiftContext.of(typeFile, project);
    // The processor returns false only on reaching this extension, which stops the walk.
    // walkUnsubstituted then returns false, and the negation turns that into true.
    SymbolStateProcessor processor = (symbol, state) -> symbol != extension;
    SwiftSuperTypesWalker walker = SwiftSuperTypesWalker.classOrItsExtensions(context, typeSymbol, true, processor);

    return !walker.walkUnsubstituted(typeSymbol);
  }

  static boolean isDirectInheritor(@NotNull SwiftTypeSymbol impl, @NotNull SwiftTypeSymbol base) {
    // Supertypes are compared with base by identity of the resolved class symbol, not by name.
    return ContainerUtil.find(impl.getSuperTypes(), superType -> SwiftTypeUtil.resolveClassTypeSymbol((SwiftClassType)superType) == base) !=
           null;
  }

  @NotNull
  private SwiftSubstitutor inferSubstitutor(@NotNull Key target) {
    SwiftTypeSymbol impl = target.impl;
    SwiftTypeSymbol base = target.base;

    // With no base, the substitutor comes entirely from the associated-type helper for impl.
    if (base == null) {
      SwiftAssociatedTypeSubstitutionHelper helper = new SwiftAssociatedTypeSubstitutionHelper(impl, getProject());
      SwiftSubstitutor substitutor = helper.substitute();

      return substitutor;
    }

    Ref<SwiftSubstitutor> ref = new Ref<>();
    // A key with a file walks from that file; otherwise the context is derived from impl itself.
    SwiftContext context = target.file != null ? SwiftContext.of(target.file) : SwiftContext.of(impl, getProject());
    // On reaching base, the processor stores the substitutor accumulated in the walk state and
    // returns false to end the walk early.
    SymbolStateProcessor processor = (symbol, state) -> {
      if (base.equals(symbol)) {
        ref.set(state.get(SwiftSubstitutor.KEY));

        return false;
      }
      return true;
    };
    SwiftSuperTypesWalker walker;

    // Class bases walk only class supertypes, and protocol impls only protocol supertypes. Other
    // impls use the general walker, which skips extensions that add no supertype.
    if (base.getDeclarationKind() == SwiftDeclarationKind.classDeclaration) {
      walker = SwiftSuperTypesWalker.withSuperTypeKinds(context, SwiftDeclarationKind.classDeclaration.asEnumSet(), processor);
    }
    else if (impl.getDeclarationKind() == SwiftDeclarationKind.protocolDeclaration) {
      walker = SwiftSuperTypesWalker.withSuperTypeKinds(context, SwiftDeclarationKind.protocolDeclaration.asEnumSet(), processor);
    }
    else {
      walker = new SwiftSuperTypesWalker(context, processor).skipExtensionsWithoutSuperType();
    }

    walker.walkUnsubstituted(impl);

    SwiftSubstitutor substitutor = ref.get();
    if (substitutor != null) {
      return substitutor;
    }
    // When base is never reached, the error is logged and EMPTY is returned. getOrCache then
    // stores that EMPTY, so the failure is not retried for this key.
    OCLog.LOG.error("Error inferring substitutor: " + impl.getName() + " " + base.getName());

    return SwiftSubstitutor.EMPTY;
  }

  /**
   * Identity is the triple of impl, base and file. Null base and null file take part in equality,
   * so (T, null, null) and (T, P, null) are distinct entries.
   */
  public static class Key {
    @NotNull
    final SwiftTypeSymbol impl;
    @Nullable
    final SwiftTypeSymbol base;
    @Nullable
    final PsiFile file;

    protected Key(@NotNull SwiftTypeSymbol impl, @Nullable SwiftTypeSymbol base, @Nullable PsiFile file) {
      this.impl = impl;
      this.base = base;
      this.file = file;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      Key key = (Key)o;

      if (!Comparing.equal(impl, key.impl)) return false;
      if (!Comparing.equal(base, key.base)) return false;
      if (!Comparing.equal(file, key.file)) return false;

      return true;
    }

    @Override
    public int hashCode() {
      // Null fields contribute 0, matching the null-tolerant equality above.
      int result = impl.hashCode();
      result = 31 * result + (base != null ? base.hashCode() : 0);
      result = 31 * result + (file != null ? file.hashCode() : 0);
      return result;
    }
  }
}
