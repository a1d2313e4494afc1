/*
 * Tells the IDE platform how to lex and parse Swift: it supplies the lexer, parser, file node type
 * and token sets, and builds PSI elements and files. createFile returns a code fragment when the
 * text is injected into another element, and it tells injection listeners through the project
 * message bus; otherwise it returns a plain Swift file. spaceExistenceTypeBetweenTokens decides
 * whether two adjacent nodes may touch. It checks, in order, unary operators, binary operators,
 * interpolation ends, comments and doc symbol links, and then asks a lexer whether the joined text
 * still splits into the same tokens. Lexers are built fresh on each call, so no lexer state is
 * shared.
 */
package com.jetbrains.swift.parser;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.lang.LanguageUtil;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiParser;
import com.intellij.lang.injection.InjectedLanguageManager;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiLanguageInjectionHost;
import com.intellij.psi.TokenType;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.cidr.lang.editor.CidrInjectionListener;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.lexer.SwiftCommentLexer;
import com.jetbrains.swift.lexer.SwiftLexer;
import com.jetbrains.swift.lexer.SwiftTokenTypes;
import com.jetbrains.swift.psi.SwiftDoccSymbolReferenceLink;
import com.jetbrains.swift.psi.impl.SwiftCodeFragmentImpl;
import com.jetbrains.swift.psi.impl.SwiftFileImpl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftParserDefinition implements ParserDefinition {
    @NotNull
    @Override
    public Lexer createLexer(Project project) {
        return getLexer();
    }

    @NotNull
    @Override
    public PsiParser createParser(Project project) {
        return new SwiftParser();
    }

    @NotNull
    @Override
    public IFileElementType getFileNodeType() {
        return SwiftTokenTypes.SWIFT_FILE;
    }

    @NotNull
    @Override
    public TokenSet getWhitespaceTokens() {
        return SwiftTokenTypes.WHITESPACES;
    }

    @NotNull
    @Override
    public TokenSet getCommentTokens() {
        return SwiftTokenTypes.COMMENTS;
    }

    @NotNull
    @Override
    public TokenSet getStringLiteralElements() {
        return SwiftTokenTypes.ALL_STRINGS;
    }

    @NotNull
    public PsiElement createElement(ASTNode node) {
        // Code fragment roots get a generic wrapper element, and every other node type goes to the
        // generated factory.
        if (node.getElementType() == SwiftTokenTypes.CODE_FRAGMENT) {
            return new ASTWrapperPsiElement(node);
        }
        return SwiftParserTypes.Factory.createElement(node);
    }

    @NotNull
    @Override
    public PsiFile createFile(@NotNull FileViewProvider viewProvider) {
        final Project project = viewProvider.getManager().getProject();
        // A non-null host means this file's text lives inside another element, so it becomes a
        // code fragment rather than a full file.
        final PsiLanguageInjectionHost injectionHost = InjectedLanguageManager.getInstance(project).getInjectionHost(viewProvider);

        if (injectionHost != null) {
            SwiftCodeFragmentImpl fragment = new SwiftCodeFragmentImpl(viewProvider, true, SwiftTokenTypes.CODE_FRAGMENT);
            // The listeners are called synchronously, so they have seen the fragment before it is
            // returned.
            project.getMessageBus().syncPublisher(CidrInjectionListener.INJECTION_TOPIC).didInject(fragment, injectionHost);
            return fragment;
        } else {
            return new SwiftFileImpl(viewProvider);
        }
    }

    @NotNull
    public SpaceRequirements spaceExistenceTypeBetweenTokens(@NotNull ASTNode left, @NotNull ASTNode right) {
        // Unary operators are checked first, so "-x" or "x!" never gets a space inserted between
        // operator and operand.
        if (isUnaryOperatorAndOperand(left, right)) {
            return SpaceRequirements.MUST_NOT;
        }

        // A null result means neither node is a binary operator next to an expression, so the
        // checks below decide.
        final SpaceRequirements binarySpaces = checkBinaryOperatorAndOperand(left, right);
        if (binarySpaces != null) {
            return binarySpaces;
        }

        /**
         * lets process token merging for code like that \(foo)bar
         */

        if (SwiftTokenTypes.ISTRING_END_TOKENS.contains(left.getElementType())) {
            // The interpolation end is replaced by a one-token number literal, so the lexer check
            // below judges the join against an ordinary token.
            left = new LeafPsiElement(SwiftParserTypes.DECIMAL_LITERAL, "0");
        }

        // A comment boundary never merges with its neighbour, so spacing there is free.
        if (left.getElementType() == SwiftParserTypes.BLOCK_COMMENT_END || SwiftTokenTypes.COMMENT_BEGIN_TOKENS.contains(right.getElementType())) {
            return SpaceRequirements.MAY;
        }

        // Nodes that both sit inside doc symbol reference links must stay joined.
        if (PsiTreeUtil.getParentOfType(left.getPsi(), SwiftDoccSymbolReferenceLink.class) != null && PsiTreeUtil.getParentOfType(right.getPsi(), SwiftDoccSymbolReferenceLink.class) != null) {
            return SpaceRequirements.MUST_NOT;
        }

        // Text inside a comment is lexed by the comment lexer, so that lexer decides whether the
        // two tokens would merge.
        final Lexer lexer = PsiTreeUtil.getParentOfType(left.getPsi(), PsiComment.class) == null ? getLexer() : getCommentLexer();
        return LanguageUtil.canStickTokensTogetherByLexer(left, right, lexer);
    }

    @Nullable
    private static SpaceRequirements checkBinaryOperatorAndOperand(@NotNull ASTNode left, @NotNull ASTNode right) {
        ASTNode spaceTarget;
        // This mirrors the spacing on the operator's far side. In "a + b" with left "+" and right
        // "b", the node before "+" is whitespace, so the result is MUST; in "a+b" it is MUST_NOT.
        if (left.getElementType() == SwiftParserTypes.BINARY_OPERATOR && SwiftTokenTypes.EXPRESSIONS.contains(right.getElementType())) {
            spaceTarget = left.getTreePrev();
        } else if (right.getElementType() == SwiftParserTypes.BINARY_OPERATOR && SwiftTokenTypes.EXPRESSIONS.contains(left.getElementType())) {
            spaceTarget = right.getTreeNext();
        } else {
            return null;
        }
        return spaceTarget.getElementType() == TokenType.WHITE_SPACE ? SpaceRequirements.MUST : SpaceRequirements.MUST_NOT;
    }

    private static boolean isUnaryOperatorAndOperand(ASTNode operator, ASTNode operand) {
        // A postfix operator follows its operand, so here the operand is the left node.
        if (operand.getElementType() == SwiftParserTypes.OPERATOR_SIGN && SwiftTokenTypes.EXPRESSIONS.contains(operator.getElementType())) {
            // Only a POSTFIX_EXPRESSION parent makes this pair unary.
            final ASTNode postfixParent = operand.getTreeParent();
            if (postfixParent != null && postfixParent.getElementType() == SwiftParserTypes.POSTFIX_EXPRESSION) {
                return true;
            }
        }
        // With the operator sign on the left, it is unary when its parent is a prefix or postfix
        // expression.
        if (operator.getElementType() == SwiftParserTypes.OPERATOR_SIGN && SwiftTokenTypes.EXPRESSIONS.contains(operand.getElementType())) {
            final ASTNode parent = operator.getTreeParent();
            if (parent != null) {
                final IElementType parentType = parent.getElementType();
                if (parentType == SwiftParserTypes.PREFIX_EXPRESSION || parentType == SwiftParserTypes.POSTFIX_EXPRESSION) {
                    return true;
                }
            }
        }
        return false;
    }

    @NotNull
    public static Lexer getLexer() {
        return new SwiftLexer();
    }

    @NotNull
    public static Lexer getCommentLexer() {
        return new SwiftCommentLexer();
    }
}
