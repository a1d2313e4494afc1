/*
 * Collects and applies the Swift-side usages when the signature of an Objective-C callable changes
 * through an OCChangeInfo. findUsages turns the change into a SwiftForeignChangeInfo. It then
 * walks the changed declaration, its hierarchy members and, when requested, its ancestors, plus
 * any super symbols stored on the method. Along the way it gathers declaration, call, parameter
 * and non-code usages into one set. A shared set of visited declarations keeps any declaration
 * from being processed twice across these walks. processUsage applies only SwiftUsageInfo entries,
 * and the other hooks report no conflicts, request no preview and leave the primary method alone.
 */
package com.jetbrains.swift.refactoring.changeSignature;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.LocalSearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.refactoring.changeSignature.ChangeInfo;
import com.intellij.refactoring.changeSignature.ChangeSignatureUsageProcessor;
import com.intellij.refactoring.rename.ResolveSnapshotProvider;
import com.intellij.refactoring.util.TextOccurrencesUtil;
import com.intellij.usageView.UsageInfo;
import com.intellij.util.Query;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.cidr.lang.psi.OCBlockExpression;
import com.jetbrains.cidr.lang.psi.OCCallable;
import com.jetbrains.cidr.lang.psi.OCDeclarator;
import com.jetbrains.cidr.lang.psi.OCFunctionDeclaration;
import com.jetbrains.cidr.lang.psi.OCMethod;
import com.jetbrains.cidr.lang.psi.OCPropertyAttribute;
import com.jetbrains.cidr.lang.psi.OCQualifiedExpression;
import com.jetbrains.cidr.lang.psi.OCSelectorExpression;
import com.jetbrains.cidr.lang.psi.OCSendMessageExpression;
import com.jetbrains.cidr.lang.psi.OCSymbolDeclarator;
import com.jetbrains.cidr.lang.refactoring.changeSignature.OCChangeInfo;
import com.jetbrains.cidr.lang.refactoring.changeSignature.OCChangeSignatureUsageProcessor;
import com.jetbrains.cidr.lang.refactoring.changeSignature.usages.OCMethodCallUsage;
import com.jetbrains.cidr.lang.refactoring.changeSignature.usages.OCMethodDotCallUsage;
import com.jetbrains.cidr.lang.refactoring.changeSignature.usages.OCPropertyAttributeUsage;
import com.jetbrains.cidr.lang.refactoring.changeSignature.usages.OCSelectorExpressionUsage;
import com.jetbrains.cidr.lang.search.OCSearchUtil;
import com.jetbrains.cidr.lang.search.scopes.OCSearchScope;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.cidr.lang.symbols.OCSymbolWithParent;
import com.jetbrains.swift.psi.SwiftCallableDeclaration;
import com.jetbrains.swift.psi.SwiftParameter;
import com.jetbrains.swift.psi.SwiftParameterClause;
import com.jetbrains.swift.psi.SwiftPattern;
import com.jetbrains.swift.psi.SwiftReferenceExpression;
import com.jetbrains.swift.refactoring.SwiftSuperMembersRefactoringUtils;
import com.jetbrains.swift.refactoring.changeInfo.SwiftChangeParameterInfo;
import com.jetbrains.swift.refactoring.changeInfo.SwiftForeignChangeInfo;
import com.jetbrains.swift.refactoring.changeSignature.usages.SwiftParameterUsage;
import com.jetbrains.swift.refactoring.changeSignature.usages.SwiftUsageInfo;
import com.jetbrains.swift.refactoring.changeSignature.usages.ocSwift.OCSwiftNameUsage;
import com.jetbrains.swift.refactoring.changeSignature.usages.swiftObjc.SwiftObjcMethodDeclarationUsage;
import com.jetbrains.swift.refactoring.changeSignature.usages.swiftObjc.SwiftObjcMethodUsage;
import com.jetbrains.swift.search.SwiftHierarchySearch;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;
import com.jetbrains.swift.symbols.SwiftSymbol;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftObjcChangeSignatureUsageProcessor implements ChangeSignatureUsageProcessor {
  @Override
  public UsageInfo[] findUsages(ChangeInfo changeInfo) {
    // Other kinds of change info yield no usages here.
    if (!(changeInfo instanceof OCChangeInfo)) {
      return UsageInfo.EMPTY_ARRAY;
    }

    OCChangeInfo info = (OCChangeInfo)changeInfo;
    OCCallable method = info.getMethod();
    // A declaration whose PSI is no longer valid cannot be searched, so nothing is reported.
    if (!method.isValid()) {
      return UsageInfo.EMPTY_ARRAY;
    }

    // Block expressions and changes that do not touch usages produce no Swift usages.
    if (method instanceof OCBlockExpression || !info.isChangeUsages()) {
      return UsageInfo.EMPTY_ARRAY;
    }

    // Both sets are shared by every walk below: result collapses duplicate usages, and
    // seenDeclarations stops repeated or cyclic visits.
    final Set<UsageInfo> result = new HashSet<>();
    final Set<PsiElement> seenDeclarations = new HashSet<>();

    // When create returns null, both walks are skipped and an empty array is returned.
    SwiftForeignChangeInfo swiftObjcChangeInfo = SwiftForeignChangeInfo.create(info);
    if (swiftObjcChangeInfo != null) {
      // The changed method is walked without Objective-C usages, and its ancestors are walked only
      // when the change info asks for them.
      processWithHierarchy(info, method, swiftObjcChangeInfo, result, seenDeclarations, false, info.isChangeAncestors(), false);
      // Runs after the first walk so that declarations already visited there are skipped for the
      // super symbols.
      processRefactoredSuperSymbols(info, method, swiftObjcChangeInfo, result, seenDeclarations);
    }

    return result.toArray(UsageInfo.EMPTY_ARRAY);
  }

  private static void processRefactoredSuperSymbols(@NotNull OCChangeInfo info, @NotNull OCCallable method, @NotNull SwiftForeignChangeInfo swiftObjcChangeInfo, @NotNull Set<UsageInfo> result, @NotNull Set<PsiElement> seenDeclarations) {
    List<SwiftMemberSymbol> superSymbols = SwiftSuperMembersRefactoringUtils.getRefactoredSuperSymbols(method);
    if (superSymbols == null) {
      return;
    }

    // Clearing the stored list means a later call for the same method reads null and returns
    // early.
    SwiftSuperMembersRefactoringUtils.putRefactoredSuperSymbols(method, null);

    for (SwiftSymbol superSymbol : superSymbols) {
      // Super symbols whose definition cannot be located are skipped.
      PsiElement superElement = superSymbol.locateDefinition(method.getProject());
      if (superElement == null) {
        continue;
      }

      // Super members collect Objective-C usages too and always climb to their own ancestors,
      // flagged as not being an ancestor themselves.
      processWithHierarchy(info, superElement, swiftObjcChangeInfo, result, seenDeclarations, true, true, false);
    }
  }

  private static void processWithHierarchy(@NotNull OCChangeInfo info,
                                           @NotNull PsiElement method,
                                           @NotNull SwiftForeignChangeInfo swiftObjcChangeInfo,
                                           @NotNull Set<UsageInfo> result,
                                           @NotNull Set<PsiElement> seenDeclarations,
                                           boolean addOcUsages,
                                           boolean processAncestors, boolean isAncestor) {
    // The check happens before processCallable marks the declaration as seen, which ends recursion
    // through ancestors that were already visited.
    if (seenDeclarations.contains(method)) {
      return;
    }

    processCallable(info, result, seenDeclarations, swiftObjcChangeInfo, method, addOcUsages, isAncestor);

    if (method instanceof OCCallable) {
      //Descendants
      OCSearchUtil.processMembersHierarchyPsi(((OCSymbolWithParent)((OCSymbolDeclarator)method).getSymbol()), element -> {
        processCallable(info, result, seenDeclarations, swiftObjcChangeInfo, element, addOcUsages, false);
        return true;
      }, false, true, method.getProject());

      // The recursion passes processAncestors false, so an ancestor's own ancestors are not
      // searched from it, but its descendants are. Only the ancestor itself gets isAncestor true.
      if (processAncestors) {
        OCSearchUtil.processMembersHierarchyPsi(((OCSymbolWithParent)((OCSymbolDeclarator)method).getSymbol()), element -> {
          processWithHierarchy(info, element, swiftObjcChangeInfo, result, seenDeclarations, addOcUsages, false, true);
          return true;
        }, true, false, method.getProject());
      }
    }

    if (method instanceof SwiftCallableDeclaration) {
      // Swift inheritors are handled flat, without recursion. locateDefinition may return null,
      // and processCallable accepts that.
      Query<? extends OCSymbol> query = SwiftHierarchySearch.searchInheritors(method);
      for (OCSymbol inheritor : query.findAll()) {
        PsiElement inheritorPsi = inheritor.locateDefinition(method.getProject());
        processCallable(info, result, seenDeclarations, swiftObjcChangeInfo, inheritorPsi, addOcUsages, false);
      }
    }
  }

  /**
   * seenDeclarations.add returns false for an element already visited, including a null added
   * once. Any other element that is neither OC nor Swift callable is marked as seen and otherwise
   * ignored.
   */
  private static void processCallable(@NotNull OCChangeInfo info,
                                      @NotNull Set<UsageInfo> result,
                                      @NotNull Set<PsiElement> seenDeclarations,
                                      @NotNull SwiftForeignChangeInfo swiftObjcChangeInfo,
                                      @Nullable PsiElement element,
                                      boolean addOcUsages, boolean isAncestor) {
    if (!seenDeclarations.add(element)) {
      return;
    }

    if (element instanceof OCCallable) {
      if (addOcUsages) {
        OCChangeSignatureUsageProcessor.findOneMethodUsages(info, (OCCallable)element, false, result, false);
      }
      findOneMethodUsages(element, info, swiftObjcChangeInfo, result);
    }
    if (element instanceof SwiftCallableDeclaration) {
      // The declaration usage carries isAncestor so it can treat ancestor declarations
      // differently.
      result.add(new SwiftObjcMethodDeclarationUsage(swiftObjcChangeInfo, ((SwiftCallableDeclaration)element), isAncestor));
      findOneMethodUsages(element, info, swiftObjcChangeInfo, result);
    }
  }

  private static void findOneMethodUsages(@NotNull PsiElement method,
                                          @NotNull OCChangeInfo info,
                                          @NotNull SwiftForeignChangeInfo swiftObjcChangeInfo,
                                          @NotNull Set<UsageInfo> result) {
    // When usages are not being changed, neither code nor text occurrences are collected.
    if (!info.isChangeUsages()) {
      return;
    }

    findOneMethodCodeUsages(method, swiftObjcChangeInfo, result);

    // The old name comes from the changed method, not from the element being searched. Non-code
    // text for every hierarchy member is therefore matched against that one name and paired with
    // the new name.
    final String oldName = info.getMethod().getName();
    if (oldName != null && !oldName.isEmpty()) {
      TextOccurrencesUtil.findNonCodeUsages(method, GlobalSearchScope.projectScope(method.getProject()), oldName, true, true, info.getNewName(), result);
    }
  }

  private static void findOneMethodCodeUsages(@NotNull PsiElement method, @NotNull SwiftForeignChangeInfo info, @NotNull Set<UsageInfo> result) {
    // Code references are searched only in project sources, while the non-code text search above
    // uses the whole project scope.
    GlobalSearchScope scope = OCSearchScope.getProjectSourcesScope(method.getProject());

    if (method instanceof OCFunctionDeclaration) {
      OCDeclarator declarator = ((OCFunctionDeclaration)method).getDeclarator();
      if (declarator != null) {
        // For a C function, references are searched on its declarator. With no declarator, neither
        // references nor the Swift name usage are recorded.
        processMethodUsages(result, info, ReferencesSearch.search(declarator, scope), false);
        // A custom Swift name needs its own usage so the name given to Swift is rewritten along
        // with the signature.
        if (SwiftObjcChangeSignatureUtils.hasCustomSwiftName(method)) {
          result.add(new OCSwiftNameUsage((OCCallable)method, info));
        }
      }
    } else if (method instanceof OCMethod) {
      processMethodUsages(result, info, ReferencesSearch.search(method, scope, false), false);
      if (SwiftObjcChangeSignatureUtils.hasCustomSwiftName(method)) {
        result.add(new OCSwiftNameUsage((OCCallable)method, info));
      }
    } else if (method instanceof SwiftCallableDeclaration) {
      // Swift declarations also collect Objective-C call forms (the true flag) and the renamed
      // parameter uses in their bodies.
      processMethodUsages(result, info, ReferencesSearch.search(method, scope, false), true);
      processMethodParameterUsages(method, info, result);
    }
  }

  /**
   * A parameter is renamed only when it has a non-empty new local name, a valid index and a
   * matching original name. For example, index 2 on a declaration with two parameters fails the
   * range check and is skipped.
   */
  private static void processMethodParameterUsages(@NotNull PsiElement method, @NotNull SwiftForeignChangeInfo info, @NotNull Set<UsageInfo> result) {
    for (SwiftChangeParameterInfo paramInfo : info.getParameters()) {
      if (paramInfo.getLocalName().isEmpty()) {
        continue;
      }

      // The clause is read again for each parameter. A declaration without one yields no parameter
      // usages.
      SwiftParameterClause parameterClause = ((SwiftCallableDeclaration)method).getParameterClause();
      if (parameterClause == null) {
        continue;
      }

      int index = paramInfo.getIndex();
      int parametersCount = parameterClause.getParameterList().size();
      if (index < 0 || index >= parametersCount) {
        continue;
      }

      SwiftParameter parameter = parameterClause.getParameterList().get(index);
      // The original name must match the parameter now at that index. A reordered or mismatched
      // entry is skipped rather than renaming the wrong parameter.
      if (!paramInfo.getOriginalName().equals(parameter.getName()))
        continue;

      SwiftPattern nameIdentifier = parameter.getNameIdentifier();
      if (nameIdentifier == null) {
        continue;
      }

      // The local scope limits the search to the method itself, and only Swift reference
      // expressions are rewritten to the new local name.
      ReferencesSearch.search(nameIdentifier, new LocalSearchScope(method)).forEach((Consumer<PsiReference>)usage -> {
        if (usage instanceof SwiftReferenceExpression) {
          result.add(new SwiftParameterUsage(((SwiftReferenceExpression)usage), paramInfo.getLocalName()));
        }
      });
    }
  }

  private static void processMethodUsages(@NotNull Set<UsageInfo> result,
                                          @NotNull SwiftForeignChangeInfo info,
                                          @NotNull Query<PsiReference> search,
                                          boolean searchOCUsages) {
    // Every Swift reference becomes a method usage. Objective-C references are kept only when
    // searchOCUsages is true, and then only for the four element kinds checked below.
    for (PsiReference ref : search.findAll()) {
      if (ref instanceof SwiftReferenceExpression) {
        result.add(new SwiftObjcMethodUsage(info, ((SwiftReferenceExpression)ref)));
      }

      if (searchOCUsages) {
        PsiElement element = ref.getElement();
        if (element instanceof OCSendMessageExpression) {
          result.add(new OCMethodCallUsage(ref));
        } else if (element instanceof OCSelectorExpression) {
          result.add(new OCSelectorExpressionUsage(ref));
        } else if (element instanceof OCPropertyAttribute) {
          result.add(new OCPropertyAttributeUsage(ref));
        } else if (element instanceof OCQualifiedExpression) {
          result.add(new OCMethodDotCallUsage(ref));
        }
      }
    }
  }

  @Override
  public MultiMap<PsiElement, String> findConflicts(ChangeInfo info, Ref<UsageInfo[]> refUsages) {
    // No conflicts are reported, so this processor never blocks the refactoring.
    return MultiMap.empty();
  }

  @Override
  public boolean processUsage(ChangeInfo changeInfo, UsageInfo usageInfo, boolean beforeMethodChange, UsageInfo[] usages) {
    // Usages of other types return false, meaning they are not handled here.
    if ((usageInfo instanceof SwiftUsageInfo)) {
      // Short-circuiting means process runs only in the pass after the method changes, and the
      // earlier pass just returns true.
      return beforeMethodChange || ((SwiftUsageInfo)usageInfo).process(changeInfo);
    }
    return false;
  }

  @Override
  public boolean processPrimaryMethod(ChangeInfo changeInfo) {
    // Returning false leaves the changed declaration to other processors.
    return false;
  }

  @Override
  public boolean shouldPreviewUsages(ChangeInfo changeInfo, UsageInfo[] usages) {
    // No preview is requested for these usages.
    return false;
  }

  @Override
  public boolean setupDefaultValues(ChangeInfo changeInfo, Ref<UsageInfo[]> refUsages, Project project) {
    // No default values are needed, so setup always succeeds.
    return true;
  }

  /**
   * No conflict resolvers are registered for Swift usages.
   */
  @Override
  public void registerConflictResolvers(List<? super ResolveSnapshotProvider.ResolveSnapshot> snapshots,
                                        @NotNull ResolveSnapshotProvider resolveSnapshotProvider,
                                        UsageInfo[] usages,
                                        ChangeInfo changeInfo) {
  }
}
