/*
 * Gives the platform's Find Usages feature what it needs for Swift code: a Swift words scanner, a
 * gate that accepts only SwiftNamedElement, a localized label for the element's kind, and a
 * display name. getType, getElementType(element) and getElementTypeTitleCased all go through
 * getElementType(element, titleCased). That method picks a message key from the element's PSI
 * class and sometimes its parent or grandparent, then resolves the key in SwiftLanguageBundle.
 * getNodeText reuses getDescriptiveName, so the usage tree and descriptions show the same text.
 */
package com.jetbrains.swift.findUsages;

import com.intellij.lang.cacheBuilder.WordsScanner;
import com.intellij.lang.findUsages.FindUsagesProvider;
import com.intellij.psi.PsiElement;
import com.jetbrains.swift.SwiftLanguageBundle;
import com.jetbrains.swift.presentation.SwiftPresentationUtil;
import com.jetbrains.swift.psi.SwiftArgument;
import com.jetbrains.swift.psi.SwiftAssociatedTypeDeclaration;
import com.jetbrains.swift.psi.SwiftClassDeclaration;
import com.jetbrains.swift.psi.SwiftEnumCase;
import com.jetbrains.swift.psi.SwiftEnumDeclaration;
import com.jetbrains.swift.psi.SwiftFunctionDeclaration;
import com.jetbrains.swift.psi.SwiftGenericParameter;
import com.jetbrains.swift.psi.SwiftInitializerDeclaration;
import com.jetbrains.swift.psi.SwiftInlinedParameter;
import com.jetbrains.swift.psi.SwiftLabeledStatement;
import com.jetbrains.swift.psi.SwiftNamedElement;
import com.jetbrains.swift.psi.SwiftOperatorDeclaration;
import com.jetbrains.swift.psi.SwiftParameter;
import com.jetbrains.swift.psi.SwiftParenthesizedExpression;
import com.jetbrains.swift.psi.SwiftProtocolDeclaration;
import com.jetbrains.swift.psi.SwiftStructDeclaration;
import com.jetbrains.swift.psi.SwiftSubscriptDeclaration;
import com.jetbrains.swift.psi.SwiftTupleTypeItem;
import com.jetbrains.swift.psi.SwiftTypeAliasDeclaration;
import com.jetbrains.swift.psi.SwiftTypeDeclaration;
import com.jetbrains.swift.psi.SwiftVariable;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.PropertyKey;

public class SwiftFindUsagesProvider implements FindUsagesProvider {
  @Nullable
  @Override
  public WordsScanner getWordsScanner() {
    // A new scanner is created on every call, so no scanner state is shared between callers.
    return new SwiftWordsScanner();
  }

  @Override
  public boolean canFindUsagesFor(@NotNull PsiElement psiElement) {
    // Any element that is not a SwiftNamedElement is refused, so Find Usages is not offered for
    // it.
    return psiElement instanceof SwiftNamedElement;
  }

  @Nullable
  @Override
  public String getHelpId(@NotNull PsiElement psiElement) {
    // Returning null means no help topic is linked.
    return null;
  }

  @Nls
  @NotNull
  @Override
  public String getType(@NotNull PsiElement element) {
    // The platform receives the non-title-cased label.
    return getElementType(element);
  }

  @Nls
  @NotNull
  public static String getElementType(@NotNull PsiElement element) {
    return getElementType(element, false);
  }

  @Nls
  @NotNull
  public static String getElementTypeTitleCased(@NotNull PsiElement element) {
    return getElementType(element, true);
  }

  @Nls
  @NotNull
  public static String getElementType(@NotNull PsiElement element, boolean titleCased) {
    // The annotation lets the IDE check that every key assigned below exists in the Swift language
    // bundle.
    @PropertyKey(resourceBundle = "messages.SwiftLanguageBundle") String messageName;
    // The checks run in order and the first match wins. An element that implements several of
    // these interfaces gets the label of the earliest branch.
    if (element instanceof SwiftInlinedParameter) {
      messageName = titleCased ? "element.description.parameter.title.case" : "element.description.parameter";
    }
    else if (element instanceof SwiftParameter) {
      messageName = titleCased ? "element.description.parameter.title.case" : "element.description.parameter";
    }
    else if (element instanceof SwiftEnumCase) {
      messageName = titleCased ? "element.description.enum.case.title.case" : "element.description.enum.case";
    }
    else if (element instanceof SwiftVariable) {
      // A variable whose direct parent is a SwiftParameter is labelled as a parameter, not as a
      // variable.
      if (element.getParent() instanceof SwiftParameter) {
        messageName = titleCased ? "element.description.parameter.title.case" : "element.description.parameter";
      }
      else {
        messageName = titleCased ? "element.description.variable.title.case" : "element.description.variable";
      }
    }
    else if (element instanceof SwiftFunctionDeclaration) {
      // Only the direct parent is checked. A function whose parent is a SwiftTypeDeclaration is a
      // method; anything else, including a function nested further inside a type, is labelled a
      // function.
      if (element.getParent() instanceof SwiftTypeDeclaration) {
        messageName = titleCased ? "element.description.method.title.case" : "element.description.method";
      }
      else {
        messageName = titleCased ? "element.description.function.title.case" : "element.description.function";
      }
    }
    else if (element instanceof SwiftClassDeclaration) {
      messageName = titleCased ? "element.description.class.title.case" : "element.description.class";
    }
    else if (element instanceof SwiftEnumDeclaration) {
      messageName = titleCased ? "element.description.enum.title.case" : "element.description.enum";
    }
    else if (element instanceof SwiftProtocolDeclaration) {
      messageName = titleCased ? "element.description.protocol.title.case" : "element.description.protocol";
    }
    else if (element instanceof SwiftStructDeclaration) {
      messageName = titleCased ? "element.description.struct.title.case" : "element.description.struct";
    }
    else if (element instanceof SwiftInitializerDeclaration) {
      messageName = titleCased ? "element.description.init.title.case" : "element.description.init";
    }
    else if (element instanceof SwiftOperatorDeclaration) {
      messageName = titleCased ? "element.description.operator.title.case" : "element.description.operator";
    }
    else if (element instanceof SwiftSubscriptDeclaration) {
      messageName = titleCased ? "element.description.subscript.title.case" : "element.description.subscript";
    }
    else if (element instanceof SwiftTypeAliasDeclaration) {
      messageName = titleCased ? "element.description.type.alias.title.case" : "element.description.type.alias";
    }
    else if (element instanceof SwiftLabeledStatement) {
      messageName = titleCased ? "element.description.label.title.case" : "element.description.label";
    }
    else if (element instanceof SwiftAssociatedTypeDeclaration) {
      messageName = titleCased ? "element.description.associated.type.title.case" : "element.description.associated.type";
    }
    else if (element instanceof SwiftGenericParameter) {
      messageName = titleCased ? "element.description.generic.parameter.title.case" : "element.description.generic.parameter";
    }
    else if (element instanceof SwiftTupleTypeItem) {
      messageName = titleCased ? "element.description.tuple.type.item.title.case" : "element.description.tuple.type.item";
    }
    else if (element instanceof SwiftArgument) {
      // Here the grandparent is checked, not the parent. An argument two levels below a
      // SwiftParenthesizedExpression is labelled like a tuple type item.
      if (element.getParent().getParent() instanceof SwiftParenthesizedExpression) {
        messageName = titleCased ? "element.description.tuple.type.item.title.case" : "element.description.tuple.type.item";
      }
      else {
        messageName = titleCased ? "element.description.argument.title.case" : "element.description.argument";
      }
    }
    else {
      // Unrecognized kinds return an empty string directly, skipping the bundle lookup and still
      // meeting the @NotNull contract.
      return "";
    }
    return SwiftLanguageBundle.message(messageName);
  }

  @NotNull
  @Override
  public String getDescriptiveName(@NotNull PsiElement element) {
    // Functions, initializers and subscripts are formatted by SwiftPresentationUtil instead of
    // using their bare name.
    if (element instanceof SwiftFunctionDeclaration) {
      return SwiftPresentationUtil.getFunctionPresentation((SwiftFunctionDeclaration)element);
    }
    if (element instanceof SwiftInitializerDeclaration) {
      return SwiftPresentationUtil.getInitializerPresentation((SwiftInitializerDeclaration)element);
    }
    if (element instanceof SwiftSubscriptDeclaration) {
      return SwiftPresentationUtil.getSubscriptPresentation((SwiftSubscriptDeclaration)element);
    }
    // Every other element falls back to its name. A non-named element, or a null name, yields an
    // empty string.
    String name = element instanceof SwiftNamedElement ? ((SwiftNamedElement)element).getName() : null;
    return name != null ? name : "";
  }

  @NotNull
  @Override
  public String getNodeText(@NotNull PsiElement element, boolean useFullName) {
    // useFullName is ignored, so short and full node text are the same.
    return getDescriptiveName(element);
  }
}
