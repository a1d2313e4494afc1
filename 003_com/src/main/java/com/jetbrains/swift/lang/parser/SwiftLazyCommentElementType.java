/*
 * Provides the shared lazy-parsing routine for Swift comment elements, which subclasses drive with
 * their own grammar entry point. parseContents lexes the comment text with the comment lexer and
 * adapts the builder to the generated Swift parser. It wraps the supplied parse callback in a
 * section typed as this element, then returns the content under the built root. The EOL comment
 * subtype calls it from doParseContents.
 */
package com.jetbrains.swift.lang.parser;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiBuilderFactory;
import com.intellij.lang.parser.GeneratedParserUtilBase;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.ILazyParseableElementType;
import com.jetbrains.swift.SwiftLanguage;
import com.jetbrains.swift.lexer.SwiftCommentLexer;
import com.jetbrains.swift.parser.SwiftParser;

import java.util.function.BiFunction;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class SwiftLazyCommentElementType extends ILazyParseableElementType {

    public SwiftLazyCommentElementType(@NonNls String debugName) {
        super(debugName, SwiftLanguage.INSTANCE);
    }

    /**
     * The callback receives the adapted builder and nesting level 0 and reports whether it
     * matched; that result is passed to exit_section_ so the section is closed as this type in
     * either case.
     */
    @Override
    protected ASTNode parseContents(@NotNull ASTNode chameleon, @NotNull PsiElement psi, @NotNull BiFunction<? super PsiBuilder, ? super Integer, Boolean> parse) {
        final Project project = psi.getProject();
        final Lexer lexer = new SwiftCommentLexer();
        PsiBuilder builder = PsiBuilderFactory.getInstance().createBuilder(project, chameleon, lexer, SwiftLanguage.INSTANCE, chameleon.getChars());

        final SwiftParser parser = new SwiftParser();
        // Adapting hooks the builder to SwiftParser's error recovery and EXTENDS_SETS_, which the
        // generated rule methods called through parse expect.
        builder = GeneratedParserUtilBase.adapt_builder_(this, builder, parser, SwiftParser.EXTENDS_SETS_);

        final PsiBuilder.Marker m = GeneratedParserUtilBase.enter_section_(builder, 0, GeneratedParserUtilBase._COLLAPSE_, null);
        final boolean r = parse.apply(builder, 0);
        GeneratedParserUtilBase.exit_section_(builder, 0, m, this, r, true, GeneratedParserUtilBase.TRUE_CONDITION);

        // The built tree is rooted at a node of this type, so its first child is the parsed
        // comment content.
        return builder.getTreeBuilt().getFirstChildNode();
    }

    @Override
    public boolean isLeftBound() {
        return true;
    }
}
