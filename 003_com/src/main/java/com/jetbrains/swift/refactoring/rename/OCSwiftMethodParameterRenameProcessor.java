/*
 * Renames the external name of a Swift method parameter whose callable passes the Objective-C
 * check, and carries the change into references outside Swift. findReferences returns the Swift
 * references found by the superclass. It adds the non-Swift references to the whole callable, each
 * passed through transformReference with the parameter index. On rename, usages are split three
 * ways: selector references get the parameter's Objective-C name, other non-Swift usages get the
 * method's full Objective-C name, and Swift usages go to the superclass. Both non-Swift renames
 * run before the superclass rename.
 */
package com.jetbrains.swift.refactoring.rename;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.refactoring.listeners.RefactoringElementListener;
import com.intellij.refactoring.rename.RenameUtil;
import com.intellij.usageView.UsageInfo;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.swift.codeinsight.attributes.SwiftAttributeUtil;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.SwiftPsiElement;
import com.jetbrains.swift.symbols.SwiftCallableSymbol;
import com.jetbrains.swift.symbols.SwiftSymbol;
import com.jetbrains.swift.symbols.SwiftSymbolAttributeObjc;
import com.jetbrains.swift.symbols.impl.OCSwiftObjcNameProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCSwiftMethodParameterRenameProcessor extends SwiftRenameProcessor {
  @Override
  public boolean canProcessElement(@NotNull PsiElement element) {
    // Rejects elements with no parameter info, parameters of subscripts, and names that are not
    // the external one; what remains qualifies only if the callable has a Swift symbol that isObjc
    // accepts.
    ParameterInfo info = SwiftRenameUtils.getParameterInfo(element);
    if (info == null) return false;
    if (info.callable.getDeclarationKind() == SwiftDeclarationKind.subscript) return false;
    if (!info.isExternalName(element)) return false;

    SwiftSymbol swiftSymbol = info.callable.getSwiftSymbol();
    return swiftSymbol != null && SwiftAttributeUtil.isObjc(swiftSymbol, element.getProject());
  }

  @Override
  public void renameElement(@NotNull PsiElement element, @NotNull String newName, UsageInfo @NotNull [] usages,
                            @Nullable RefactoringElementListener listener) throws IncorrectOperationException {
    // Done first, before any usage is rewritten.
    SwiftRenameUtils.removeOverrideSpecifierIfNeeded(element, newName);
    SplitUsages splitUsages = splitUsages(usages);
    doRenameObjCUsages(element, newName, splitUsages.objcUsages);
    doRenameRestUsages(element, newName, splitUsages.restUsages);
    super.renameElement(element, newName, splitUsages.swiftUsages, listener);
  }

  private static @NotNull SplitUsages splitUsages(UsageInfo @NotNull [] usages) {
    List<OCSwiftFakeSelectorIdentifierReference> ocUsages = new ArrayList<>();
    List<UsageInfo> swiftUsages = new ArrayList<>();
    List<UsageInfo> restUsages = new ArrayList<>();

    for (UsageInfo usage : usages) {
      // Fake selector references are tested first, so such a usage lands in the Objective-C list
      // even when its element is a SwiftPsiElement. Other usages on Swift elements go to the
      // superclass, and everything else to the rest list.
      if (usage.getReference() instanceof OCSwiftFakeSelectorIdentifierReference) {
        OCSwiftFakeSelectorIdentifierReference ref = (OCSwiftFakeSelectorIdentifierReference) usage.getReference();
        ocUsages.add(ref);
      } else if (usage.getElement() instanceof SwiftPsiElement) {
        swiftUsages.add(usage);
      } else {
        restUsages.add(usage);
      }
    }
    return new SplitUsages(ocUsages, swiftUsages, restUsages);
  }

  private static void doRenameObjCUsages(@NotNull PsiElement element,
                                         @NotNull String newName,
                                         @NotNull List<OCSwiftFakeSelectorIdentifierReference> usages) {
    ParameterInfo info = SwiftRenameUtils.getParameterInfo(element);
    if (info == null) return;

    // An empty external name falls back to the parameter's internal name
    if (newName.isEmpty()) newName = info.symbol.getNameInfo().getInternalName();
    String newNameLocal = OCSwiftObjcNameProvider.getParameterObjcName((SwiftCallableSymbol)info.callable.getSwiftSymbol(), element.getProject(), newName, info.parameterIndex);

    // If no Objective-C name can be derived, selector usages are left unchanged.
    if (newNameLocal == null) return;

    for (OCSwiftFakeSelectorIdentifierReference usage : usages) {
      usage.handleElementRename(newNameLocal);
    }
  }

  private static void doRenameRestUsages(@NotNull PsiElement element,
                                         @NotNull String newName,
                                         @NotNull List<UsageInfo> restUsages) {
    ParameterInfo info = SwiftRenameUtils.getParameterInfo(element);
    if (info == null) return;

    SwiftCallableSymbol swiftSymbol = (SwiftCallableSymbol)info.callable.getSwiftSymbol();
    if (swiftSymbol == null) return;

    // Unlike the selector case, these usages receive the method's whole Objective-C name, built
    // from the new parameter name at its index. An empty newName is passed as is rather than
    // replaced by the internal name.
    String name = OCSwiftObjcNameProvider.getMethodObjcName(swiftSymbol, element.getProject(), newName, info.parameterIndex);
    for (UsageInfo info1 : restUsages) {
      RenameUtil.rename(info1, name);
    }
  }

  @Override
  public @NotNull Collection<PsiReference> findReferences(@NotNull PsiElement element, @NotNull SearchScope searchScope, boolean searchInCommentsAndStrings) {
    List<PsiReference> result = new ArrayList<>();
    // The non-Swift references are appended after the superclass results, so callers get both
    // kinds in one list.
    result.addAll(super.findReferences(element, searchScope, searchInCommentsAndStrings));
    result.addAll(collectNonSwiftRefs(element, searchScope));
    return result;
  }

  private static @NotNull List<PsiReference> collectNonSwiftRefs(@NotNull PsiElement element, @NotNull SearchScope searchScope) {
    ParameterInfo info = SwiftRenameUtils.getParameterInfo(element);
    if (info == null) return Collections.emptyList();

    SwiftCallableSymbol callableSymbol = (SwiftCallableSymbol)info.callable.getSwiftSymbol();
    if (callableSymbol != null) {
      SwiftSymbolAttributeObjc annotation = callableSymbol.getObjcAttribute();
      // When the objc attribute reports a rename, no non-Swift references are collected.
      if (annotation != null && annotation.isRenamed()) return Collections.emptyList();
    }

    // The search covers references to the whole callable, not the parameter. Null references and
    // those on Swift elements are dropped, and the rest are transformed with this adjusted index.
    int index = OCSwiftObjcNameProvider.parameterIndexWithError(callableSymbol, info.parameterIndex);
    return StreamSupport.stream(ReferencesSearch.search(info.callable, searchScope).spliterator(), false)
      .filter(r -> r != null && !(r.getElement() instanceof SwiftPsiElement))
      .map(r -> OCSwiftFakeSelectorIdentifierReference.transformReference(r, index, element))
      .collect(Collectors.toList());
  }

  /**
   * Holds the three usage groups from splitUsages. Swift usages are kept as an array because
   * super.renameElement takes one.
   */
  private static final class SplitUsages {
    private final List<OCSwiftFakeSelectorIdentifierReference> objcUsages;
    private final UsageInfo[] swiftUsages;
    private final List<UsageInfo> restUsages;

    private SplitUsages(List<OCSwiftFakeSelectorIdentifierReference> objcUsages,
                        List<UsageInfo> swiftUsages,
                        List<UsageInfo> restUsages) {
      this.objcUsages = objcUsages;
      // EMPTY_ARRAY as the toArray argument yields a UsageInfo array, of length zero when there
      // are no Swift usages.
      this.swiftUsages = swiftUsages.toArray(UsageInfo.EMPTY_ARRAY);
      this.restUsages = restUsages;
    }
  }
}
