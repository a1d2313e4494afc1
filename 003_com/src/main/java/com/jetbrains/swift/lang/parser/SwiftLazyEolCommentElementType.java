/*
 * Parses a single Swift end-of-line comment lazily while carrying documentation context from the
 * comments above it. doParseContents supplies parseContents with a callback that first checks
 * earlier EOL comments. If one of them ended inside a multi-line parameters section, the callback
 * sets the parser flag before running the eol_comment rule. That lets the current line be read as
 * part of that section.
 */
package com.jetbrains.swift.lang.parser;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.parser.SwiftParser;
import com.jetbrains.swift.parser.SwiftParserUtil;
import com.jetbrains.swift.psi.impl.CommentUtil;
import com.jetbrains.swift.psi.impl.SwiftLazyEolCommentImpl;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftLazyEolCommentElementType extends SwiftLazyCommentElementType {

    public SwiftLazyEolCommentElementType(@NonNls String debugName) {
        super(debugName);
    }

    @Nullable
    @Override
    public ASTNode createNode(CharSequence text) {
        return new SwiftLazyEolCommentImpl(this, text);
    }

    @Override
    protected ASTNode doParseContents(@NotNull ASTNode chameleon, @NotNull PsiElement psi) {
        return parseContents(chameleon, psi, (builder, level) -> {
            // The flag is set on the builder before eol_comment runs, because the rule reads it
            // while parsing this line.
            if (isMultilineParametersTagPresentBeforeCurrentComment(chameleon)) {
                SwiftParserUtil.setMultilineParametersTagPresent(builder, 0);
            }
            return SwiftParser.eol_comment(builder, level);
        });
    }

    /**
     * Walks back through earlier EOL comments recursively, returning true as soon as one ends in a
     * MULTILINE_PARAMETERS_TAG or MULTILINE_PARAMETER_ITEM node and false once no earlier comment
     * is found. For example, with three doc lines "- Parameters:", "- a: first" and the current
     * line, the middle one ends in a parameter item, so the result is true.
     */
    private static boolean isMultilineParametersTagPresentBeforeCurrentComment(@NotNull final ASTNode node) {
        ASTNode previousComment = CommentUtil.prevCommentNodeOfType(node, SwiftParserTypes.EOL_COMMENT);
        if (previousComment != null) {
            ASTNode lastChildNode = previousComment.getLastChildNode();
            // Comments that do not end in either node do not stop the search; it continues to the
            // comment before them.
            return lastChildNode.getElementType() == SwiftParserTypes.MULTILINE_PARAMETERS_TAG ||
                    lastChildNode.getElementType() == SwiftParserTypes.MULTILINE_PARAMETER_ITEM ||
                    isMultilineParametersTagPresentBeforeCurrentComment(previousComment);
        }
        return false;
    }
}
