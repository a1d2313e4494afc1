/*
 * Builds the editor's fold regions for Swift source in one walk over the syntax tree. traverse
 * adds regions for multi-line comments, runs of imports, brace bodies, method bodies,
 * conditional-directive bodies, template identifiers and, in full mode only, localized-string
 * calls. It returns the last node it handled, so the caller's sibling loop skips nodes a region
 * already covers. collapseSequentialNodes groups adjacent siblings, and addFoldingDescriptor drops
 * tiny single-line ranges. The two overridden methods choose placeholder text and default
 * collapsed state by element type, reading the global and Swift folding settings.
 */
package com.jetbrains.swift.editor;

import com.intellij.codeInsight.folding.CodeFoldingSettings;
import com.intellij.lang.ASTNode;
import com.intellij.lang.folding.CustomFoldingBuilder;
import com.intellij.lang.folding.FoldingDescriptor;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.lang.psi.OCLocalizedString;
import com.jetbrains.cidr.lang.resolve.references.OCStringResourceReference;
import com.jetbrains.swift.SwiftCodeFoldingSettings;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.lexer.SwiftTokenTypes;
import com.jetbrains.swift.psi.SwiftCallExpression;
import com.jetbrains.swift.psi.SwiftLocalizedStringUtils;
import com.jetbrains.swift.psi.SwiftNameUtil;
import com.jetbrains.swift.psi.SwiftStringEscapeUtils;
import com.jetbrains.swift.psi.impl.CommentUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftFoldingBuilder extends CustomFoldingBuilder {

  /**
   * These types are folded from their L_CURLY child to their R_CURLY child.
   */
  @NotNull
  private static final TokenSet STRUCTURE_ELEMENT_TYPES = TokenSet
    .orSet(SwiftTokenTypes.CONTAINER_DECLARATIONS, TokenSet.create(
      SwiftParserTypes.MODIFIER_BLOCK, SwiftParserTypes.CLOSURE_EXPRESSION
    ));

  /**
   * These types are folded over their code-block child. isRegionCollapsedByDefault also uses this
   * set to apply COLLAPSE_METHODS.
   */
  @NotNull
  private static final TokenSet FUNCTION_ELEMENT_TYPES = TokenSet.orSet(
    SwiftTokenTypes.CLASS_CHILDREN_METHOD_LIKE, SwiftTokenTypes.MODIFIERS,
    TokenSet.create(SwiftParserTypes.IMPLICIT_GETTER_CLAUSE)
  );

  @NotNull
  private static final TokenSet DIRECTIVE_START_ELEMENT_TYPES = SwiftTokenTypes.DIRECTIVES;

  /**
   * A directive's leading children of these types are skipped before its body starts. Whitespace
   * is included, so the gap after the condition is not folded.
   */
  @NotNull
  private static final TokenSet DIRECTIVE_CONDITION_ELEMENT_TYPES = TokenSet.orSet(
    SwiftTokenTypes.DIRECTIVE_CONDITIONS, SwiftTokenTypes.DIRECTIVE_CHILDREN,
    TokenSet.create(SwiftParserTypes.DIRECTIVE_CONDITION, TokenType.WHITE_SPACE)
  );

  /**
   * A run of directive body nodes stops at the first of these types, through IS_NOT_DIRECTIVE_END.
   */
  @NotNull
  private static final TokenSet DIRECTIVE_END_ELEMENT_TYPES = TokenSet.create(
    SwiftParserTypes.ELSE_IF_DIRECTIVE, SwiftParserTypes.ELSE_DIRECTIVE,
    SwiftParserTypes.COND_END_IF
  );

  private static final Predicate<IElementType> IS_IMPORT = input -> input == SwiftParserTypes.IMPORT_DECLARATION;

  private static final Predicate<IElementType> IS_NOT_DIRECTIVE_END = input -> !DIRECTIVE_END_ELEMENT_TYPES.contains(input);

  protected void buildLanguageFoldRegions(@NotNull List<FoldingDescriptor> descriptors,
                                          @NotNull PsiElement root,
                                          @NotNull Document document, boolean quick) {
    // full is true on a non-quick pass, or always in unit test mode. Only full mode builds
    // localized-string folds, which require resolving a reference.
    traverse(root.getNode(), descriptors, document,
             !quick || ApplicationManager.getApplication().isUnitTestMode());
  }

  @NlsSafe
  @NotNull
  protected String getLanguagePlaceholderText(@NotNull ASTNode node, @NotNull TextRange range) {
    final IElementType elementType = node.getElementType();
    if (elementType == SwiftParserTypes.EOL_COMMENT) {
      // Prefers the first non-blank line of the comment group and falls back to the first line.
      // That node's text plus an ellipsis is the placeholder.
      ASTNode firstNode = CommentUtil.findFirstNonBlankEolCommentNode(node);
      if (firstNode == null) {
        firstNode = CommentUtil.findFirstEolCommentNode(node);
      }
      final String text = firstNode.getText() + "…";
      assert text != null;
      return text;
    } else if (elementType == SwiftParserTypes.BLOCK_COMMENT) {
      final String prefix = CommentUtil.isDocComment(node) ? "/**" : "/*";
      final String suffix = "…*/";
      // Show the first non-blank line of the comment
      final String text = prefix + Pattern.compile("\n").splitAsStream(CommentUtil.commentText(node))
        .map((it) -> it.trim())
        .filter((it) -> !it.isEmpty())
        .findFirst()
        .orElse("") + suffix;
      assert text != null;
      return text;
    } else if (elementType == SwiftParserTypes.IMPORT_DECLARATION) {
      return "import …";
    } else if (DIRECTIVE_START_ELEMENT_TYPES.contains(elementType)) {
      return "…";
    } else if (elementType == SwiftParserTypes.IDENTIFIER) {
      // Template identifiers get their placeholder from the name helper rather than from a fixed
      // string.
      final String placeholderTextFromTemplate = SwiftNameUtil.getPlaceholderTextFromTemplate(node.getText());
      assert placeholderTextFromTemplate != null;
      return placeholderTextFromTemplate;
    } else {
      // Structure bodies, method bodies and any other region fall back to braces around an
      // ellipsis.
      return "{…}";
    }
  }

  /**
   * Only imports, method-like nodes and comments read a setting; every other node starts expanded.
   */
  protected boolean isRegionCollapsedByDefault(@NotNull ASTNode node) {
    final CodeFoldingSettings codeFoldingSettings = CodeFoldingSettings.getInstance();
    final IElementType elementType = node.getElementType();
    if (elementType == SwiftParserTypes.IMPORT_DECLARATION) {
      return codeFoldingSettings.COLLAPSE_IMPORTS;
    } else if (FUNCTION_ELEMENT_TYPES.contains(elementType)) {
      return codeFoldingSettings.COLLAPSE_METHODS;
    } else if (elementType == SwiftParserTypes.EOL_COMMENT || elementType == SwiftParserTypes.BLOCK_COMMENT) {
      // Doc comments follow the global doc-comment setting, while all other comments follow the
      // Swift multiline-comment setting.
      return CommentUtil.isDocComment(node) ? codeFoldingSettings.COLLAPSE_DOC_COMMENTS
                                            : SwiftCodeFoldingSettings.getInstance().COLLAPSE_MULTILINE_COMMENTS;
    }
    return false;
  }

  /**
   * Adds fold regions for the node and its subtree; returns the last node that was handled,
   * so that siblings already covered by a region are skipped.
   */
  @NotNull
  private static ASTNode traverse(@NotNull ASTNode node, @NotNull List<FoldingDescriptor> descriptors,
                                  @NotNull Document document, boolean full) {
    final IElementType elementType = node.getElementType();
    if (elementType == SwiftParserTypes.BLOCK_COMMENT) {
      // A single-line block comment is not folded; it falls through so its children are still
      // visited.
      if (node.textContains('\n')) {
        addFoldingDescriptor(node, node, node, descriptors, document);
        return node;
      }
    } else if (elementType == SwiftParserTypes.EOL_COMMENT) {
      // first and last bound the run of adjacent end-of-line comments. A lone comment has first
      // equal to last and gets no region. Returning last makes the parent loop resume after the
      // whole group.
      final ASTNode first = CommentUtil.findFirstEolCommentNode(node);
      final ASTNode last = CommentUtil.findLastEolCommentNode(node);
      if (first != last) {
        addFoldingDescriptor(node, first, last, descriptors, document);
        return last;
      }
    } else if (elementType == SwiftParserTypes.IMPORT_DECLARATION) {
      // Folds a run of imports separated only by whitespace or semicolons. A single import is not
      // folded. The return skips the run and does not visit the imports' children.
      return collapseSequentialNodes(node, node, IS_IMPORT, ContainerUtil.immutableSet(TokenType.WHITE_SPACE, SwiftParserTypes.SEMICOLON),
                                     false, descriptors, document);
    } else if (elementType == SwiftParserTypes.CALL_EXPRESSION && full) {
      final SwiftCallExpression callExpression = (SwiftCallExpression)node.getPsi();
      OCStringResourceReference resourceReference = SwiftLocalizedStringUtils.createStringResourceReference(callExpression);
      if (resourceReference != null && resourceReference.areAllLanguagesLocalized()) {
        final PsiElement localized = resourceReference.resolve();
        if (localized instanceof OCLocalizedString) {
          final String content = ((OCLocalizedString)localized).getUnescapedValue();
          // The placeholder is the localized value, escaped and wrapped in quotes. Its containing
          // file is a dependency, so changes to the resource can refresh the fold.
          final String placeholder = "\"" + SwiftStringEscapeUtils.escapeSwiftString(content, 0, false) + "\"";
          final Set<Object> dependencies = Set.of(localized.getContainingFile());
          final boolean collapse = SwiftCodeFoldingSettings.getInstance().COLLAPSE_LOCALIZED_STRINGS;
          descriptors.add(new FoldingDescriptor(node, node.getTextRange(), null, placeholder, collapse, dependencies));
        }
      }
    } else if (STRUCTURE_ELEMENT_TYPES.contains(elementType)) {
      // If either brace is missing, addFoldingDescriptor adds nothing.
      final ASTNode lbrace = node.findChildByType(SwiftParserTypes.L_CURLY);
      final ASTNode rbrace = node.findChildByType(SwiftParserTypes.R_CURLY);
      addFoldingDescriptor(node, lbrace, rbrace, descriptors, document);
    } else if (FUNCTION_ELEMENT_TYPES.contains(elementType)) {
      // The body is null for a declaration without one, in which case no region is added.
      final ASTNode body = node.findChildByType(SwiftTokenTypes.CODE_BLOCKS);
      addFoldingDescriptor(node, body, body, descriptors, document);
    }
    // This check runs separately from the chain above, and the node's children are still traversed
    // afterwards.
    if (DIRECTIVE_START_ELEMENT_TYPES.contains(elementType)) {
      // Skip the directive's condition part; fold only the body
      ASTNode first = node.getFirstChildNode();
      while (first != null && DIRECTIVE_CONDITION_ELEMENT_TYPES.contains(first.getElementType())) {
        first = first.getTreeNext();
      }
      if (first != null) {
        // true folds even a one-node body. The returned node is ignored because the loop below
        // visits every child anyway.
        collapseSequentialNodes(node, first, IS_NOT_DIRECTIVE_END, Collections.singleton(TokenType.WHITE_SPACE), true, descriptors, document);
      }
    } else if (elementType == SwiftParserTypes.IDENTIFIER && SwiftNameUtil.isTemplate(node.getText())) {
      // The whole template identifier is folded; its placeholder comes from
      // getLanguagePlaceholderText.
      descriptors.add(new FoldingDescriptor(node, node.getTextRange(), null, Collections.emptySet(), true));
    }
    // The loop resumes from whatever traverse returns. With the children import A, whitespace,
    // import B, then C, traverse(A) returns B, so the next node visited is C.
    for (ASTNode child = node.getFirstChildNode(); child != null; child = child.getTreeNext()) {
      child = traverse(child, descriptors, document, full);
    }
    return node;
  }

  @NotNull
  private static ASTNode collapseSequentialNodes(@NotNull ASTNode node, @NotNull ASTNode first, @NotNull Predicate<IElementType> predicate,
                                                 @NotNull Collection<? extends IElementType> separators, boolean shouldCollapseSingleNode,
                                                 @NotNull List<FoldingDescriptor> descriptors, @NotNull Document document) {
    // last only moves onto nodes that pass the predicate, so trailing separators stay outside the
    // region. For import, whitespace, import, whitespace, func, last is the second import.
    ASTNode last = first, lastCandidate = first.getTreeNext();
    while (lastCandidate != null) {
      if (separators.contains(lastCandidate.getElementType())) {
        lastCandidate = lastCandidate.getTreeNext();
      } else {
        if (predicate.test(lastCandidate.getElementType())) {
          last = lastCandidate;
          lastCandidate = lastCandidate.getTreeNext();
        } else {
          break;
        }
      }
    }
    // Skipping single-node runs here is what leaves a lone import unfolded.
    if (shouldCollapseSingleNode || first != last) {
      addFoldingDescriptor(node, first, last, descriptors, document);
    }
    return last;
  }

  private static void addFoldingDescriptor(@NotNull ASTNode node, @Nullable ASTNode start, @Nullable ASTNode finish,
                                           @NotNull List<FoldingDescriptor> descriptors, @NotNull Document document) {
    if (start != null && finish != null) {
      final int startOffset = start.getStartOffset();
      // endOffset is exclusive: the start of finish plus its length.
      final int endOffset = finish.getStartOffset() + finish.getTextLength();
      // Skip very short single-line regions
      if (document.getLineNumber(startOffset) != document.getLineNumber(endOffset) || endOffset - startOffset > 5) {
        descriptors.add(new FoldingDescriptor(node, TextRange.create(startOffset, endOffset)));
      }
    }
  }
}
