/*
 * Builds display strings for Swift code elements: names of functions, initializers and subscripts,
 * dot-separated context prefixes, extension descriptions, the text of a member's containing type,
 * and async/throws keywords for declarations and call sites. The declaration methods use the
 * resolved symbol when there is one and fall back to the declaration's own name when there is
 * none. Context prefixes come from recursion up the symbol's chain of enclosing contexts.
 * Extension text is built by one private helper that both the presentable-name and member-context
 * methods call. The class keeps no state, so its methods can be called in any order.
 */
package com.jetbrains.swift.presentation;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.psi.SwiftFunctionDeclaration;
import com.jetbrains.swift.psi.SwiftInitializerDeclaration;
import com.jetbrains.swift.psi.SwiftSubscriptDeclaration;
import com.jetbrains.swift.psi.types.SwiftClassType;
import com.jetbrains.swift.psi.types.SwiftFunctionType;
import com.jetbrains.swift.symbols.SwiftAsyncThrowsKind;
import com.jetbrains.swift.symbols.SwiftCallableSymbol;
import com.jetbrains.swift.symbols.SwiftExtensionSymbol;
import com.jetbrains.swift.symbols.SwiftFunctionSymbol;
import com.jetbrains.swift.symbols.SwiftInitializerSymbol;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;
import com.jetbrains.swift.symbols.SwiftRequirementInfo;
import com.jetbrains.swift.symbols.SwiftSubscriptSymbol;
import com.jetbrains.swift.symbols.SwiftSymbol;
import com.jetbrains.swift.symbols.SwiftSymbolAttribute;
import com.jetbrains.swift.symbols.SwiftTypeQualifiedNameService;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;
import com.jetbrains.swift.symbols.swiftoc.SwiftObjcExtensionSymbol;

import java.util.Iterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SwiftPresentationUtil {

  /**
   * Returns "!" when the node has an EXCL child and "?" when it has a QUESTION_MARK child, with
   * EXCL checked first, and "" when it has neither.
   */
  @NotNull
  public static String getInitFailable(@NotNull final PsiElement element) {
    ASTNode node = element.getNode();
    if (node.findChildByType(SwiftParserTypes.EXCL) != null) {
      return "!";
    }
    if (node.findChildByType(SwiftParserTypes.QUESTION_MARK) != null) {
      return "?";
    }
    return "";
  }

  @NlsSafe
  @NotNull
  public static String getFunctionPresentation(@NotNull SwiftFunctionDeclaration function) {
    SwiftFunctionSymbol symbol = function.getSwiftSymbol();
    // Without a resolved symbol, the declared name is shown, or "<unnamed>" when that is null too.
    if (symbol == null) {
      String name = function.getName();
      return name == null ? "<unnamed>" : name;
    }

    return symbol.getPresentableName();
  }


  @NlsSafe
  @NotNull
  public static String getInitializerPresentation(@NotNull SwiftInitializerDeclaration initializer) {
    SwiftInitializerSymbol symbol = initializer.getSwiftSymbol();
    if (symbol == null) {
      return initializer.getName();
    }
    // The result is the symbol's name followed by the presentable text of its function type's
    // domain, that is, the parameter part of the type.
    StringBuilder buffer = new StringBuilder();
    buffer.append(symbol.getName());
    SwiftFunctionType type = symbol.getSwiftDeclaredType();
    buffer.append(type.getDomain().getPresentableText());
    return buffer.toString();
  }

  @NlsSafe
  @NotNull
  public static String getSubscriptPresentation(@NotNull SwiftSubscriptDeclaration subscript) {
    SwiftSubscriptSymbol symbol = subscript.getSwiftSymbol();
    if (symbol != null) {
      return symbol.getPresentableName();
    }
    else {
      return subscript.getName();
    }
  }

  @NlsSafe
  @Nullable
  public static String getSymbolPresentationWithType(@Nullable SwiftSymbol symbol, @NotNull Project project, @Nullable String alternativeName) {
    // The prefix lists every enclosing context, outermost first, each ending in a dot, so a symbol
    // with no context gets just its presentable name.
    return symbol != null
           ? generatePrefix(symbol) + symbol.getPresentableName()
           : alternativeName;
  }

  @NotNull
  private static String generatePrefix(@NotNull SwiftSymbol symbol) {
    StringBuilder builder = new StringBuilder();
    if (symbol.getContext() != null) {
      generatePrefix(builder, symbol.getContext());
    }
    return builder.toString();
  }

  /**
   * Each call inserts its context at the front of the builder and then recurses outward. For a
   * member of B nested in A, "B." is inserted first and "A." goes in front of it, giving "A.B.".
   */
  private static void generatePrefix(@NotNull StringBuilder builder, @NotNull SwiftMemberSymbol context) {
    // An extension has its presentable name used, while any other context has its plain name used.
    if (context instanceof SwiftExtensionSymbol) {
      builder.insert(0, ".").insert(0, context.getPresentableName());
    }
    else {
      builder.insert(0, ".").insert(0, context.getName());
    }
    if (context.getContext() != null) {
      generatePrefix(builder, context.getContext());
    }
  }

  @NotNull
  public static String getExtensionPresentableName(@NotNull SwiftExtensionSymbol extension,
                                                   boolean isIncludeContext) {
    String extRefText = extension.getBaseType().getPresentableText();
    return extRefText + getExtensionDescriptionText(extension, isIncludeContext, extension.getProject());
  }

  @NotNull
  private static String getExtensionDescriptionText(@NotNull SwiftExtensionSymbol symbol,
                                                    boolean isIncludeContext,
                                                    @NotNull Project project) {
    // Only Objective-C extension symbols supply a name here. When that name is not empty, " +
    // name" is returned alone and supertypes, requirements and doc text are left out.
    String name = symbol instanceof SwiftObjcExtensionSymbol ? symbol.getName() : "";
    if (!name.isEmpty()) {
      return " + " + name;
    }
    if (!isIncludeContext) {
      return name;
    }

    @NlsSafe
    StringBuilder builder = new StringBuilder();

    Iterator<SwiftClassType> superTypesIterator = symbol.getSuperTypes(project).iterator();
    // Only the first supertype is written, and an ellipsis marks that more exist, e.g. ": A, …".
    if (superTypesIterator.hasNext()) {
      builder.append(": ")
        .append(superTypesIterator.next().getPresentableText());
      if (superTypesIterator.hasNext()) {
        builder.append(", \u2026"); // ellipsis
      }
    }
    String docstring = symbol.getDocString();
    // Requirements appear only when there is no doc string or when no supertype text was written,
    // so a documented extension with supertypes shows its doc text in their place.
    if (docstring == null || builder.length() == 0) {
      Iterator<SwiftRequirementInfo> requirementsIterator = symbol.getRequirements().iterator();
      if (requirementsIterator.hasNext()) {
        builder.append(" where ")
          .append(requirementsIterator.next().getPresentableText());
        if (requirementsIterator.hasNext()) {
          builder.append(", \u2026"); // ellipsis
        }
      }
    }
    // A "MARK:" prefix and the whitespace after it are removed, so "MARK: Helpers" is shown as "
    // // Helpers".
    if (docstring != null) {
      docstring = StringUtil.trimStart(docstring, "MARK:");
      docstring = StringUtil.trimLeading(docstring);
      builder.append(" // ").append(docstring);
    }
    return builder.toString();
  }

  @NlsSafe
  @Nullable
  public static String getMemberContextText(@NotNull SwiftMemberSymbol symbol, @NotNull Project project) {
    // Returns null for a member with no containing type.
    SwiftTypeSymbol aClass = symbol.getContainingTypeSymbol();
    if (aClass == null) {
      return null;
    }
    return getPresentableQualifiedName(aClass, project);
  }

  @NotNull
  private static String getPresentableQualifiedName(@NotNull SwiftTypeSymbol aClass, @NotNull Project project) {
    if (aClass instanceof SwiftExtensionSymbol) {
      // The base type text comes first, with no supertypes, requirements or doc comment. Those come
      // once, from the description call.
      String extensionText = "extension " + ((SwiftExtensionSymbol)aClass).getBaseType().getPresentableText()
                             + getExtensionDescriptionText((SwiftExtensionSymbol)aClass, true, project);
      return extensionText;
    }

    SwiftTypeQualifiedNameService service = SwiftTypeQualifiedNameService.getInstance();
    // Non-extension types get their qualified name from the service, with false passed as its
    // third argument.
    return service.getQualifiedName(aClass, project, false).toString();
  }

  @NlsSafe
  @NotNull
  public static String getAsyncThrowsText(@NotNull SwiftCallableSymbol symbol) {
    return getAsyncThrowsText(symbol.getAsyncThrowsKind());
  }

  @NlsSafe
  @NotNull
  public static String getAsyncThrowsText(@NotNull SwiftAsyncThrowsKind asyncThrowsKind) {
    // Each declaration keyword string starts with a space so that it can be appended directly
    // after a signature.
    return switch (asyncThrowsKind) {
      case NONE -> "";
      case THROWS -> " throws";
      case RETHROWS -> " rethrows";
      case ASYNC -> " async";
      case ASYNC_THROWS -> " async throws";
      case ASYNC_RETHROWS -> " async rethrows";
    };
  }

  @NlsSafe
  @NotNull
  public static String getAsyncThrowsCallText(@NotNull SwiftAsyncThrowsKind asyncThrowsKind) {
    // Each call-site prefix ends with a space so that it can go directly before the call
    // expression. The throws and rethrows kinds both map to the same "try".
    return switch (asyncThrowsKind) {
      case NONE -> "";
      case THROWS, RETHROWS -> "try ";
      case ASYNC -> "await ";
      case ASYNC_THROWS, ASYNC_RETHROWS -> "try await ";
    };
  }

  public static void appendAttributePresentation(@NotNull StringBuilder builder,
                                           @NotNull SwiftSymbolAttribute[] attributes) {
    // Implicit attributes are skipped. Every attribute that is written is followed by a space, so
    // the builder ends with a space whenever at least one attribute was appended.
    for (SwiftSymbolAttribute attribute : attributes) {
      if (!attribute.isImplicit()) {
        builder.append(attribute.getPresentableText());
        builder.append(' ');
      }
    }
  }
}
