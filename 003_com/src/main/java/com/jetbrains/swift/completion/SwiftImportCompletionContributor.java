/*
 * Provides code completion inside Swift import statements. The constructor registers three
 * providers. Right after the import keyword, it offers every key of the import-modifier map as a
 * keyword. Anywhere in an import path, for both basic and smart completion, it resolves the path
 * and turns each resolved symbol into a lookup element. A forced completion kind from the test
 * helper can narrow the results: Keyword suppresses all symbols, Symbol drops modules, and Module
 * drops everything but modules.
 */
package com.jetbrains.swift.completion;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.openapi.project.Project;
import com.intellij.patterns.ElementPattern;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.patterns.PsiElementPattern;
import com.intellij.patterns.StandardPatterns;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftResultProcessorKt;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.SwiftImportDeclaration;
import com.jetbrains.swift.psi.SwiftImportKind;
import com.jetbrains.swift.psi.SwiftImportPath;
import com.jetbrains.swift.psi.types.SwiftPlace;
import com.jetbrains.swift.symbols.SwiftModuleSymbol;
import com.jetbrains.swift.symbols.SwiftSymbol;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftImportCompletionContributor extends SwiftCompletionContributor {
  /**
   * Matches the element being typed whose direct parent is an import path node, so each dotted
   * segment of the path qualifies.
   */
  private static final PsiElementPattern.Capture<PsiElement> IN_IMPORT_PATH =
    PlatformPatterns.psiElement().withParent(PlatformPatterns.psiElement(SwiftParserTypes.IMPORT_PATH));
  /**
   * Restricts the import-path match to the element directly after the "import" leaf, where an
   * import-kind keyword may precede the path.
   */
  private static final ElementPattern<PsiElement> AFTER_IMPORT =
    StandardPatterns.and(IN_IMPORT_PATH, PlatformPatterns.psiElement().afterLeaf("import"));

  public SwiftImportCompletionContributor() {
    extend(CompletionType.BASIC, AFTER_IMPORT, (parameters, context, result) -> {
      result.addAllElements(ContainerUtil.map(SwiftDeclarationKind.IMPORT_MODIFIER_TO_SYMBOL_KIND_MAP.keySet(),
                                              keyword -> new SwiftKeywordLookupElement(keyword, null)));
      return null;
    });
    // Basic and smart completion share addCompletion, which reads the completion type itself to
    // apply the smart-only filters.
    extendWithResolve(CompletionType.BASIC, IN_IMPORT_PATH, (parameters, context, result) -> {
      addCompletion(parameters, result);
      return null;
    });
    extendWithResolve(CompletionType.SMART, IN_IMPORT_PATH, (parameters, context, result) -> {
      addCompletion(parameters, result);
      return null;
    });
  }

  private static void addCompletion(@NotNull CompletionParameters parameters, @NotNull CompletionResultSet result) {
    Project project = parameters.getOriginalFile().getProject();
    // With a forced Keyword kind no symbols are added, so only the keyword provider contributes.
    if (SwiftCompletionTestHelper.getForcedCompletionKind(project) == SwiftCompletionTestHelper.CompletionKind.Keyword) {
      return;
    }
    final SwiftImportKind importKind = getImportKind(parameters.getPosition());
    PsiElement parent = parameters.getPosition().getParent();

    // The IN_IMPORT_PATH pattern guarantees the position's parent is an import path, so the cast
    // below holds.
    assert parent instanceof SwiftImportPath;
    SwiftImportPath path = (SwiftImportPath)parent;
    final boolean isSmart = parameters.getCompletionType() == CompletionType.SMART;
    // Smart completion drops modules once the declaration names an import kind, because only
    // symbols of that kind can satisfy it.
    final boolean shouldExcludeModules =
      SwiftCompletionTestHelper.getForcedCompletionKind(project) == SwiftCompletionTestHelper.CompletionKind.Symbol ||
      isSmart && importKind != null;
    final boolean shouldExcludeSymbols =
      SwiftCompletionTestHelper.getForcedCompletionKind(project) == SwiftCompletionTestHelper.CompletionKind.Module;
    final String qualifierPath = getQualifierPath(path);
    // Names of non-module symbols already offered, so several symbols sharing one name yield a
    // single entry.
    final Set<String> importedSymbolNames = new HashSet<>();
    SwiftPlace place = SwiftPlace.of(parameters.getPosition());
    path.multiResolveReference(SwiftResultProcessorKt.newResultProcessor(true, false, results -> {
      for (SwiftSymbolResult<? extends SwiftSymbol> symbolResult : results) {
        SwiftSymbol symbol = symbolResult.getSymbol();
        if (shouldExcludeModules && symbol instanceof SwiftModuleSymbol ||
            shouldExcludeSymbols && !(symbol instanceof SwiftModuleSymbol)) {
          continue;
        }
        final String symbolName = symbol.getName();
        // modules are always offered; other symbols only once per name
        if (symbol instanceof SwiftModuleSymbol || importedSymbolNames.add(symbolName)) {
          // The name was already recorded before this check, so a same-named symbol of the wrong
          // kind that comes first still blocks later ones with that name.
          if (isSmart && importKind != null && importKind.getKind() != symbol.getDeclarationKind()) {
            continue;
          }
          result.addElement(new SwiftImportLookupElement(symbolResult, place, qualifierPath, project));
        }
      }
      // Returning true keeps the processor receiving further results.
      return true;
    }));
  }

  @Nullable
  private static SwiftImportKind getImportKind(@NotNull PsiElement element) {
    // The non-strict lookup also accepts the element itself. A null result switches off smart kind
    // filtering.
    SwiftImportDeclaration importDeclarationElement = PsiTreeUtil.getNonStrictParentOfType(element, SwiftImportDeclaration.class);
    return importDeclarationElement != null ? importDeclarationElement.getImportKind() : null;
  }

  @NotNull
  private static String getQualifierPath(@NotNull SwiftImportPath path) {
    SwiftImportPath qualifier = path.getQualifier();
    // For the path "Foundation.Da", the qualifier "Foundation" gives "Foundation."; the first
    // segment has no qualifier and gives "".
    return qualifier != null ? qualifier.getCanonicalText() + "." : "";
  }
}
