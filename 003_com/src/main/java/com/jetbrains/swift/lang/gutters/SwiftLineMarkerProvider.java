/*
 * Builds gutter navigation markers for Swift declarations in two passes that share the same
 * leaf-to-declaration lookup and popup-title helpers. The fast pass (getLineMarkerInfo) adds a
 * marker when the declaration's symbol has at least one super: an inherited or protocol member,
 * or, for an extension, its base type. The slow pass (collectSlowLineMarkers) instead searches the
 * project sources for inheritors and labels the marker as implemented, overridden or subclassed.
 * Both passes anchor the marker on the declaration's name leaf. The package-visible query methods
 * expose the same searches by declarator.
 */
package com.jetbrains.swift.lang.gutters;

import com.intellij.codeInsight.daemon.LineMarkerInfo;
import com.intellij.codeInsight.daemon.LineMarkerProvider;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.AbstractQuery;
import com.intellij.util.EmptyQuery;
import com.intellij.util.Processor;
import com.intellij.util.Query;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.lang.OCLog;
import com.jetbrains.cidr.lang.navigation.OCGotoAction;
import com.jetbrains.cidr.lang.navigation.OCLineMarkerInfo;
import com.jetbrains.cidr.lang.search.scopes.OCSearchScope;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.swift.SwiftBundle;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.lexer.SwiftTokenTypes;
import com.jetbrains.swift.psi.SwiftAssociatedTypeDeclaration;
import com.jetbrains.swift.psi.SwiftCallableDeclaration;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.SwiftExtensionDeclaration;
import com.jetbrains.swift.psi.SwiftMemberDeclaration;
import com.jetbrains.swift.psi.SwiftNamedElement;
import com.jetbrains.swift.psi.SwiftSymbolDeclarator;
import com.jetbrains.swift.psi.SwiftTypeAliasDeclaration;
import com.jetbrains.swift.psi.SwiftTypeDeclaration;
import com.jetbrains.swift.psi.SwiftVariable;
import com.jetbrains.swift.search.SwiftHierarchySearch;
import com.jetbrains.swift.search.supers.SwiftAssociatedTypeAncestorsSearch;
import com.jetbrains.swift.search.supers.SwiftMethodAncestorsSearch;
import com.jetbrains.swift.search.supers.SwiftVariableAncestorsSearch;
import com.jetbrains.swift.symbols.SwiftAssociatedTypeSymbol;
import com.jetbrains.swift.symbols.SwiftCallableSymbol;
import com.jetbrains.swift.symbols.SwiftExtensionSymbol;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;
import com.jetbrains.swift.symbols.SwiftPropertySymbol;
import com.jetbrains.swift.symbols.SwiftProtocolSymbol;
import com.jetbrains.swift.symbols.SwiftSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;

import java.util.Collection;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftLineMarkerProvider implements LineMarkerProvider {
  /**
   * Markers are anchored only on leaves of these types, or on the first operator-head token of an
   * operator sign, and only when that leaf is the declaration's name identifier, so each
   * declaration gets at most one anchor.
   */
  private static final TokenSet NAME_LEAF_ELEMENT_TYPES =
    TokenSet.create(
      SwiftParserTypes.IDENTIFIER,
      SwiftParserTypes.INIT,
      SwiftParserTypes.EXTENSION,
      SwiftParserTypes.SUBSCRIPT);

  @Override
  public LineMarkerInfo<?> getLineMarkerInfo(@NotNull PsiElement element) {
    // The lookup returns a declaration only when the element is that declaration's own name leaf,
    // so every other leaf of the file ends here with null.
    PsiElement declaration = getDeclarationByLeaf(element);
    if (!(declaration instanceof SwiftMemberDeclaration)) {
      return null;
    }

    SwiftMemberDeclaration member = (SwiftMemberDeclaration)declaration;
    // Extensions have no containing class but still get a marker pointing to their base type; any
    // other member declared at top level has no supers and is skipped.
    if (!(declaration instanceof SwiftExtensionDeclaration) && member.getContainingClass() == null) {
      return null;
    }

    if (declaration instanceof SwiftCallableDeclaration) {
      SwiftCallableDeclaration<?> callable = (SwiftCallableDeclaration<?>)declaration;
      return this.getSuperLineMarker(callable, element);
    }

    if (declaration instanceof SwiftVariable) {
      SwiftVariable variable = (SwiftVariable)declaration;
      return this.getSuperLineMarker(variable, element);
    }

    if (declaration instanceof SwiftAssociatedTypeDeclaration) {
      SwiftAssociatedTypeDeclaration associatedType = (SwiftAssociatedTypeDeclaration)declaration;
      return this.getSuperLineMarker(associatedType, element);
    }

    // Type aliases get a super marker in this pass, but the slow pass excludes them from inheritor
    // markers.
    if (declaration instanceof SwiftTypeAliasDeclaration) {
      SwiftTypeAliasDeclaration alias = (SwiftTypeAliasDeclaration)declaration;
      return this.getSuperLineMarker(alias, element);
    }

    // Extensions are tested before the general type-declaration branch, so an element matching
    // both is handled as an extension.
    if (declaration instanceof SwiftExtensionDeclaration) {
      SwiftExtensionDeclaration typeDecl = (SwiftExtensionDeclaration)declaration;
      return this.getSuperLineMarker(typeDecl, element);
    }

    if (declaration instanceof SwiftTypeDeclaration) {
      SwiftTypeDeclaration typeDecl = (SwiftTypeDeclaration)declaration;
      return this.getSuperLineMarker(typeDecl, element);
    }

    return null;
  }

  @Nullable
  private static <NamedDeclarator extends SwiftNamedElement & SwiftSymbolDeclarator<?>>
  LineMarkerInfo<?> getSuperLineMarker(@NotNull NamedDeclarator declarator, @NotNull PsiElement identifier) {
    // Without a resolved symbol there is nothing to search, so no marker is shown.
    SwiftSymbol symbol = declarator.getSwiftSymbol();
    if (symbol == null) {
      return null;
    }

    Query<? extends SwiftSymbol> supers = getSuperSymbolQuery(symbol);
    // Only the first result is fetched, to decide whether a marker exists and to choose its icon;
    // the action is built from the declarator, not from these results.
    SwiftSymbol first = supers.findFirst();
    if (first == null) {
      return null;
    }

    Icon icon = getSuperIcon(symbol, first);

    String description = getDescription(declarator);
    String chooseMessage = getChooseMessage(description);
    OCGotoAction<NamedDeclarator> action = new SwiftSuperSymbolAction<>(declarator, chooseMessage, icon);

    return new OCLineMarkerInfo(action, identifier);
  }

  @NotNull
  static Query<? extends SwiftSymbol> getSuperSymbolQuery(@NotNull SwiftSymbolDeclarator<?> declarator) {
    // The symbol may be null here; the private overload turns that into an empty query.
    SwiftSymbol symbol = declarator.getSwiftSymbol();
    return getSuperSymbolQuery(symbol);
  }

  @NotNull
  private static Query<? extends SwiftSymbol> getSuperSymbolQuery(@Nullable SwiftSymbol symbol) {
    // Callable and property symbols use their member-ancestor searches, extensions yield their
    // base type, and any other type symbol uses the associated-type ancestor search. A non-null
    // symbol of another kind logs an error and gets an empty query, so no super marker appears for
    // it.
    if (symbol instanceof SwiftCallableSymbol) {
      return SwiftMethodAncestorsSearch.search(SwiftMethodAncestorsSearch.getParameters((SwiftCallableSymbol)symbol, false));
    }

    if (symbol instanceof SwiftPropertySymbol) {
      return SwiftVariableAncestorsSearch.search(SwiftVariableAncestorsSearch.getParameters((SwiftPropertySymbol)symbol, false));
    }

    if (symbol instanceof SwiftExtensionSymbol) {
      return getExtensionSuperQuery((SwiftExtensionSymbol)symbol);
    }

    if (symbol instanceof SwiftTypeSymbol) {
      return SwiftAssociatedTypeAncestorsSearch.search(SwiftAssociatedTypeAncestorsSearch.getParameters((SwiftTypeSymbol)symbol));
    }

    if (symbol != null) {
      OCLog.LOG.error("No super symbol query for: " + symbol);
    }
    return EmptyQuery.getEmptyQuery();
  }

  @NotNull
  private static Query<? extends SwiftSymbol> getExtensionSuperQuery(@NotNull SwiftExtensionSymbol symbol) {
    // The base type is resolved only when the query runs, giving at most one result. An unresolved
    // base returns true so the query finishes empty rather than aborting; otherwise the
    // processor's verdict is passed back.
    return new AbstractQuery<SwiftSymbol>() {
      @Override
      protected boolean processResults(@NotNull Processor<? super SwiftSymbol> consumer) {
        SwiftTypeSymbol baseSymbol = symbol.resolveBaseTypeSymbol();
        return baseSymbol == null || consumer.process(baseSymbol);
      }
    };
  }

  @Nullable
  private static PsiElement getDeclarationByLeaf(@NotNull PsiElement element) {
    IElementType elementType = PsiUtilCore.getElementType(element);
    // For an operator declaration the name is an OPERATOR_SIGN element. Only its first
    // operator-head token anchors the marker, so a sign made of several tokens yields one marker,
    // not one per token.
    if (SwiftTokenTypes.OPERATOR_HEAD_TOKEN.contains(elementType)) {
      PsiElement parent = element.getParent();
      IElementType parentElementType = PsiUtilCore.getElementType(parent);
      if (parentElementType != SwiftParserTypes.OPERATOR_SIGN ||
          parent.getFirstChild() != element) {
        return null;
      }

      return getDeclarationByNameElement(parent);
    } else if (NAME_LEAF_ELEMENT_TYPES.contains(elementType)) {
      return getDeclarationByNameElement(element);
    }

    return null;
  }

  @Nullable
  private static PsiElement getDeclarationByNameElement(@NotNull PsiElement element) {
    // The parent must be both a symbol declarator and a named element. The identity check then
    // rejects leaves that sit in the declaration but are not its name, such as a type name inside
    // a signature.
    PsiElement parent = element.getParent();
    if (!(parent instanceof SwiftSymbolDeclarator)) {
      return null;
    }

    if (!(parent instanceof SwiftNamedElement)) {
      return null;
    }

    if (((SwiftNamedElement)parent).getNameIdentifier() == element) {
      return parent;
    }

    return null;
  }

  @Override
  public void collectSlowLineMarkers(@NotNull List<? extends PsiElement> elements, @NotNull Collection<? super LineMarkerInfo<?>> result) {
    // Each element is resolved on its own, and elements that produce no marker are dropped instead
    // of being added as null.
    for (PsiElement element : elements) {
      LineMarkerInfo<?> marker = this.collectSlowLineMarkers(element);
      ContainerUtil.addIfNotNull(result, marker);
    }
  }

  public LineMarkerInfo<?> collectSlowLineMarkers(@NotNull PsiElement element) {
    PsiElement declaration = getDeclarationByLeaf(element);
    if (!(declaration instanceof SwiftMemberDeclaration)) {
      return null;
    }

    SwiftMemberDeclaration member = (SwiftMemberDeclaration)declaration;
    // Type aliases never get inheritor markers, even though the fast pass gives them super
    // markers.
    if (member instanceof SwiftTypeAliasDeclaration) {
      return null;
    }
    // Unlike the fast pass, only callables, variables and associated types need a containing type
    // here, so top-level type declarations and extensions are still searched for inheritors.
    if ((member instanceof SwiftCallableDeclaration || member instanceof SwiftVariable ||
         member instanceof SwiftAssociatedTypeDeclaration) && member.getContainingClass() == null) {
      return null;
    }

    if (declaration instanceof SwiftCallableDeclaration) {
      SwiftCallableDeclaration<?> callable = (SwiftCallableDeclaration<?>)declaration;
      return this.getOverridingLineMarker(callable, element);
    }

    if (declaration instanceof SwiftVariable) {
      SwiftVariable variable = (SwiftVariable)declaration;
      return this.getOverridingLineMarker(variable, element);
    }

    if (declaration instanceof SwiftAssociatedTypeDeclaration) {
      SwiftAssociatedTypeDeclaration associatedType = (SwiftAssociatedTypeDeclaration)declaration;
      return this.getOverridingLineMarker(associatedType, element);
    }

    if (declaration instanceof SwiftExtensionDeclaration) {
      SwiftExtensionDeclaration typeDecl = (SwiftExtensionDeclaration)declaration;
      return this.getOverridingLineMarker(typeDecl, element);
    }

    if (declaration instanceof SwiftTypeDeclaration) {
      SwiftTypeDeclaration typeDecl = (SwiftTypeDeclaration)declaration;
      return this.getOverridingLineMarker(typeDecl, element);
    }

    return null;
  }

  @Nullable
  private static <NamedDeclarator extends SwiftNamedElement & SwiftSymbolDeclarator<?>>
  LineMarkerInfo<?> getOverridingLineMarker(@NotNull NamedDeclarator declarator, @NotNull PsiElement identifier) {
    SwiftSymbol symbol = declarator.getSwiftSymbol();
    if (symbol == null) {
      return null;
    }

    // Inheritors are searched only within the project sources scope, so subclasses or conformances
    // found only in libraries add no marker.
    Query<? extends OCSymbol> overriders = getOverridingSymbolQuery(symbol, declarator.getProject());

    OCSymbol first = overriders.findFirst();
    if (first == null) {
      return null;
    }

    String description = getDescription(declarator);
    String chooseMessage = getChooseMessage(description);
    // The marker type is decided from the symbol and the first inheritor found.
    SwiftLineMarkerType markerType = getOverridingMarkerType(symbol, first);
    OCGotoAction<NamedDeclarator> action = new SwiftOverridingSymbolAction<>(declarator, chooseMessage, markerType);

    return new OCLineMarkerInfo(action, identifier);
  }

  @NotNull
  private static SwiftLineMarkerType getOverridingMarkerType(@NotNull SwiftSymbol symbol, @NotNull OCSymbol first) {
    // For members and associated types, the relation between the first inheritor and the symbol
    // picks the label. For example, a protocol method whose first inheritor implements it gives
    // isImplemented. An unexpected relation is logged and falls back to isOverridden.
    if (!(symbol instanceof SwiftTypeSymbol) || symbol instanceof SwiftAssociatedTypeSymbol) {
      InheritanceRelation relation = InheritanceRelation.get(first, symbol, true);
      switch (relation) {
        case implement:
          return SwiftLineMarkerType.isImplemented;
        case override:
          return SwiftLineMarkerType.isOverridden;
        default:
          OCLog.LOG.error("unknown relation: " + relation);
          return SwiftLineMarkerType.isOverridden;
      }
    }

    // Remaining type symbols are split by kind: a protocol is implemented, any other type
    // (including an extension) is subclassed.
    if (symbol instanceof SwiftProtocolSymbol) {
      return SwiftLineMarkerType.isImplemented;
    }

    return SwiftLineMarkerType.isSubclassed;
  }

  @NotNull
  static Query<? extends OCSymbol> getOverridingSymbolQuery(@NotNull SwiftSymbolDeclarator<?> declarator) {
    SwiftSymbol symbol = declarator.getSwiftSymbol();
    return getOverridingSymbolQuery(symbol, declarator.getProject());
  }

  @NotNull
  private static Query<? extends OCSymbol> getOverridingSymbolQuery(@Nullable SwiftSymbol symbol, @NotNull Project project) {
    // A null symbol yields an empty query, so the package-visible overload can be called with a
    // declarator whose symbol did not resolve.
    if (symbol == null) {
      return EmptyQuery.getEmptyQuery();
    }

    return SwiftHierarchySearch.searchInheritors(symbol, OCSearchScope.getProjectSourcesScope(project), project);
  }

  @NotNull
  @NlsContexts.PopupTitle
  private static String getChooseMessage(@Nls @NotNull String title) {
    // The description is inserted into the bundle's popup-title message for choosing among
    // targets.
    return SwiftBundle.message("goto.super.action", title);
  }

  @NotNull
  @Nls
  private static String getDescription(@NotNull SwiftNamedElement declaration) {
    // Extensions use a fixed base-type label, because their supers are base types rather than
    // members of the same declaration kind.
    if (declaration instanceof SwiftExtensionDeclaration) {
      return SwiftBundle.message("goto.base.type");
    }
    return declaration.getDeclarationKind().getDescriptiveTextTitleCased();
  }

  @NotNull
  private static Icon getSuperIcon(@NotNull SwiftSymbol symbol, @NotNull SwiftSymbol superSymbol) {
    // Extensions and members declared inside a protocol always get the overriding icon. Otherwise
    // the icon depends only on where the first super lives: a class method whose first super sits
    // in a protocol shows ImplementingMethod, and one whose super sits in a superclass shows
    // OverridingMethod. Unexpected shapes are logged and fall back to the overriding icon.
    if (symbol instanceof SwiftExtensionSymbol) {
      return AllIcons.Gutter.OverridingMethod;
    }

    if (!(symbol instanceof SwiftMemberSymbol)) {
      OCLog.LOG.error("overriding for non-member symbol? " + symbol);
      return AllIcons.Gutter.OverridingMethod;
    }

    SwiftTypeSymbol containingType = ((SwiftMemberSymbol)symbol).getContainingTypeSymbol();
    if (containingType == null) {
      OCLog.LOG.error("overriding for a top level symbol? " + symbol);
      return AllIcons.Gutter.OverridingMethod;
    }
    if (containingType.getDeclarationKind() == SwiftDeclarationKind.protocolDeclaration) {
      return AllIcons.Gutter.OverridingMethod;
    }

    if (!(superSymbol instanceof SwiftMemberSymbol)) {
      OCLog.LOG.error("overridden symbol is not a member? " + superSymbol);
      return AllIcons.Gutter.OverridingMethod;
    }

    SwiftTypeSymbol superType = ((SwiftMemberSymbol)superSymbol).getContainingTypeSymbol();
    if (superType == null) {
      OCLog.LOG.error("overridden symbol is a top level symbol? " + superSymbol);
      return AllIcons.Gutter.OverridingMethod;
    }

    // Only the first super is consulted, so when supers come from both a superclass and a protocol
    // the icon depends on which one the query returns first.
    return superType.getDeclarationKind() == SwiftDeclarationKind.protocolDeclaration
           ? AllIcons.Gutter.ImplementingMethod
           : AllIcons.Gutter.OverridingMethod;
  }
}
