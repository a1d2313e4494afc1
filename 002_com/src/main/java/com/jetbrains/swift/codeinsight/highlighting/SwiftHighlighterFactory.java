/*
 * Supplies Swift syntax highlighters that color each token by looking up its type in static maps
 * of color keys. The factory's highlighter lexes with a lexer that produces no keywords and maps
 * punctuation, comments, strings, numbers and operators. The all-tokens variant also maps keywords
 * and lexes with either the default Swift lexer or one chosen for a given Swift version. Both
 * variants share the same two maps, filled once in static initializers.
 */
package com.jetbrains.swift.codeinsight.highlighting;

import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.colors.CodeInsightColors;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighterBase;
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Version;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.lexer.SwiftLexer;
import com.jetbrains.swift.lexer.SwiftNoKeywordLexer;
import com.jetbrains.swift.lexer.SwiftTokenTypes;
import com.jetbrains.swift.parser.SwiftParserDefinition;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftHighlighterFactory extends SyntaxHighlighterFactory {
    @NotNull
    @Override
    public SyntaxHighlighter getSyntaxHighlighter(@Nullable Project project, @Nullable VirtualFile virtualFile) {
        // Project and file are ignored, and every call gets a fresh highlighter backed by the same
        // shared maps.
        return new Highlighter();
    }

    private static class Highlighter extends SyntaxHighlighterBase {
        /**
         * Token type to primary color key; a type with no entry gets no primary color.
         */
        protected static final Map<IElementType, TextAttributesKey> MAIN_ATTRIBUTES = new HashMap<>();
        /**
         * Token type to a second key layered over the primary one; only BAD_STRING is given an
         * entry.
         */
        protected static final Map<IElementType, TextAttributesKey> AUX_ATTRIBUTES = new HashMap<>();

        static {
            MAIN_ATTRIBUTES.put(SwiftParserTypes.L_CURLY, SwiftHighlighterColors.SWIFT_BRACES);
            MAIN_ATTRIBUTES.put(SwiftParserTypes.R_CURLY, SwiftHighlighterColors.SWIFT_BRACES);
            MAIN_ATTRIBUTES.put(SwiftParserTypes.L_BRAKET, SwiftHighlighterColors.SWIFT_BRACKETS);
            MAIN_ATTRIBUTES.put(SwiftParserTypes.R_BRAKET, SwiftHighlighterColors.SWIFT_BRACKETS);
            MAIN_ATTRIBUTES.put(SwiftParserTypes.L_PAREN, SwiftHighlighterColors.SWIFT_PARENTHESES);
            MAIN_ATTRIBUTES.put(SwiftParserTypes.R_PAREN, SwiftHighlighterColors.SWIFT_PARENTHESES);
            MAIN_ATTRIBUTES.put(SwiftParserTypes.COMMA, SwiftHighlighterColors.SWIFT_COMMA);
            MAIN_ATTRIBUTES.put(SwiftParserTypes.COLON, SwiftHighlighterColors.SWIFT_COLON);
            MAIN_ATTRIBUTES.put(SwiftParserTypes.SEMICOLON, SwiftHighlighterColors.SWIFT_SEMICOLON);
            MAIN_ATTRIBUTES.put(SwiftParserTypes.DOT, SwiftHighlighterColors.SWIFT_DOT);
            MAIN_ATTRIBUTES.put(SwiftParserTypes.HASH, SwiftHighlighterColors.SWIFT_KEYWORD);
            MAIN_ATTRIBUTES.put(SwiftParserTypes.QUESTION_MARK, SwiftHighlighterColors.SWIFT_OPERATION_SIGN);
            MAIN_ATTRIBUTES.put(SwiftParserTypes.EOL_COMMENT, SwiftHighlighterColors.SWIFT_LINE_COMMENT);
            MAIN_ATTRIBUTES.put(SwiftParserTypes.SHEBANG_COMMENT, SwiftHighlighterColors.SWIFT_SHEBANG_COMMENT);
            MAIN_ATTRIBUTES.put(SwiftParserTypes.BLOCK_COMMENT, SwiftHighlighterColors.SWIFT_BLOCK_COMMENT);
            MAIN_ATTRIBUTES.put(SwiftParserTypes.STRING,    SwiftHighlighterColors.SWIFT_STRING);
            MAIN_ATTRIBUTES.put(SwiftParserTypes.ISTRING_BEGIN, SwiftHighlighterColors.SWIFT_STRING);
            MAIN_ATTRIBUTES.put(SwiftParserTypes.ISTRING_CONTENT, SwiftHighlighterColors.SWIFT_STRING);
            MAIN_ATTRIBUTES.put(SwiftParserTypes.ISTRING_END, SwiftHighlighterColors.SWIFT_STRING);
            MAIN_ATTRIBUTES.put(SwiftParserTypes.BAD_STRING, SwiftHighlighterColors.SWIFT_STRING);

            // A bad string therefore gets two keys: the string color from MAIN_ATTRIBUTES and the
            // error attributes from this map.
            AUX_ATTRIBUTES.put(SwiftParserTypes.BAD_STRING, CodeInsightColors.ERRORS_ATTRIBUTES);

            // Every number token type in the set shares one color, so a new number kind only needs
            // to join that set.
            for (IElementType number : SwiftTokenTypes.NUMBERS.getTypes()) {
                MAIN_ATTRIBUTES.put(number, SwiftHighlighterColors.SWIFT_NUMBER);
            }
            MAIN_ATTRIBUTES.put(SwiftParserTypes.OPERATOR, SwiftHighlighterColors.SWIFT_OPERATION_SIGN);
        }

        @NotNull
        @Override
        public Lexer getHighlightingLexer() {
            return new SwiftNoKeywordLexer();
        }

        @NotNull
        @Override
        public TextAttributesKey[] getTokenHighlights(IElementType tokenType) {
            // pack drops null keys. A type in neither map yields an empty array, while BAD_STRING
            // yields the string key followed by the error key.
            return pack(MAIN_ATTRIBUTES.get(tokenType), AUX_ATTRIBUTES.get(tokenType));
        }
    }

    private static class AllTokensHighlighter extends Highlighter {
        @Nullable
        private final Version mySwiftVersion;

        AllTokensHighlighter(@Nullable Version swiftVersion) {
            mySwiftVersion = swiftVersion;
        }

        static {
            // Adds a keyword entry for each type in the keyword set to MAIN_ATTRIBUTES, the map
            // inherited from Highlighter. Because that map is shared, these entries also appear in
            // plain Highlighter lookups once this class has been initialized.
            fillMap(MAIN_ATTRIBUTES, SwiftTokenTypes.KEYWORDS, SwiftHighlighterColors.SWIFT_KEYWORD);
        }

        @NotNull
        @Override
        public Lexer getHighlightingLexer() {
            // Without a version, the default Swift lexer, which produces keywords, is used.
            if (mySwiftVersion == null) return new SwiftLexer();
            // Otherwise the parser definition supplies a lexer for the given version, so
            // highlighting splits the text into tokens the way that Swift version does.
            return SwiftParserDefinition.getLexer(mySwiftVersion);
        }
    }

    /**
     * Same as passing a null version, which selects the default Swift lexer.
     */
    public static SyntaxHighlighter getAllTokensHighlighter() {
        return getAllTokensHighlighter(null);
    }

    public static SyntaxHighlighter getAllTokensHighlighter(@Nullable Version swiftVersion) {
        return new AllTokensHighlighter(swiftVersion);
    }
}
