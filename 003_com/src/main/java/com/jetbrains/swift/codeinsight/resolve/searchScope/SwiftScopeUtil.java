/*
 * Computes the search scope in which usages of a Swift declaration are looked for. getUseScope
 * tries special cases in order: generic parameters of a callable are bounded by that callable,
 * external parameter names take the callable's use scope, and members that may be visible to
 * Objective-C take the Objective-C scope info. Otherwise it intersects a local scope from the
 * enclosing control-flow owner with a scope derived from the access level. When neither of those
 * applies, it falls back to the platform's default use scope. ExcludeFileTypeScope wraps a global
 * scope so that files of one type are dropped from it.
 */
package com.jetbrains.swift.codeinsight.resolve.searchScope;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeRegistry;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.ResolveScopeManager;
import com.intellij.psi.search.DelegatingGlobalSearchScope;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.LocalSearchScope;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.SmartList;
import com.jetbrains.cidr.lang.OCFileType;
import com.jetbrains.cidr.lang.OCLog;
import com.jetbrains.cidr.lang.util.OCScopeInfo;
import com.jetbrains.swift.codeinsight.attributes.SwiftAttributeUtil;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolUtil;
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessControlUtils;
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessLevel;
import com.jetbrains.swift.lang.parser.SwiftFileType;
import com.jetbrains.swift.psi.SwiftCallableDeclaration;
import com.jetbrains.swift.psi.SwiftControlFlowOwner;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.SwiftDocumentableDeclaration;
import com.jetbrains.swift.psi.SwiftElseDirective;
import com.jetbrains.swift.psi.SwiftElseIfDirective;
import com.jetbrains.swift.psi.SwiftExtensionDeclaration;
import com.jetbrains.swift.psi.SwiftFile;
import com.jetbrains.swift.psi.SwiftGenericOwnerDeclaration;
import com.jetbrains.swift.psi.SwiftGenericParameter;
import com.jetbrains.swift.psi.SwiftIfDirective;
import com.jetbrains.swift.psi.SwiftMemberDeclaration;
import com.jetbrains.swift.psi.SwiftParameter;
import com.jetbrains.swift.psi.SwiftPsiElement;
import com.jetbrains.swift.psi.SwiftSymbolDeclarator;
import com.jetbrains.swift.psi.SwiftTypeDeclaration;
import com.jetbrains.swift.psi.SwiftVariable;
import com.jetbrains.swift.psi.SwiftVirtualDocComment;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.symbols.SwiftExtensionSymbol;
import com.jetbrains.swift.symbols.SwiftSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SwiftScopeUtil {
  @NotNull
  public static SearchScope getUseScope(@NotNull SwiftPsiElement element) {
    // A generic parameter of a function-like owner can only be referenced inside that owner, so
    // the owner element bounds the search; generic parameters of other owners, such as types, fall
    // through to the general rules below.
    if (element instanceof SwiftGenericParameter) {
      SwiftGenericOwnerDeclaration<?> owner = PsiTreeUtil.getParentOfType(element, SwiftGenericOwnerDeclaration.class);
      if (owner instanceof SwiftCallableDeclaration) {
        return new LocalSearchScope(owner);
      }
    }

    // An external name is the argument label written at call sites rather than in the body, so it
    // shares the use scope of the callable itself instead of a local scope.
    if (isExternalParameter(element)) {
      SwiftControlFlowOwner flowOwner = PsiTreeUtil.getParentOfType(element, SwiftCallableDeclaration.class);
      if (flowOwner != null) {
        return flowOwner.getUseScope();
      }
      // The error is logged, but a non-null default scope is still returned so that callers always
      // get a result.
      OCLog.LOG.error("external parameter in invalid scope");
      return defaultScope(element);
    }

    // This check must come before the access-level scope, because the public and internal scopes
    // exclude Objective-C files and would miss references from them.
    SearchScope objcScope = getObjcScope(element);
    if (objcScope != null) {
      return objcScope;
    }

    SearchScope localScope = getLocalScope(element);

    SearchScope accessScope = getUseScopeByAccessLevel(element);

    // For a top-level declaration the local scope is null and the access scope alone is used; for
    // a declaration nested in a function both apply and the narrower intersection results.
    return intersect(element, accessScope, localScope);
  }

  @NotNull
  public static SearchScope excludeSwift(@NotNull SearchScope scope) {
    // The empty scope and non-global scopes, such as local scopes, are returned unchanged because
    // only a global scope can be wrapped by ExcludeFileTypeScope.
    if (scope instanceof GlobalSearchScope && scope != GlobalSearchScope.EMPTY_SCOPE) {
      return new ExcludeFileTypeScope((GlobalSearchScope)scope, SwiftFileType.INSTANCE);
    }
    return scope;
  }

  @Nullable
  private static SearchScope getObjcScope(@NotNull final SwiftPsiElement element) {
    // Only member declarations that have a Swift symbol can qualify; for anything else null lets
    // getUseScope continue with the local and access-level rules.
    if (!(element instanceof SwiftMemberDeclaration)) return null;
    SwiftSymbol symbol = SwiftSymbolUtil.asSwiftSymbol(element);
    if (symbol == null) return null;
    if (SwiftAttributeUtil.isPossibleObjcNoResolve(symbol, element.getProject())) {
      return OCScopeInfo.createScopeInfo(element).getSearchScope();
    }
    return null;
  }

  @NotNull
  private static SearchScope intersect(@NotNull SwiftPsiElement element,
                                       @Nullable SearchScope scope1,
                                       @Nullable SearchScope scope2) {
    // If both scopes are present the result is their intersection, if one is present it is used
    // alone, and if neither is present the default use scope is used.
    if (scope1 != null && scope2 != null) {
      return scope1.intersectWith(scope2);
    }
    if (scope1 != null) {
      return scope1;
    }
    if (scope2 != null) {
      return scope2;
    }

    return defaultScope(element);
  }

  @Nullable
  private static SearchScope getLocalScope(@NotNull SwiftPsiElement element) {
    // The nearest control-flow owner is found; when it is the file itself the declaration is top
    // level and gets no local restriction.
    SwiftControlFlowOwner flowOwner = PsiTreeUtil.getParentOfType(element, SwiftControlFlowOwner.class);
    if (flowOwner != null && !(flowOwner instanceof SwiftFile)) {
      return getLocalScopeExtendedWithDocCommentScope(flowOwner);
    }
    return null;
  }

  public static SearchScope getLocalScopeExtendedWithDocCommentScope(@NotNull SwiftPsiElement element) {
    // The scope is widened with the comments of the owner's doc comment so that mentions inside
    // the documentation are also searched.
    LocalSearchScope scope = new LocalSearchScope(element);
    if (element instanceof SwiftDocumentableDeclaration) {
      SwiftVirtualDocComment docComment = ((SwiftDocumentableDeclaration)element).getDocComment();
      if (docComment != null) {
        return scope.union(new LocalSearchScope(docComment.getComments().toArray(PsiElement.EMPTY_ARRAY)));
      }
    }

    return scope;
  }

  @NotNull
  private static SearchScope defaultScope(@NotNull SwiftPsiElement element) {
    return ResolveScopeManager.getElementUseScope(element);
  }

  @Nullable
  private static SearchScope getUseScopeByAccessLevel(@NotNull SwiftPsiElement element) {
    // Both interfaces are required; a null access level means the declarator has no symbol, and
    // the caller then relies on the local or default scope.
    if (element instanceof SwiftSymbolDeclarator && element instanceof SwiftMemberDeclaration) {
      SwiftAccessLevel accessLevel = getAccessLevel((SwiftSymbolDeclarator)element);
      if (accessLevel == null) return null;
      // A containing type with a lower access level caps the member. For example, a public member
      // inside a fileprivate type gets the type's use scope instead of the module scope. Levels
      // are compared by enum ordinal, with a smaller ordinal treated as less accessible.
      SearchScope containingClassScope = checkIfContainingClassHasLessAccessLevel((SwiftMemberDeclaration)element, accessLevel);
      if (containingClassScope != null) {
        return containingClassScope;
      }
      switch (accessLevel) {
        case PRIVATE:
          return getPrivateScope(element);
        case FILEPRIVATE:
          return getFilePrivateScope(element);
        // Internal, public and open members all use the element's default use scope with
        // Objective-C files removed.
        case INTERNAL:
        case PUBLIC:
        case OPEN:
          return getPublicOpenScope(element);
      }
    }
    return null;
  }

  @Nullable
  private static SearchScope checkIfContainingClassHasLessAccessLevel(@NotNull SwiftMemberDeclaration element,
                                                                      @NotNull SwiftAccessLevel accessLevel) {
    SwiftTypeDeclaration containingClass = element.getContainingClass();
    if (containingClass == null) return null;
    // For an extension, the access level of the extended type is what matters, so the base type is
    // resolved first. If the base cannot be resolved, or its definition cannot be located, no cap
    // is applied.
    if (containingClass instanceof SwiftExtensionDeclaration) {
      SwiftTypeSymbol symbol = containingClass.getSwiftSymbol();
      if (!(symbol instanceof SwiftExtensionSymbol)) return null;
      SwiftTypeSymbol resolvedTypeSymbol = ((SwiftExtensionSymbol)symbol).resolveBaseTypeSymbol();
      if (resolvedTypeSymbol == null) return null;
      SwiftAccessLevel containingAccessLevel = SwiftAccessControlUtils.getAccessLevel(resolvedTypeSymbol);
      if (containingAccessLevel.ordinal() < accessLevel.ordinal()) {
        PsiElement resolvedDeclaration = resolvedTypeSymbol.locateDefinition(element.getProject());
        if (resolvedDeclaration != null) {
          return resolvedDeclaration.getUseScope();
        }
      }
    } else {
      SwiftAccessLevel containingAccessLevel = getAccessLevel(containingClass);
      if (containingAccessLevel != null && containingAccessLevel.ordinal() < accessLevel.ordinal()) {
        return containingClass.getUseScope();
      }
    }
    return null;
  }

  @NotNull
  private static SearchScope getPublicOpenScope(@NotNull SwiftPsiElement element) {
    return excludeObjc(ResolveScopeManager.getElementUseScope(element));
  }

  @NotNull
  private static SearchScope excludeObjc(@NotNull GlobalSearchScope scope) {
    return new ExcludeFileTypeScope(scope, OCFileType.INSTANCE);
  }

  @NotNull
  private static SearchScope getFilePrivateScope(@NotNull SwiftPsiElement element) {
    return new LocalSearchScope(element.getContainingFile());
  }

  @NotNull
  private static SearchScope getPrivateScope(@NotNull SwiftPsiElement element) {
    // The cast relies on the only caller having already checked that the element is a
    // SwiftMemberDeclaration. Without a containing type, private behaves like fileprivate.
    SwiftTypeDeclaration containingClass = ((SwiftMemberDeclaration)element).getContainingClass();
    if (containingClass != null) {
      return new LocalSearchScope(classAndExtensionsInSameFile(containingClass));
    }
    return new LocalSearchScope(element.getContainingFile());
  }

  @NotNull
  private static PsiElement[] classAndExtensionsInSameFile(@NotNull final SwiftTypeDeclaration aClass) {
    PsiFile file = aClass.getContainingFile();
    // Outside a Swift file, or when the type symbol cannot be resolved, only the given declaration
    // itself is returned.
    if (!(file instanceof SwiftFile)) return new PsiElement[]{aClass};
    final SwiftTypeSymbol curSymbol = aClass.getSwiftSymbol();
    // An extension is normalised to its extended type so that the original type and every sibling
    // extension are compared against the same symbol.
    final SwiftTypeSymbol symbol = curSymbol instanceof SwiftExtensionSymbol ? ((SwiftExtensionSymbol)curSymbol).resolveBaseTypeSymbol()
                                                                             : curSymbol;
    if (symbol == null) return new PsiElement[]{aClass};

    final List<SwiftTypeDeclaration> extensionsAndClass = new SmartList<SwiftTypeDeclaration>();
    extensionsAndClass.add(aClass);
    // acceptChildren visits only the file's direct children, so nested declarations are not
    // searched. However, the conditional-compilation directive visitors below recurse, so
    // declarations inside #if, #elseif and #else blocks are still found.
    file.acceptChildren(new SwiftVisitor() {
      @Override
      public void visitTypeDeclaration(@NotNull SwiftTypeDeclaration o) {
        if (o != aClass && isSameType(o)) {
          extensionsAndClass.add(o);
        }
      }

      private boolean isSameType(SwiftTypeDeclaration o) {
        SwiftTypeSymbol cur = o.getSwiftSymbol();
        // Symbols are compared by identity: a declaration matches if its own symbol is the target,
        // or if it is an extension whose resolved base type is the target.
        return cur == symbol || cur instanceof SwiftExtensionSymbol && ((SwiftExtensionSymbol)cur).resolveBaseTypeSymbol() == symbol;
      }

      @Override
      public void visitIfDirective(@NotNull SwiftIfDirective o) {
        o.acceptChildren(this);
      }

      @Override
      public void visitElseDirective(@NotNull SwiftElseDirective o) {
        o.acceptChildren(this);
      }

      @Override
      public void visitElseIfDirective(@NotNull SwiftElseIfDirective o) {
        o.acceptChildren(this);
      }
    });
    return extensionsAndClass.toArray(PsiElement.EMPTY_ARRAY);
  }

  @Nullable
  private static SwiftAccessLevel getAccessLevel(@NotNull SwiftSymbolDeclarator<?> declarator) {
    SwiftSymbol symbol = declarator.getSwiftSymbol();
    if (symbol == null) return null;
    return SwiftAccessControlUtils.getAccessLevel(symbol);
  }

  private static boolean isExternalParameter(SwiftPsiElement element) {
    // The element must be a parameter-kind variable whose parent parameter reports it as the
    // external name identifier, which distinguishes the argument label from the internal name.
    return element instanceof SwiftVariable && ((SwiftVariable)element).getDeclarationKind() == SwiftDeclarationKind.parameter &&
           element.getParent() instanceof SwiftParameter &&
           ((SwiftParameter)element.getParent()).getExternalNameIdentifier() == element;
  }

  private static class ExcludeFileTypeScope extends DelegatingGlobalSearchScope {
    @NotNull private final FileType myExcludedFileType;

    ExcludeFileTypeScope(@NotNull GlobalSearchScope baseScope, @NotNull FileType excludedFileType) {
      super(baseScope);
      myExcludedFileType = excludedFileType;
    }

    @Override
    public boolean contains(@NotNull VirtualFile file) {
      // Files of the excluded type are rejected before the delegate scope is consulted; every
      // other file is decided by the wrapped scope.
      return !FileTypeRegistry.getInstance().isFileOfType(file, myExcludedFileType) && super.contains(file);
    }
  }
}
