/*
 * Runs as an editor highlighting pass over one Swift file, coloring contextual words (Swift words
 * that act as keywords only in certain positions) plus directives, platform names and escaped
 * self. doCollectInformation walks the file's tree with an anonymous SwiftHighlighterVisitor whose
 * overrides choose which child words of each node get colored, and then stores the visitor's
 * result. doApplyInformationToEditor must run after that. It pushes the stored infos into the
 * document across the whole file, and it does nothing if collection never stored a result.
 */
package com.jetbrains.swift.codeinsight.highlighting;

import com.intellij.codeHighlighting.TextEditorHighlightingPass;
import com.intellij.codeInsight.daemon.impl.HighlightInfo;
import com.intellij.codeInsight.daemon.impl.UpdateHighlightersUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.DumbAware;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.codeinsight.availability.SwiftAvailabilityPlatforms;
import com.jetbrains.swift.psi.SwiftActorDeclaration;
import com.jetbrains.swift.psi.SwiftAsyncThrowsClause;
import com.jetbrains.swift.psi.SwiftAttributes;
import com.jetbrains.swift.psi.SwiftAvailabilityArgument;
import com.jetbrains.swift.psi.SwiftAvailabilityCondition;
import com.jetbrains.swift.psi.SwiftAwaitExpression;
import com.jetbrains.swift.psi.SwiftColorLiteralExpression;
import com.jetbrains.swift.psi.SwiftConditionallyNotCompiledCode;
import com.jetbrains.swift.psi.SwiftDeclarationSpecifier;
import com.jetbrains.swift.psi.SwiftDeclarationSpecifierParameter;
import com.jetbrains.swift.psi.SwiftDiagnosticDirectiveStatement;
import com.jetbrains.swift.psi.SwiftDirectiveCondition;
import com.jetbrains.swift.psi.SwiftDirectiveFlag;
import com.jetbrains.swift.psi.SwiftDsohandleLiteralExpression;
import com.jetbrains.swift.psi.SwiftFile;
import com.jetbrains.swift.psi.SwiftFileLiteralExpression;
import com.jetbrains.swift.psi.SwiftForInStatement;
import com.jetbrains.swift.psi.SwiftGetterClause;
import com.jetbrains.swift.psi.SwiftImageLiteralExpression;
import com.jetbrains.swift.psi.SwiftImplicitMemberExpression;
import com.jetbrains.swift.psi.SwiftImplicitParameterDidSet;
import com.jetbrains.swift.psi.SwiftImplicitParameterSet;
import com.jetbrains.swift.psi.SwiftImplicitParameterWillSet;
import com.jetbrains.swift.psi.SwiftInoutIsolatedTypeElement;
import com.jetbrains.swift.psi.SwiftKeyPathExpression;
import com.jetbrains.swift.psi.SwiftKeyPathStringExpression;
import com.jetbrains.swift.psi.SwiftLineControlStatement;
import com.jetbrains.swift.psi.SwiftMetaTypeElement;
import com.jetbrains.swift.psi.SwiftOperatorKind;
import com.jetbrains.swift.psi.SwiftPlatformName;
import com.jetbrains.swift.psi.SwiftPrecedenceGroupAssignment;
import com.jetbrains.swift.psi.SwiftPrecedenceGroupAssociativity;
import com.jetbrains.swift.psi.SwiftPrecedenceGroupRelation;
import com.jetbrains.swift.psi.SwiftPsiElement;
import com.jetbrains.swift.psi.SwiftSelectorExpression;
import com.jetbrains.swift.psi.SwiftSomeTypeElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * DumbAware lets the pass run while indexes are being built; the overrides below work from the
 * syntax tree and fixed word lists, not from resolved symbols.
 */
public class SwiftSoftKeywordHighlighter extends TextEditorHighlightingPass implements DumbAware {
  private final static Logger LOG = Logger.getInstance(SwiftSoftKeywordHighlighter.class);
  
  private final SwiftFile myFile;
  /**
   * Written at the end of doCollectInformation and read by doApplyInformationToEditor; it stays
   * null until a collection has finished.
   */
  private List<HighlightInfo> highlightInfos;

  public SwiftSoftKeywordHighlighter(SwiftFile file, @NotNull Document document) {
    super(file.getProject(), document);
    myFile = file;
  }

  @Override
  public void doCollectInformation(@NotNull ProgressIndicator progress) {
    // Most overrides call super first and then name the child words to color under that node, so a
    // word such as "set" is colored only where its parent node allows it, not everywhere it
    // appears.
    SwiftHighlighterVisitor highlighterVisitor = new SwiftHighlighterVisitor() {
      @Override
      public void visitDiagnosticDirectiveStatement(@NotNull SwiftDiagnosticDirectiveStatement o) {
        // Uses directive color instead of keyword color for the statement's first child and for
        // the error or warning word; unlike most overrides it does not call super.
        addInfo(o.getFirstChild(), SwiftHighlighterColors.DIRECTIVE);
        highlightChild(o, "error", SwiftHighlighterColors.DIRECTIVE);
        highlightChild(o, "warning", SwiftHighlighterColors.DIRECTIVE);
      }

      @Override
      public void visitDeclarationSpecifier(@NotNull SwiftDeclarationSpecifier o) {
        super.visitDeclarationSpecifier(o);

        // A specifier made of one child is colored whole; one with several children, such as
        // unowned(unsafe), has only the listed words colored, which leaves the parentheses alone.
        if (o.getFirstChild() == o.getLastChild()) highlightSingleChild(o);
        else {
          highlightChild(o, "unowned");
          highlightChild(o, "unsafe");
          highlightChild(o, "safe");
        }
      }

      @Override
      public void visitImplicitParameterDidSet(@NotNull SwiftImplicitParameterDidSet o) {
        // The implicit parameter nodes for didSet, set and willSet are colored as their single
        // child, without calling super.
        highlightSingleChild(o);
      }

      @Override
      public void visitImplicitParameterSet(@NotNull SwiftImplicitParameterSet o) {
        highlightSingleChild(o);
      }

      @Override
      public void visitImplicitParameterWillSet(@NotNull SwiftImplicitParameterWillSet o) {
        highlightSingleChild(o);
      }

      @Override
      public void visitGetterClause(@NotNull SwiftGetterClause o) {
        super.visitGetterClause(o);
        highlightChild(o, "get");
      }

      @Override
      public void visitMetaTypeElement(@NotNull SwiftMetaTypeElement o) {
        super.visitMetaTypeElement(o);
        // Colors the metatype suffix word, as in T.Type or P.Protocol.
        highlightChild(o, "Type");
        highlightChild(o, "Protocol");
      }

      @Override
      public void visitOperatorKind(@NotNull SwiftOperatorKind o) {
        super.visitOperatorKind(o);
        highlightChild(o, "prefix");
        highlightChild(o, "infix");
        highlightChild(o, "postfix");
      }

      @Override
      public void visitInoutIsolatedTypeElement(@NotNull SwiftInoutIsolatedTypeElement o) {
        super.visitInoutIsolatedTypeElement(o);
        highlightChild(o, "inout");
        highlightChild(o, "isolated");
      }

      @Override
      public void visitSomeTypeElement(@NotNull SwiftSomeTypeElement o) {
        super.visitSomeTypeElement(o);
        highlightChild(o, "some");
      }

      @Override
      public void visitAttributes(@NotNull SwiftAttributes o) {
        super.visitAttributes(o);
        highlightChild(o, "open");
      }

      @Override
      public void visitDeclarationSpecifierParameter(@NotNull SwiftDeclarationSpecifierParameter o) {
        super.visitDeclarationSpecifierParameter(o);
        // Covers the word inside a specifier's parentheses, as in private(set) or unowned(safe).
        highlightChild(o, "set");
        highlightChild(o, "safe");
        highlightChild(o, "unsafe");
      }

      @Override
      public void visitAvailabilityCondition(@NotNull SwiftAvailabilityCondition o) {
        super.visitAvailabilityCondition(o);
        highlightChild(o, "available");
        highlightChild(o, "unavailable");
      }

      @Override
      public void visitPlatformName(@NotNull SwiftPlatformName o) {
        String text = o.getText();
        // Only names in the platform list, legacy spellings included, or the word swift, get
        // keyword color; an unknown platform name stays uncolored, and super is not called.
        if (SwiftAvailabilityPlatforms.getAllWithLegacyNames().contains(text) || "swift".equals(text))
          addInfo(o, SwiftHighlighterColors.KEYWORD);
      }

      @Override
      public void visitAvailabilityArgument(@NotNull SwiftAvailabilityArgument o) {
        super.visitAvailabilityArgument(o);
        highlightChild(o, "unavailable");
        highlightChild(o, "introduced");
        highlightChild(o, "deprecated");
        highlightChild(o, "obsoleted");
        highlightChild(o, "message");
        highlightChild(o, "renamed");
        // This overload matches by token type, so the colon after each availability label is
        // colored too.
        highlightChild(o, SwiftParserTypes.COLON);
      }

      @Override
      public void visitSelectorExpression(@NotNull SwiftSelectorExpression o) {
        super.visitSelectorExpression(o);
        highlightChild(o, "selector");
        highlightChild(o, "getter");
        highlightChild(o, "setter");
      }

      @Override
      public void visitKeyPathStringExpression(@NotNull SwiftKeyPathStringExpression o) {
        super.visitKeyPathStringExpression(o);
        highlightChild(o, "keyPath");
      }

      @Override
      public void visitKeyPathExpression(@NotNull SwiftKeyPathExpression o) {
        super.visitKeyPathExpression(o);
        // Colors the leading backslash of a key path expression, found by token type.
        highlightChild(o, SwiftParserTypes.BACKSLASH);
      }

      @Override
      public void visitElement(@NotNull PsiElement element) {
        // Runs for every element; after the base handling, an identifier written exactly as self
        // in backticks gets the self/super color. The exception is an identifier inside an
        // implicit member expression, such as .`self`, which keeps its normal color.
        super.visitElement(element);

        IElementType type = element.getNode().getElementType();
        if (type == SwiftParserTypes.IDENTIFIER &&
            element.textMatches("`self`") &&
            !(element.getParent() instanceof SwiftImplicitMemberExpression)) {
          addInfo(element, SwiftHighlighterColors.SELF_SUPER_KEYWORD);
        }
      }

      @Override
      public void visitConditionallyNotCompiledCode(@NotNull SwiftConditionallyNotCompiledCode o) {
        // The whole region excluded by a conditional compilation block is colored as one range;
        // super is not called.
        addInfo(o, SwiftHighlighterColors.CONDITIONALLY_NOT_COMPILED);
      }

      @Override
      public void visitActorDeclaration(@NotNull SwiftActorDeclaration o) {
        super.visitActorDeclaration(o);
        highlightChild(o, "actor");
      }

      @Override
      public void visitPrecedenceGroupAssignment(@NotNull SwiftPrecedenceGroupAssignment o) {
        super.visitPrecedenceGroupAssignment(o);
        highlightChild(o, "assignment");
      }

      @Override
      public void visitPrecedenceGroupAssociativity(@NotNull SwiftPrecedenceGroupAssociativity o) {
        super.visitPrecedenceGroupAssociativity(o);
        highlightChild(o, "associativity");
        highlightChild(o, "left");
        highlightChild(o, "right");
        highlightChild(o, "none");
      }

      @Override
      public void visitPrecedenceGroupRelation(@NotNull SwiftPrecedenceGroupRelation o) {
        super.visitPrecedenceGroupRelation(o);
        highlightChild(o, "lowerThan");
        highlightChild(o, "higherThan");
      }

      @Override
      public void visitColorLiteralExpression(@NotNull SwiftColorLiteralExpression o) {
        super.visitColorLiteralExpression(o);
        highlightChild(o, "colorLiteral");
        highlightChild(o, "red");
        highlightChild(o, "green");
        highlightChild(o, "blue");
        highlightChild(o, "alpha");
      }

      @Override
      public void visitFileLiteralExpression(@NotNull SwiftFileLiteralExpression o) {
        super.visitFileLiteralExpression(o);
        highlightChild(o, "fileLiteral");
        highlightChild(o, "resourceName");
      }

      @Override
      public void visitImageLiteralExpression(@NotNull SwiftImageLiteralExpression o) {
        super.visitImageLiteralExpression(o);
        highlightChild(o, "imageLiteral");
        highlightChild(o, "resourceName");
      }

      @Override
      public void visitLineControlStatement(@NotNull SwiftLineControlStatement o) {
        super.visitLineControlStatement(o);
        // The first child and the sourceLocation, file and line words all take directive color
        // instead of keyword color.
        addInfo(o.getFirstChild(), SwiftHighlighterColors.DIRECTIVE);
        highlightChild(o, "sourceLocation", SwiftHighlighterColors.DIRECTIVE);
        highlightChild(o, "file", SwiftHighlighterColors.DIRECTIVE);
        highlightChild(o, "line", SwiftHighlighterColors.DIRECTIVE);
      }

      @Override
      public void visitDirectiveCondition(@NotNull SwiftDirectiveCondition o) {
        super.visitDirectiveCondition(o);
        // The whole condition node is colored: a flag gets the flag color and any other condition
        // gets the condition color.
        addInfo(o, o instanceof SwiftDirectiveFlag
                   ? SwiftHighlighterColors.DIRECTIVE_FLAG
                   : SwiftHighlighterColors.DIRECTIVE_CONDITION);
      }

      @Override
      public void visitDsohandleLiteralExpression(@NotNull SwiftDsohandleLiteralExpression o) {
        super.visitDsohandleLiteralExpression(o);
        highlightChild(o, "dsohandle");
      }

      @Override
      public void visitAsyncThrowsClause(@NotNull SwiftAsyncThrowsClause o) {
        super.visitAsyncThrowsClause(o);
        
        // Only async is named here; other words in the same clause get no color from this
        // override.
        highlightChild(o, "async");
      }

      @Override
      public void visitAwaitExpression(@NotNull SwiftAwaitExpression o) {
        super.visitAwaitExpression(o);
        
        highlightAwait(o);
      }

      @Override
      public void visitForInStatement(@NotNull SwiftForInStatement o) {
        super.visitForInStatement(o);

        // Shares highlightAwait with await expressions so the await in a for await loop is colored
        // the same way.
        highlightAwait(o);
      }
      
      // Shared by the await expression and for-in overrides so both color the word await with the
      // same rule.
      private void highlightAwait(@NotNull SwiftPsiElement o) {
        highlightChild(o, "await");
      }
    };

    // The walk starts at the file node, and every override above fires as the visitor reaches a
    // node of its type.
    myFile.accept(highlighterVisitor);

    // Stored only after the full walk, so doApplyInformationToEditor never sees a partial list.
    highlightInfos = highlighterVisitor.getResult();
  }

  @Override
  public void doApplyInformationToEditor() {
    // Guards against being applied before doCollectInformation has stored a result.
    if (highlightInfos == null) return;
    
    // Replaces the highlighters of this pass, found by getId, over the range from 0 to the file
    // length, so words that no longer match lose their old color.
    UpdateHighlightersUtil.setHighlightersToEditor(myProject, myDocument, 0, myFile.getTextLength(),
                                                   highlightInfos, getColorsScheme(), getId());
  }
}
