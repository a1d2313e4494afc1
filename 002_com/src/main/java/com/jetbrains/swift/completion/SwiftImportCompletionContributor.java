/*
 * Completes Swift import declarations. Right after "import" it offers the keys of
 * MODIFIER_SYMBOL_KINDS as keywords. Anywhere in the import path it resolves the path's reference
 * and offers the resulting modules and symbols. The project user-data flags MODULES_ONLY,
 * SYMBOLS_ONLY and KEYWORDS_ONLY narrow or suppress these results. Smart completion also filters
 * symbols by the declaration's import kind and drops modules when a kind is written.
 */
package com.jetbrains.swift.completion;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.patterns.ElementPattern;
import com.intellij.patterns.PsiElementPattern;
import com.intellij.patterns.StandardPatterns;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftReference;
import com.jetbrains.swift.psi.SwiftImportDeclaration;
import com.jetbrains.swift.psi.SwiftImportKind;
import com.jetbrains.swift.psi.SwiftImportPath;
import com.jetbrains.swift.psi.impl.SwiftPsiImplUtil;
import com.jetbrains.swift.symbols.SwiftModuleSymbol;
import com.jetbrains.swift.symbols.SwiftSymbol;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

import static com.intellij.patterns.PlatformPatterns.psiElement;

public class SwiftImportCompletionContributor extends CompletionContributor {
  /**
   * Read from project user data; when TRUE, import-path completion offers only modules, or only
   * non-module symbols, respectively.
   */
  public static final Key<Boolean> MODULES_ONLY = Key.create("MODULES_ONLY");
  public static final Key<Boolean> SYMBOLS_ONLY = Key.create("SYMBOLS_ONLY");

  private static final PsiElementPattern.Capture<PsiElement> IN_IMPORT_PATH =
    psiElement().withParent(psiElement(SwiftParserTypes.IMPORT_PATH));
  private static final ElementPattern<PsiElement> AFTER_IMPORT =
    StandardPatterns.and(IN_IMPORT_PATH, psiElement().afterLeaf("import"));

  public SwiftImportCompletionContributor() {
    // Keyword completion here is basic only, and it fires only for the first path element directly
    // after "import".
    extend(CompletionType.BASIC, AFTER_IMPORT, SwiftCompletionUtil.keywords(SwiftPsiImplUtil.MODIFIER_SYMBOL_KINDS.keySet().toArray()));
    extend(CompletionType.BASIC, IN_IMPORT_PATH, new CompletionProvider<CompletionParameters>() {
      @Override
      protected void addCompletions(@NotNull CompletionParameters parameters, ProcessingContext context, @NotNull CompletionResultSet result) {
        addCompletion(parameters, result);
      }
    });
    extend(CompletionType.SMART, IN_IMPORT_PATH, new CompletionProvider<CompletionParameters>() {
      @Override
      protected void addCompletions(@NotNull CompletionParameters parameters, ProcessingContext context, @NotNull CompletionResultSet result) {
        addCompletion(parameters, result);
      }
    });
  }

  private static void addCompletion(CompletionParameters parameters, CompletionResultSet result) {
    Project project = parameters.getOriginalFile().getProject();
    if (project.getUserData(SwiftKeywordCompletionContributor.KEYWORDS_ONLY) == Boolean.TRUE)
      return;

    SwiftImportDeclaration importDeclaration = PsiTreeUtil.getNonStrictParentOfType(parameters.getPosition(), SwiftImportDeclaration.class);
    // The IN_IMPORT_PATH pattern requires the caret's parent to be an import path, so both asserts
    // hold for positions this provider receives.
    assert importDeclaration != null;
    PsiElement parent = parameters.getPosition().getParent();
    assert parent instanceof SwiftImportPath;
    SwiftImportPath path = (SwiftImportPath)parent;
    SwiftImportKind importKind = importDeclaration.getImportKind();
    boolean isSmart = parameters.getCompletionType() == CompletionType.SMART;
    // Modules are dropped when SYMBOLS_ONLY is TRUE, or in smart completion when the declaration
    // names an import kind.
    boolean shouldExcludeModules = project.getUserData(SYMBOLS_ONLY) == Boolean.TRUE || (isSmart && importDeclaration.getImportKind() != null);
    boolean shouldExcludeSymbols = project.getUserData(MODULES_ONLY) == Boolean.TRUE;
    // For "import A.B" with the caret on B, this gives "A."; with no qualifier it gives "".
    String qualifierPath = getQualifierPath(path);
    Set<String> importedSymbolNames = ContainerUtil.newHashSet();

    SwiftReference<? extends SwiftSymbol> reference = path.getSwiftReference();
    reference.multiResolve(null, true, symbols -> {
      for (SwiftSymbolResult<? extends SwiftSymbol> symbolResult : symbols) {
        SwiftSymbol symbol = symbolResult.getSymbol();
        if (symbol == null || (shouldExcludeModules && symbol instanceof SwiftModuleSymbol) || (shouldExcludeSymbols && !(symbol instanceof SwiftModuleSymbol))) continue;

        String lookupString = symbol.getName();
        // The module name is shortened to the text after the qualifier. A module "A.B" under
        // qualifier "A." is shown as "B". If the qualifier does not occur in the name, the full
        // name is kept.
        if (symbol instanceof SwiftModuleSymbol && !qualifierPath.isEmpty()) {
          String after = StringUtil.substringAfter(lookupString, qualifierPath);
          if (after != null)
            lookupString = after;
        }

        // Module duplicates are kept; other symbols with an already seen name are skipped.
        if (symbol instanceof SwiftModuleSymbol || importedSymbolNames.add(symbol.getName())) {
          // Basic completion accepts every kind; smart completion keeps only symbols whose
          // declaration kind fits the written import kind.
          if (!isSmart || SwiftPsiImplUtil.doesImportKindAcceptsDeclarationKind(importKind, symbol.getDeclarationKind())) {
            // The resolve result itself is the lookup object, with the possibly shortened name as
            // its lookup string.
            LookupElementBuilder element = LookupElementBuilder.create(symbolResult, lookupString);
            result.addElement(SwiftCompletionUtil.withBasicPresentation(element));
          }
        }
      }

      return true;
    });
  }

  @NotNull
  public static String getQualifierPath(@NotNull SwiftImportPath path) {
    SwiftImportPath qualifier = path.getQualifier();
    // The qualifier's canonical text gets a trailing dot so it can be stripped as a prefix from
    // full module names above.
    String text = qualifier != null ? qualifier.getCanonicalText() + "." : "";
    return text;
  }
}
