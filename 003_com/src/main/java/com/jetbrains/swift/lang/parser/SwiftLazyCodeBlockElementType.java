/*
 * Decides when a Swift brace-delimited code block may be parsed or reparsed lazily on its own, and
 * builds its subtree on demand. isParsable first rules out accessor-style bodies under an implicit
 * getter clause, using checkModifierStart and nextToken to look at the first two significant
 * tokens. Otherwise it accepts any text whose curly braces balance. When the platform expands the
 * block, doParseContents runs the full Swift parser over the block's own characters and returns
 * the content beneath the root it builds.
 */
package com.jetbrains.swift.lang.parser;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiBuilderFactory;
import com.intellij.lang.PsiBuilderUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IReparseableElementType;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.swift.SwiftLanguage;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.lexer.SwiftLexer;
import com.jetbrains.swift.lexer.SwiftTokenTypes;
import com.jetbrains.swift.parser.SwiftParser;
import com.jetbrains.swift.psi.impl.SwiftLazyCodeBlockImpl;

import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftLazyCodeBlockElementType extends IReparseableElementType {

    /**
     * Identifiers that, as the first word inside the braces, mark an accessor or mutation body
     * rather than plain statements.
     */
    private static final Set<@NlsSafe String> modifierStarts = ContainerUtil.newHashSet("set", "get", "willSet", "didSet", "mutating", "nonmutating");

    public SwiftLazyCodeBlockElementType(@NonNls String debugName) {
        super(debugName, SwiftLanguage.INSTANCE);
    }

    /**
     * Reparsing is allowed only when every L_CURLY has a matching R_CURLY, so an edit that
     * unbalances the braces forces a wider reparse.
     */
    private static boolean isReparseable(@NotNull CharSequence seq, SwiftLexer lexer) {
        return PsiBuilderUtil.hasProperBraceBalance(seq, lexer, SwiftParserTypes.L_CURLY, SwiftParserTypes.R_CURLY);
    }

    @Override
    public boolean isParsable(@Nullable ASTNode parent, @NotNull CharSequence buffer, @NotNull Language fileLanguage, @NotNull Project project) {
        // we should avoid parsing lazy code bodies of variables with modifiers, ex: "var a: Int { didSet { }}"
        // or "var a: Int {set {} get { 1 }"
        if (parent != null &&
            parent.getElementType() == SwiftParserTypes.IMPLICIT_GETTER_CLAUSE &&
            checkModifierStart(buffer)
        ) {
            return false;
        }
        // Any other parent, or a body without such a start, falls back to the brace-balance check
        // with a fresh lexer.
        return isReparseable(buffer, new SwiftLexer());
    }

    /**
     * Returns true only for text whose first significant token is L_CURLY and whose second is
     * either AT or an identifier in modifierStarts. For example "{ didSet { } }" gives L_CURLY
     * then "didSet", so true, while "{ x + 1 }" gives "x", so false.
     */
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    private static boolean checkModifierStart(@NotNull CharSequence buffer) {
        final SwiftLexer lexer = new SwiftLexer();
        lexer.start(buffer);
        IElementType t1 = nextToken(lexer);
        // Text that does not open with a brace is never treated as an accessor body.
        if (t1 != SwiftParserTypes.L_CURLY) return false;
        lexer.advance();
        IElementType t2 = nextToken(lexer);
        // An attribute right after the brace is also treated as an accessor start.
        if (t2 == SwiftParserTypes.AT) return true;
        if (t2 == SwiftParserTypes.IDENTIFIER) {
            final String text = lexer.getTokenText();
            if (modifierStarts.contains(text)) return true;
        }
        return false;
    }

    /**
     * Skips comments, whitespace and error tokens and returns the current token type once it falls
     * outside that set; the lexer is left positioned on that token, so getTokenText refers to it.
     */
    @Nullable
    private static IElementType nextToken(@NotNull SwiftLexer lexer) {
        while (true) {
            final IElementType type = lexer.getTokenType();
            if (!SwiftTokenTypes.COMMENT_LEAVES_WHITESPACES_ERRORS.contains(type)) {
                return type;
            }
            lexer.advance();
        }
    }

    @Nullable
    @Override
    public ASTNode createNode(CharSequence text) {
        return new SwiftLazyCodeBlockImpl(this, text);
    }


    @Override
    protected ASTNode doParseContents(@NotNull ASTNode chameleon, @NotNull PsiElement psi) {
        final Project project = psi.getProject();
        // The builder works over the chameleon's own characters, so offsets in the new subtree are
        // relative to the start of the block.
        final PsiBuilder builder = PsiBuilderFactory.getInstance().createBuilder(project, chameleon, null, SwiftLanguage.INSTANCE, chameleon.getChars());
        final SwiftParser parser = new SwiftParser();
        final ASTNode node = parser.parse(this, builder);
        // The parser wraps everything in a root node of this element type, and only its first
        // child is handed back as the block's contents.
        return node.getFirstChildNode();
    }
}
