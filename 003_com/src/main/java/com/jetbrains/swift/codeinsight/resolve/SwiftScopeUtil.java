/*
 * Works out where usages of a Swift declaration are searched for. getUseScope tries its cases in a
 * fixed order. First, generic parameters of callables and external parameter names are tied to
 * their callable. Next, members that may be visible to Objective-C get a scope from OCScopeInfo.
 * Otherwise a scope from the access level, possibly narrowed by a less accessible containing type,
 * is intersected with the enclosing non-file control-flow owner, falling back to the element's
 * default use scope. ExcludeFileTypeScope wraps a global scope to drop one file type, Objective-C
 * for wide access levels and Swift in excludeSwift.
 */
package com.jetbrains.swift.codeinsight.resolve;

import com.intellij.openapi.fileTypes.FileType;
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
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessControlUtils;
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessLevel;
import com.jetbrains.swift.lang.parser.SwiftFileType;
import com.jetbrains.swift.psi.SwiftCallableDeclaration;
import com.jetbrains.swift.psi.SwiftControlFlowOwner;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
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
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.symbols.SwiftAttributesInfo;
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers;
import com.jetbrains.swift.symbols.SwiftExtensionSymbol;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;
import com.jetbrains.swift.symbols.SwiftSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftScopeUtil {
  @NotNull
  public static SearchScope getUseScope(@NotNull SwiftPsiElement element) {
    // Only generic parameters owned by a callable are confined to it; those of types fall through
    // to the general rules below.
    if (element instanceof SwiftGenericParameter) {
      SwiftGenericOwnerDeclaration owner = PsiTreeUtil.getParentOfType(element, SwiftGenericOwnerDeclaration.class);
      if (owner instanceof SwiftCallableDeclaration) return new LocalSearchScope(owner);
    }
    // An external parameter name is written at call sites, so it takes the callable's own use
    // scope rather than the local scope of the parameter.
    if (isExternalParameter(element)) {
      SwiftControlFlowOwner owner = PsiTreeUtil.getParentOfType(element, SwiftCallableDeclaration.class);
      if (owner != null) {
        return owner.getUseScope();
      }
      else {
        OCLog.LOG.error("external parameter in invalid scope");
        return defaultScope(element);
      }
    }


    // Checked before the access-level rules, which for internal, public and open would drop
    // Objective-C files from the scope.
    SearchScope objcScope = getObjcScope(element);
    if (objcScope != null) return objcScope;

    LocalSearchScope localScope = getLocalScope(element);
    SearchScope accessScope = getUseScopeByAccessLevel(element);

    // Example: a public member declared inside a function body yields the function's local scope
    // intersected with the global scope minus Objective-C files.
    return intersect(element, accessScope, localScope);
  }


  @NotNull
  public static SearchScope excludeSwift(@NotNull SearchScope scope) {
    // Local scopes and the empty scope are returned as they are; only a non-empty global scope is
    // wrapped.
    if (!(scope instanceof GlobalSearchScope) || scope == GlobalSearchScope.EMPTY_SCOPE) return scope;
    return new ExcludeFileTypeScope((GlobalSearchScope)scope, SwiftFileType.INSTANCE);
  }

  @Nullable
  private static SearchScope getObjcScope(@NotNull SwiftPsiElement element) {
    // Only declarations that are both symbol declarators and members can get the Objective-C
    // scope; null here lets getUseScope go on to the access-level rules.
    if (!(element instanceof SwiftSymbolDeclarator) || !(element instanceof SwiftMemberDeclaration)) return null;
    SwiftSymbol symbol = ((SwiftSymbolDeclarator)element).getSwiftSymbol();
    if (symbol == null) return null;
    return canBeObjc(symbol) ? OCScopeInfo.createScopeInfo(element).getSearchScope() : null;
  }

  private static boolean canBeObjc(@NotNull SwiftSymbol symbol) {
    if (symbol.getSwiftAttribute(SwiftAttributesInfo.OBJC) != null) {
      return true;
    }
    if (SwiftAttributeUtil.containsAttributeThatImpliesObjC(symbol.getSwiftAttributes())) {
      return true;
    }
    return canBeObjcRecursively(symbol);
  }

  private static boolean canBeObjcRecursively(@NotNull SwiftSymbol symbol) {
    if (symbol.getSimpleScope() != null) return false;
    if (symbol.hasSwiftDeclarationSpecifier(SwiftDeclarationSpecifiers.PRIVATE)) return false;
    if (symbol.hasSwiftDeclarationSpecifier(SwiftDeclarationSpecifiers.FILEPRIVATE)) return false;
    if (symbol.getSwiftAttribute(SwiftAttributesInfo.NONOBJC) != null) return false;
    if (!(symbol instanceof SwiftMemberSymbol)) return false;
    SwiftTypeSymbol containingTypeSymbol = ((SwiftMemberSymbol)symbol).getContainingTypeSymbol();
    if (containingTypeSymbol != null) return canBeObjcRecursively(containingTypeSymbol);
    if (!(symbol instanceof SwiftTypeSymbol)) return false;
    if (symbol.getSwiftAttribute(SwiftAttributesInfo.OBJC_MEMBERS) != null) return true;
    if (!((SwiftTypeSymbol)symbol).getRawSuperTypes().isEmpty()) return true;
    return false;
  }

  @NotNull
  private static SearchScope intersect(@NotNull SwiftPsiElement element, @Nullable SearchScope scope1, @Nullable SearchScope scope2) {
    // A null scope means no restriction from that source, so the other one is used alone.
    if (scope1 != null && scope2 != null) {
      SearchScope scope = scope1.intersectWith(scope2);
      return scope;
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
  private static LocalSearchScope getLocalScope(@NotNull SwiftPsiElement element) {
    // A file as nearest owner gives null, so top-level declarations are not limited to their own
    // file by this step.
    SwiftControlFlowOwner owner = PsiTreeUtil.getParentOfType(element, SwiftControlFlowOwner.class);
    return (owner == null || owner instanceof SwiftFile) ? null : new LocalSearchScope(owner);
  }

  @NotNull
  private static SearchScope defaultScope(@NotNull SwiftPsiElement element) {
    GlobalSearchScope useScope = ResolveScopeManager.getElementUseScope(element);
    return useScope;
  }

  @Nullable
  private static SearchScope getUseScopeByAccessLevel(@NotNull SwiftPsiElement element) {
    // Same gate as getObjcScope; non-members get no access-level scope.
    if (!(element instanceof SwiftSymbolDeclarator) || !(element instanceof SwiftMemberDeclaration)) return null;
    SwiftAccessLevel accessLevel = getAccessLevel((SwiftSymbolDeclarator)element);
    if (accessLevel == null) return null;
    // A containing type less accessible than the member caps the member's scope, so its own access
    // level is not consulted.
    SearchScope containingClassScope = checkIfContainingClassHasLessAccessLevel((SwiftMemberDeclaration)element, accessLevel);
    if (containingClassScope != null) {
      return containingClassScope;
    }
    switch (accessLevel) {
      case PRIVATE: return getPrivateScope(element);
      case FILEPRIVATE: return getFilePrivateScope(element);
      case INTERNAL:
      case PUBLIC:
      case OPEN: return getPublicOpenScope(element);
      default: {
        // An unexpected constant is logged and treated as no restriction.
        OCLog.LOG.error(new EnumConstantNotPresentException(SwiftAccessLevel.class, accessLevel.name()));
        return null;
      }
    }
  }

  @Nullable
  private static SearchScope checkIfContainingClassHasLessAccessLevel(@NotNull SwiftMemberDeclaration element, @NotNull SwiftAccessLevel accessLevel) {
    // A smaller ordinal is treated as less accessible. Null means the member's own access level
    // decides.
    SwiftTypeDeclaration containingClass = element.getContainingClass();
    if (containingClass == null) return null;

    //check if containing classDecl can be used there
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
    // Objective-C files are removed here, since members visible to Objective-C were already
    // handled by getObjcScope.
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
    // A member with no containing type is private to its whole file.
    SwiftTypeDeclaration containingClass = ((SwiftMemberDeclaration)element).getContainingClass();
    return containingClass != null ? new LocalSearchScope(classAndExtensionsInSameFile(containingClass)) : new LocalSearchScope(element.getContainingFile());
  }

  /**
   * Returns the given type declaration plus every declaration in the same file whose symbol is the
   * same type or an extension of it.
   */
  private static PsiElement @NotNull [] classAndExtensionsInSameFile(@NotNull SwiftTypeDeclaration aClass) {
    PsiFile file = aClass.getContainingFile();
    // A non-Swift file or an unresolved symbol leaves only the declaration itself.
    if (!(file instanceof SwiftFile))
      return new PsiElement[]{aClass};
    SwiftTypeSymbol curSymbol = aClass.getSwiftSymbol();
    // When starting from an extension, matching is done against the extended type, so a private
    // member of an extension also reaches the type and its other extensions in that file.
    SwiftTypeSymbol symbol = curSymbol instanceof SwiftExtensionSymbol ? ((SwiftExtensionSymbol)curSymbol).resolveBaseTypeSymbol() : curSymbol;
    if (symbol == null)
      return new PsiElement[]{aClass};
    final List<SwiftTypeDeclaration> extensionsAndClass = new SmartList<SwiftTypeDeclaration>();
    extensionsAndClass.add(aClass);

    // visitTypeDeclaration does not descend, so type declarations nested inside a visited
    // declaration are not collected. The directive visitors below recurse, so declarations inside
    // #if, #else and #elseif blocks are still found.
    file.acceptChildren(new SwiftVisitor() {
      @Override
      public void visitTypeDeclaration(@NotNull SwiftTypeDeclaration element) {
        // aClass was added before the walk, so it is skipped here to avoid a duplicate.
        if (element != aClass && isSameType(element)) {
          extensionsAndClass.add(element);
        }
      }

      private boolean isSameType(SwiftTypeDeclaration element) {
        SwiftTypeSymbol cur = element.getSwiftSymbol();

        // Symbols are compared by identity, both directly and after resolving an extension's base
        // type.
        return (cur == symbol || (cur instanceof SwiftExtensionSymbol && ((SwiftExtensionSymbol)cur).resolveBaseTypeSymbol() == symbol));
      }

      @Override
      public void visitIfDirective(@NotNull SwiftIfDirective element) {
        element.acceptChildren(this);
      }

      @Override
      public void visitElseDirective(@NotNull SwiftElseDirective element) {
        element.acceptChildren(this);
      }

      @Override
      public void visitElseIfDirective(@NotNull SwiftElseIfDirective element) {
        element.acceptChildren(this);
      }
    });

    return extensionsAndClass.toArray(PsiElement.EMPTY_ARRAY);
  }

  @Nullable
  private static SwiftAccessLevel getAccessLevel(@NotNull SwiftSymbolDeclarator<?> declarator) {
    SwiftSymbol symbol = declarator.getSwiftSymbol();
    return symbol != null ? SwiftAccessControlUtils.getAccessLevel(symbol) : null;
  }

  /**
   * True only for the variable that is the external name identifier of its enclosing parameter,
   * not the internal name.
   */
  private static boolean isExternalParameter(SwiftPsiElement element) {
    if (!(element instanceof SwiftVariable)) return false;
    if (((SwiftVariable)element).getDeclarationKind() != SwiftDeclarationKind.parameter) return false;
    if (!(element.getParent() instanceof SwiftParameter)) return false;
    if (((SwiftParameter)element.getParent()).getExternalNameIdentifier() != element) return false;
    return true;
  }

  /**
   * A global scope that behaves like its base scope except that files of one type are left out.
   */
  private static class ExcludeFileTypeScope extends DelegatingGlobalSearchScope {
    @NotNull
    private final FileType myExcludedFileType;

    ExcludeFileTypeScope(@NotNull GlobalSearchScope baseScope, @NotNull FileType excludedFileType) {
      super(baseScope);

      myExcludedFileType = excludedFileType;
    }

    @Override
    public boolean contains(@NotNull VirtualFile file) {
      // File types are compared by identity; the base scope is consulted only for files of another
      // type.
      return file.getFileType() != myExcludedFileType && super.contains(file);
    }
  }
}
