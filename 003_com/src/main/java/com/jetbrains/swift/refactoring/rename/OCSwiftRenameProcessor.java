/*
 * Renames Swift declarations that Objective-C code also refers to. Usages are grouped by language:
 * Swift usages go to the parent Swift processor, and every other group gets names built for
 * Objective-C. For an enum case, the Objective-C name is the enclosing type's Objective-C name
 * followed by the capitalized new name. For a property, getter and setter message sends are
 * renamed separately unless that accessor has a custom name. For a method, message sends get the
 * short selector name and other usages get the full one. Before this, the reference search is
 * narrowed or filtered according to how the member's Objective-C name was inferred.
 */
package com.jetbrains.swift.refactoring.rename;

import com.intellij.lang.Language;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.util.Pass;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.PsiSearchScopeUtil;
import com.intellij.psi.search.SearchScope;
import com.intellij.refactoring.listeners.RefactoringElementListener;
import com.intellij.refactoring.rename.RenameUtil;
import com.intellij.usageView.UsageInfo;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.cidr.lang.psi.OCMessageArgument;
import com.jetbrains.cidr.lang.psi.OCSendMessageExpression;
import com.jetbrains.swift.SwiftLanguage;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolUtil;
import com.jetbrains.swift.lang.parser.SwiftFileType;
import com.jetbrains.swift.psi.OCSwiftPsiElement;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.SwiftEnumCase;
import com.jetbrains.swift.psi.SwiftFunctionDeclaration;
import com.jetbrains.swift.psi.SwiftTypeDeclaration;
import com.jetbrains.swift.psi.SwiftVariable;
import com.jetbrains.swift.refactoring.SwiftSuperMembersRefactoringUtils;
import com.jetbrains.swift.symbols.SwiftFunctionSymbol;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;
import com.jetbrains.swift.symbols.SwiftModifierInfo;
import com.jetbrains.swift.symbols.SwiftSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;
import com.jetbrains.swift.symbols.SwiftVariableSymbol;
import com.jetbrains.swift.symbols.impl.OCSwiftObjcNameProvider;
import com.jetbrains.swift.symbols.ocswift.OCSwiftObjcNameInfo;
import com.jetbrains.swift.symbols.ocswift.OCSwiftObjcNameManager;
import com.jetbrains.swift.symbols.ocswift.SwiftPropertyObjcName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Renames the OC selectors in the OC sources.
 */
public class OCSwiftRenameProcessor extends SwiftRenameProcessor {
  /**
   * Accepts both element kinds that renameElement handles: the wrapper type is unwrapped there,
   * and the other kind is used directly.
   */
  @Override
  public boolean canProcessElement(@NotNull final PsiElement element) {
    return element instanceof OCSwiftPsiElement || element instanceof SwiftFromOCFakePsiElement;
  }

  @Override
  public void substituteElementToRename(@NotNull final PsiElement element,
                                        @NotNull final Editor editor,
                                        @NotNull final Pass<? super PsiElement> renameCallback) {
    // When no substitute is returned, the callback is never called, so the rename does not start.
    final PsiElement newElement = SwiftRenameUtils.substituteInitializer(element, editor);

    if (newElement != null) {
      super.substituteElementToRename(newElement, editor, renameCallback);
    }
  }

  @Override
  public void renameElement(@NotNull PsiElement element,
                            @NotNull String newName,
                            UsageInfo @NotNull [] usages,
                            @Nullable RefactoringElementListener listener) throws IncorrectOperationException {
    // The original wrapper is kept because its Objective-C name and accessor flags are read later,
    // after element has been replaced by the wrapped Swift element.
    PsiElement oldElement = element;
    if (element instanceof SwiftFromOCFakePsiElement) {
      element = ((SwiftFromOCFakePsiElement)element).getElement();
    }

    SwiftRenameUtils.removeOverrideSpecifierIfNeeded(element, newName);

    // With no usages there is nothing to split by language, so the parent renames only the
    // declaration.
    if (usages.length == 0) {
      super.renameElement(element, newName, usages, listener);
      return;
    }

    // A usage whose element is null is grouped under a null key. That key is not SwiftLanguage, so
    // those usages take the Objective-C path below.
    MultiMap<Language,UsageInfo> usagesByLanguage = ContainerUtil.groupBy(Arrays.asList(usages), usage -> {
      PsiElement usagePsiElement = usage.getElement();
      return usagePsiElement != null ? usagePsiElement.getLanguage() : null;
    });

    for (Language language : usagesByLanguage.keySet()) {
      Collection<UsageInfo> languageUsages = usagesByLanguage.get(language);

      // Any group that is not Swift is treated as Objective-C and renamed here with RenameUtil.
      if (language != SwiftLanguage.INSTANCE) {
        String newOcName = newName;
        // The wrapper supplies the Objective-C name, so newName is not used for this group. Only
        // properties get accessor handling; any other kind falls through to a plain rename with
        // the wrapper's name.
        if (oldElement instanceof SwiftFromOCFakePsiElement) {
          newOcName = ((SwiftFromOCFakePsiElement)oldElement).getOcName();

          if (element instanceof SwiftVariable && ((SwiftVariable)element).getDeclarationKind() == SwiftDeclarationKind.property) {
            final boolean hasCustomGetter = ((SwiftFromOCFakePsiElement)oldElement).getHasCustomGetter();
            final boolean hasCustomSetter = ((SwiftFromOCFakePsiElement)oldElement).getHasCustomSetter();
            renameProperty(languageUsages, newOcName, hasCustomGetter, hasCustomSetter);
            continue;
          }
        }
        else if (element instanceof SwiftEnumCase) {
          SwiftTypeDeclaration swiftClass = ((SwiftEnumCase)element).getContainingClass();
          SwiftTypeSymbol classSymbol = swiftClass != null ? swiftClass.getSwiftSymbol() : null;
          if (classSymbol != null) {
            // Example: a type whose Objective-C name is Color and a new case name red give
            // ColorRed. If there is no containing type or symbol, newName is used unchanged.
            newOcName = classSymbol.getObjcName(element.getProject()) + StringUtil.capitalize(newName);
          }
        }
        else if (element instanceof SwiftVariable && ((SwiftVariable)element).getDeclarationKind() == SwiftDeclarationKind.property) {
          final SwiftVariableSymbol symbol = ((SwiftVariable)element).getSwiftSymbol();
          if (symbol != null) {
            // An objc attribute on the get or set accessor marks a custom accessor name, and
            // renameProperty leaves sends to that accessor alone. Without a symbol, the group
            // falls through to a plain rename with newName.
            final boolean hasCustomGetter = symbol.getModifierAttributes(SwiftModifierInfo.Modifier.GET).getAttribute("objc") != null;
            final boolean hasCustomSetter = symbol.getModifierAttributes(SwiftModifierInfo.Modifier.SET).getAttribute("objc") != null;
            renameProperty(languageUsages, newName, hasCustomGetter, hasCustomSetter);
            continue;
          }
        }
        else if (element instanceof SwiftFunctionDeclaration &&
                 ((SwiftFunctionDeclaration)element).getDeclarationKind() == SwiftDeclarationKind.method) {
          renameMethod((SwiftFunctionDeclaration)element, languageUsages, newName);
          continue;
        }

        // This fallback covers the remaining cases. Every usage in the group takes newOcName,
        // which is still newName unless one of the branches above replaced it.
        for (UsageInfo usageInfo : languageUsages) {
          RenameUtil.rename(usageInfo, newOcName);
        }
      }
      else {
        // Swift usages get the normal Swift rename, together with the listener.
        super.renameElement(element, newName, languageUsages.toArray(UsageInfo.EMPTY_ARRAY), listener);
      }
    }

    // This runs after the loop, so the declaration is also renamed when every group was
    // Objective-C. The empty array keeps it from renaming any usage a second time.
    super.renameElement(element, newName, UsageInfo.EMPTY_ARRAY, listener);
  }

  @NotNull
  @Override
  public Collection<PsiReference> findReferences(@NotNull PsiElement element, @NotNull SearchScope searchScope, boolean searchInCommentsAndStrings) {
    // A non-null empty list means the plain search is returned. A null or non-empty list continues
    // to the Objective-C name checks.
    List<SwiftMemberSymbol> refactoredSymbols = SwiftSuperMembersRefactoringUtils.getRefactoredSuperSymbols(element);
    if (refactoredSymbols != null && refactoredSymbols.isEmpty()) {
      return super.findReferences(element, searchScope, searchInCommentsAndStrings);
    }

    SwiftSymbol symbol = SwiftSymbolUtil.asSwiftSymbol(element);
    if (symbol instanceof SwiftMemberSymbol) {
      OCSwiftObjcNameManager manager = OCSwiftObjcNameManager.getInstance(element.getProject());
      OCSwiftObjcNameInfo nameInfo = manager.inferMemberName((SwiftMemberSymbol)symbol);

      // A property whose Objective-C name is inferred rather than custom keeps its references, but
      // sends to custom-named accessors are filtered out.
      if (nameInfo instanceof SwiftPropertyObjcName && !((SwiftPropertyObjcName)nameInfo).isCustomName()) {
        return filterVariableReferences(element, searchScope, searchInCommentsAndStrings, (SwiftPropertyObjcName)nameInfo);
      }
      else if (!nameInfo.isImplicit()){
        searchScope = PsiSearchScopeUtil.restrictScopeTo(searchScope, new FileType[]{SwiftFileType.INSTANCE});
      }
    }

    return super.findReferences(element, searchScope, searchInCommentsAndStrings);
  }

  @NotNull
  private List<PsiReference> filterVariableReferences(@NotNull PsiElement element,
                                                      @NotNull SearchScope searchScope,
                                                      boolean searchInCommentsAndStrings,
                                                      @NotNull SwiftPropertyObjcName info) {
    // Swift references are always kept. Any other reference is kept if it is a message send to an
    // accessor without a custom name, or if the property name itself is not custom.
    List<PsiReference> results = new ArrayList<>();
    for (PsiReference reference : super.findReferences(element, searchScope, searchInCommentsAndStrings)) {

      PsiElement refElement = reference.getElement();
      if (refElement.getLanguage() == SwiftLanguage.INSTANCE) {
        results.add(reference);
      }
      else if (refElement instanceof OCSendMessageExpression) {
        // This expects at least one argument. A setter selector such as setTitle: ends with a
        // colon; a getter selector such as title does not.
        boolean isSetterUsage =
          ((OCMessageArgument)((OCSendMessageExpression)refElement).getArguments().get(0)).getArgumentSelector().getSelectorName()
            .endsWith(":"); //setter
        if (isSetterUsage ? info.isCustomSetter() : info.isCustomGetter()) {
          continue;
        }
        results.add(reference);
      }
      else if (!info.isCustomName()) {
        results.add(reference);
      }
    }
    return results;
  }

  /**
   * Message sends take the short Objective-C name and other usages take the full one, both built
   * from the symbol and newName. Without a symbol, nothing in this group is renamed.
   */
  private static void renameMethod(@NotNull final SwiftFunctionDeclaration functionDeclaration,
                                   @NotNull final Collection<UsageInfo> ocUsages,
                                   @NotNull final String newName) {
    SwiftFunctionSymbol symbol = functionDeclaration.getSwiftSymbol();
    if (symbol == null) {
      return;
    }
    String shortName = OCSwiftObjcNameProvider.getMethodShortObjcName(symbol, functionDeclaration.getProject(), newName);
    String name = OCSwiftObjcNameProvider.getMethodObjcName(symbol, functionDeclaration.getProject(), newName);

    for (UsageInfo info : ocUsages) {
      String nameToRename = info.getElement() instanceof OCSendMessageExpression ? shortName : name;

      RenameUtil.rename(info, nameToRename);
    }
  }

  /**
   * Example: newName title gives setTitle for setter sends, while getter sends and non-message
   * usages get title. A send to an accessor flagged as custom is skipped entirely.
   */
  public static void renameProperty(Collection<UsageInfo> ocUsages, String newName, boolean hasCustomGetter, boolean hasCustomSetter) {
    String newSetter = "set" + StringUtil.capitalize(newName);

    for (UsageInfo ocUsage : ocUsages) {
      PsiElement ocUsageElement = ocUsage.getElement();
      if (ocUsageElement instanceof OCSendMessageExpression) {
        boolean isSetterUsage =
          ((OCMessageArgument)((OCSendMessageExpression)ocUsageElement).getArguments().get(0)).getArgumentSelector()
            .getSelectorName().endsWith(":"); //setter
        if (isSetterUsage) {
          if (!hasCustomSetter) {
            RenameUtil.rename(ocUsage, newSetter);
          }
        }
        else if (!hasCustomGetter) {
          RenameUtil.rename(ocUsage, newName);
        }
      }
      else {
        RenameUtil.rename(ocUsage, newName);
      }
    }
  }
}
