/*
 * Builds Swift file symbol tables and decides which files and PSI edits the symbol machinery must
 * handle. A table comes either from an existing PSI tree (calculateTableUsingPSI) or from a light
 * tree parsed from raw text (calculateTable). Both feed buildTable, which collects top-level
 * symbols through SwiftBuildingService, rejects synthetic ones and sorts the result.
 * isOutOfCodeBlockChange classifies edits: an edit counts as outside a code block unless it sits
 * in a code block or a fully typed pattern initializer, and an edit whose subtree holds a type
 * declaration counts as well. collectFilesToBuildTables gathers Swift sources from every workspace
 * configuration.
 */
package com.jetbrains.swift.symbols;

import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.LighterASTNode;
import com.intellij.lang.NodeStructure;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiBuilderFactory;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.PsiTreeChangeEventImpl;
import com.intellij.psi.impl.source.tree.ASTStructure;
import com.intellij.psi.impl.source.tree.LazyParseableElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.diff.FlyweightCapableTreeStructure;
import com.jetbrains.cidr.lang.OCLog;
import com.jetbrains.cidr.lang.preprocessor.OCInclusionContext;
import com.jetbrains.cidr.lang.preprocessor.OCInclusionContextUtil;
import com.jetbrains.cidr.lang.symbols.AstNamedNodeStructure;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTable;
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTableHelper;
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTableProvider;
import com.jetbrains.cidr.lang.symbols.symtable.OCContextSignatureBuilder;
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration;
import com.jetbrains.cidr.lang.workspace.OCWorkspace;
import com.jetbrains.swift.SwiftLanguage;
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil;
import com.jetbrains.swift.codeinsight.resolve.SwiftTypeImplicitGenericsUtil;
import com.jetbrains.swift.lang.parser.SwiftFileType;
import com.jetbrains.swift.languageKind.SwiftLanguageKind;
import com.jetbrains.swift.lexer.SwiftTokenTypes;
import com.jetbrains.swift.parser.SwiftParserDefinition;
import com.jetbrains.swift.parser.SwiftParserUtil;
import com.jetbrains.swift.psi.SwiftCallableDeclaration;
import com.jetbrains.swift.psi.SwiftCodeBlock;
import com.jetbrains.swift.psi.SwiftFile;
import com.jetbrains.swift.psi.SwiftInitializer;
import com.jetbrains.swift.psi.SwiftPattern;
import com.jetbrains.swift.psi.SwiftPatternInitializer;
import com.jetbrains.swift.psi.SwiftRecursiveVisitorWithEarlyExit;
import com.jetbrains.swift.psi.SwiftTypeAnnotatedPattern;
import com.jetbrains.swift.psi.SwiftTypeDeclaration;
import com.jetbrains.swift.psi.SwiftTypeElement;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;

public class SwiftSymbolTableProvider implements FileSymbolTableProvider {
  @Override
  public boolean accepts(@NotNull PsiFile file) {
    return file instanceof SwiftFile;
  }

  @Override
  public boolean accepts(@NotNull VirtualFile file, @NotNull OCInclusionContext inclusionContext) {
    // Contexts of any other language kind are rejected before the file is looked at, so a Swift
    // file seen from a non-Swift inclusion context gets no table from this provider.
    if (inclusionContext.getLanguageKind() != SwiftLanguageKind.INSTANCE) return false;
    return accepts(file, inclusionContext.getProject());
  }

  public boolean accepts(@NotNull VirtualFile file, @NotNull Project project) {
    // A cached PSI file that is a SwiftFile is accepted at once; otherwise the registered file
    // type decides, so a file with no cached PSI is still accepted when its type is Swift.
    final PsiFile psiFile = OCInclusionContextUtil.findCachedPsiFile(file, project);
    if (psiFile != null && accepts(psiFile)) return true;
    return FileTypeManager.getInstance().isFileOfType(file, SwiftFileType.INSTANCE);
  }

  @Override
  public boolean isOutOfCodeBlockChange(@NotNull PsiTreeChangeEventImpl event) {
    // Either test alone is enough to mark the change as out of block.
    return isOutOfBlock(event) || changedCodeContainsClasses(event);
  }

  private static boolean isOutOfBlock(@NotNull PsiTreeChangeEventImpl event) {
    PsiElement elt = event.getParent();

    // Edits with no parent, or inside the initializer of a pattern whose annotated type is fully
    // spelled out, are treated as in-block and never reach the code-block search.
    if (elt == null || isInFullyTypedInitializer(elt)) {
      return false;
    }

    // The search starts at elt itself (strict is false) and stops at a file, directory, type
    // declaration or callable declaration; hitting a stop element first yields null, so an edit
    // directly in a type's member list returns true.
    PsiElement block = PsiTreeUtil.getParentOfType(elt, SwiftCodeBlock.class, false,
                                                   PsiFile.class,
                                                   PsiDirectory.class,
                                                   SwiftTypeDeclaration.class,
                                                   SwiftCallableDeclaration.class);
    return block == null;
  }

  private static boolean isInFullyTypedInitializer(@NotNull PsiElement elt) {
    // The search includes elt itself, and only the nearest enclosing initializer is examined, and
    // only when its parent is a SwiftPatternInitializer.
    final SwiftInitializer swiftInitializer = PsiTreeUtil.getParentOfType(elt, SwiftInitializer.class, false);
    if (swiftInitializer != null && swiftInitializer.getParent() instanceof SwiftPatternInitializer pi) {
      final SwiftPattern pattern = pi.getPattern();
      if (pattern instanceof SwiftTypeAnnotatedPattern) {
        final SwiftTypeElement typeElement = ((SwiftTypeAnnotatedPattern)pattern).getTypeAnnotation().getTypeElement();
        // A missing type element, or one for which needGenericExternalization reports true, makes
        // the initializer count as not fully typed.
        return typeElement != null && !SwiftTypeImplicitGenericsUtil.needGenericExternalization(typeElement, true);
      }
    }
    return false;
  }

  private static boolean changedCodeContainsClasses(@NotNull PsiTreeChangeEventImpl event) {
    boolean containsClasses;

    // The event code decides which subtrees are scanned for type declarations.
    switch (event.getCode()) {
      case CHILD_ADDED: // fallthrough
      case CHILD_REMOVED: {
        containsClasses = containsClasses(event.getChild());
        break;
      }

      case CHILD_REPLACED: {
        // A replacement counts if either the inserted or the removed subtree holds a type
        // declaration.
        containsClasses = containsClasses(event.getNewChild()) || containsClasses(event.getOldChild());
        break;
      }

      case CHILDREN_CHANGED: {
        // Generic changes are answered false without scanning; otherwise the whole parent subtree
        // is scanned.
        containsClasses = !event.isGenericChange() && containsClasses(event.getParent());
        break;
      }

      default: {
        OCLog.LOG.error("invalid event code: " + event.getCode());
        // An unknown code is logged and answered true, so the change falls on the out-of-block
        // side.
        containsClasses = true;
        break;
      }
    }

    return containsClasses;
  }

  private static boolean containsClasses(PsiElement psiElement) {
    if (psiElement == null) {
      // A null element is logged and answered false, so by itself it never forces an out-of-block
      // result.
      OCLog.LOG.error("null is not expected here!");
      return false;
    }

    // The walk exits with true at the first type declaration it meets.
    return new SwiftRecursiveVisitorWithEarlyExit<Boolean>() {
      @Override
      public void visitTypeDeclaration(@NotNull SwiftTypeDeclaration o) {
        exit(true);
      }

      @Override
      public void visitElement(@NotNull PsiElement element) {
        // An unparsed lazy element also answers true, since its children cannot be read without
        // parsing it.
        if (element instanceof LazyParseableElement && !((LazyParseableElement)element).isParsed()) {
          // this is not fully parsed element, we can't read rest of its tree
          // and currently we know nothing about classes inside
          exit(true);
        }

        super.visitElement(element);
      }
    }.doRun(psiElement, false);
  }

  @Override
  public @NotNull FileSymbolTable calculateTableUsingPSI(@NotNull PsiFile file,
                                                         @NotNull VirtualFile contextFile,
                                                         @NotNull OCInclusionContext inclusionContext) {
    // The PSI path uses the file's full text and its AST, and passes the context offset from
    // SwiftResolveUtil as the preferred offset.
    FileSymbolTable table = buildTable(file.getText(),
                                       inclusionContext,
                                       contextFile,
                                       new ASTStructure(file.getNode()),
                                       AstNamedNodeStructure.INSTANCE,
                                       SwiftResolveUtil.getContextOffsetOrZero(file));
    return table;
  }

  @Override
  public @NotNull FileSymbolTable calculateTable(@NotNull VirtualFile file, @NotNull OCInclusionContext inclusionContext) {
    final String contents = FileSymbolTableHelper.getFileText(file, inclusionContext.getProject()).toString();
    // The raw-text path parses into a light tree with no PSI, and its preferred offset is always
    // 0.
    FlyweightCapableTreeStructure<LighterASTNode> lightTree = parseText(contents, SwiftTokenTypes.SWIFT_FILE);
    return buildTable(contents, inclusionContext, file, lightTree, NodeStructure.LIGHTER_NODE_STRUCTURE, 0);
  }

  /**
   * Lexes and parses text with the Swift parser definition, using root as the top element type,
   * and returns the builder's light tree rather than building PSI.
   */
  public static @NotNull FlyweightCapableTreeStructure<LighterASTNode> parseText(@NotNull String text, @NotNull IElementType root) {
    Lexer lexer = SwiftParserDefinition.getLexer();
    ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(SwiftLanguage.INSTANCE);
    PsiBuilder builder = PsiBuilderFactory.getInstance().createBuilder(definition, lexer, text);
    SwiftParserUtil.parse(builder, root);
    @SuppressWarnings("unchecked")
    FlyweightCapableTreeStructure<LighterASTNode> lightTree = builder.getLightTree();
    return lightTree;
  }

  private static <T> @NotNull FileSymbolTable buildTable(@NotNull String contents,
                                                         @NotNull OCInclusionContext inclusionContext,
                                                         @NotNull VirtualFile contextFile,
                                                         @NotNull FlyweightCapableTreeStructure<T> tree,
                                                         @NotNull NodeStructure<T> structure,
                                                         int preferredOffset) {
    // The signature builder takes the language kind and namespace from the context passed in,
    // before that variable is replaced by the derived context.
    OCContextSignatureBuilder builder =
      new OCContextSignatureBuilder(inclusionContext.getLanguageKind(), inclusionContext.getCurrentNamespace(), false);
    // The builder is attached to the derived context, not to the one the caller passed; it fills
    // in while symbols are processed, and its build() result becomes the table's signature.
    inclusionContext = inclusionContext.deriveButDontCopyTypes(false);
    inclusionContext.setSignatureBuilder(builder);

    List<OCSymbol> symbols = new ArrayList<>();
    // Each top-level symbol the service reports is appended in callback order; the lambda returns
    // Unit.INSTANCE to satisfy the Kotlin callback type.
    SwiftBuildingService.getInstance()
      .processTopLevelSymbols(contents, contextFile, tree, structure, preferredOffset, inclusionContext, symbol -> {
      symbols.add(symbol);
      return Unit.INSTANCE;
    });

    // All collected symbols are checked before any is appended, so a returned table never holds a
    // synthetic symbol.
    OCSymbol symbol = ContainerUtil.find(symbols, OCSymbol::isSynthetic);
    if (symbol != null) {
      throw new AssertionError("Synthetic symbols aren't serialized, consider adding NONOBJC. Symbol:" + symbol);
    }

    FileSymbolTable table = new FileSymbolTable(contextFile, builder.build());
    table.appendAll(symbols);
    // Sorting after appending makes the table's order independent of the order in which the
    // service reported symbols.
    table.sortSymbols();
    return table;
  }

  @Override
  public @NotNull Set<VirtualFile> collectFilesToBuildTables(@NotNull Project project) {
    // A LinkedHashSet drops files listed by several configurations while keeping first-seen order.
    LinkedHashSet<VirtualFile> result = new LinkedHashSet<>();
    FileTypeManager fileTypeManager = FileTypeManager.getInstance();
    for (OCResolveConfiguration cfg : OCWorkspace.getInstance(project).getConfigurations()) {
      for (VirtualFile file : cfg.getSources()) {
        // Only the file type is checked here; unlike accepts, cached PSI is not consulted.
        boolean isSwift = fileTypeManager.isFileOfType(file, SwiftFileType.INSTANCE);
        if (isSwift) {
          result.add(file);
        }
      }
    }
    return result;
  }
}
