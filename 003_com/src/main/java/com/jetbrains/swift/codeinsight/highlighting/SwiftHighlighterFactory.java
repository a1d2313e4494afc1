/*
 * Supplies the Swift lexer-based syntax highlighter. Each request gets a new Highlighter whose
 * lexer produces tokens and whose getTokenHighlights looks each token type up in a map built once
 * per factory instance. The map is filled in an instance initializer by explicit puts and two
 * fillMap calls. Later puts overwrite earlier ones for the same token type, so the order of
 * statements decides the result.
 */
package com.jetbrains.swift.codeinsight.highlighting;

import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighterBase;
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.StringEscapesTokenTypes;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.lexer.SwiftTokenTypes;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftHighlighterFactory extends SyntaxHighlighterFactory {

    /**
     * Project and file are ignored; every highlighter shares this factory's map, which is not
     * changed after construction.
     */
    @NotNull
    @Override
    public SyntaxHighlighter getSyntaxHighlighter(@Nullable Project project, @Nullable VirtualFile virtualFile) {
        return new Highlighter();
    }

    /**
     * Non-static so it can read the enclosing factory's myAttributes.
     */
    private class Highlighter extends SyntaxHighlighterBase {
        @NotNull
        @Override
        public Lexer getHighlightingLexer() {
            // A fresh lexer is returned per call, so lexer state is not shared between highlighter
            // uses.
            return new SwiftHighlightingLexer();
        }

        @Override
        public TextAttributesKey @NotNull [] getTokenHighlights(IElementType tokenType) {
            // pack turns a missing mapping (null) into an empty array, so unmapped token types get
            // no highlighting, and a mapped key into a one-element array.
            var keys = pack(myAttributes.get(tokenType));
            return keys;
        }
    }

    /**
     * Filled by the initializer block below and only read afterwards.
     */
    private final Map<IElementType, TextAttributesKey> myAttributes = new HashMap<>();

    {
        myAttributes.put(SwiftParserTypes.L_CURLY, SwiftHighlighterColors.BRACES);
        myAttributes.put(SwiftParserTypes.R_CURLY, SwiftHighlighterColors.BRACES);
        myAttributes.put(SwiftParserTypes.L_BRACKET, SwiftHighlighterColors.BRACKETS);
        myAttributes.put(SwiftParserTypes.R_BRACKET, SwiftHighlighterColors.BRACKETS);
        myAttributes.put(SwiftParserTypes.L_PAREN, SwiftHighlighterColors.PARENTHESES);
        myAttributes.put(SwiftParserTypes.R_PAREN, SwiftHighlighterColors.PARENTHESES);
        myAttributes.put(SwiftParserTypes.COMMA, SwiftHighlighterColors.COMMA);
        // Colons and semicolons get separate Swift keys here; COLON only falls back to the
        // semicolon colour.
        myAttributes.put(SwiftParserTypes.COLON, SwiftHighlighterColors.COLON);
        myAttributes.put(SwiftParserTypes.SEMICOLON, SwiftHighlighterColors.SEMICOLON);
        myAttributes.put(SwiftParserTypes.DOT, SwiftHighlighterColors.DOT);

        // preprocessor #
        myAttributes.put(SwiftParserTypes.HASH, SwiftHighlighterColors.KEYWORD);

        // comments
        myAttributes.put(SwiftParserTypes.EOL_COMMENT, SwiftHighlighterColors.LINE_COMMENT);
        myAttributes.put(SwiftParserTypes.SHEBANG_COMMENT, SwiftHighlighterColors.SHEBANG_COMMENT);
        myAttributes.put(SwiftParserTypes.BLOCK_COMMENT, SwiftHighlighterColors.BLOCK_COMMENT);

        // literals
        myAttributes.put(SwiftParserTypes.ISTRING_BEGIN, SwiftHighlighterColors.STRING);
        myAttributes.put(SwiftParserTypes.ISTRING_CONTENT, SwiftHighlighterColors.STRING);
        myAttributes.put(SwiftParserTypes.ISTRING_END, SwiftHighlighterColors.STRING);
        myAttributes.put(SwiftParserTypes.IMULTILINE_STRING_BEGIN, SwiftHighlighterColors.STRING);
        myAttributes.put(SwiftParserTypes.IMULTILINE_STRING_END, SwiftHighlighterColors.STRING);

        myAttributes.put(SwiftParserTypes.REGEX_BEGIN, SwiftHighlighterColors.REGEX);
        myAttributes.put(SwiftParserTypes.BARE_SLASH_REGEX_BEGIN, SwiftHighlighterColors.REGEX);
        myAttributes.put(SwiftParserTypes.REGEX_CONTENT, SwiftHighlighterColors.REGEX);
        myAttributes.put(SwiftParserTypes.REGEX_END, SwiftHighlighterColors.REGEX);
        myAttributes.put(SwiftParserTypes.BARE_SLASH_REGEX_END, SwiftHighlighterColors.REGEX);

        // Valid escapes from both the Swift token set and the platform StringEscapesTokenTypes
        // share one key; invalid character and Unicode escapes share the invalid key.
        myAttributes.put(SwiftParserTypes.ISTRING_ESCAPE, SwiftHighlighterColors.VALID_STRING_ESCAPE);
        myAttributes.put(StringEscapesTokenTypes.VALID_STRING_ESCAPE_TOKEN, SwiftHighlighterColors.VALID_STRING_ESCAPE);
        myAttributes.put(SwiftParserTypes.ISTRING_ESCAPE_SEQUENCE, SwiftHighlighterColors.VALID_STRING_ESCAPE);
        myAttributes.put(StringEscapesTokenTypes.INVALID_CHARACTER_ESCAPE_TOKEN, SwiftHighlighterColors.INVALID_STRING_ESCAPE);
        myAttributes.put(StringEscapesTokenTypes.INVALID_UNICODE_ESCAPE_TOKEN, SwiftHighlighterColors.INVALID_STRING_ESCAPE);

        // fillMap puts every token in the set with one key, overwriting earlier entries; puts that
        // follow override it in turn.
        SyntaxHighlighterBase.fillMap(myAttributes, SwiftTokenTypes.NUMBERS, SwiftHighlighterColors.NUMBER);
        SyntaxHighlighterBase.fillMap(myAttributes, SwiftTokenTypes.KEYWORDS, SwiftHighlighterColors.KEYWORD);

        // keywords
        myAttributes.put(SwiftParserTypes.INSTANCE_SELF, SwiftHighlighterColors.SELF_SUPER_KEYWORD);
        // Placed after the KEYWORDS fill so that, if INSTANCE_SELF or SUPER are in that set, the
        // self/super key wins over KEYWORD.
        myAttributes.put(SwiftParserTypes.SUPER, SwiftHighlighterColors.SELF_SUPER_KEYWORD);

        // Conditional compilation keywords use DIRECTIVE, while the bare HASH token above is
        // coloured as a keyword.
        myAttributes.put(SwiftParserTypes.COND_IF, SwiftHighlighterColors.DIRECTIVE);
        myAttributes.put(SwiftParserTypes.COND_ELSE_IF, SwiftHighlighterColors.DIRECTIVE);
        myAttributes.put(SwiftParserTypes.COND_ELSE, SwiftHighlighterColors.DIRECTIVE);
        myAttributes.put(SwiftParserTypes.COND_END_IF, SwiftHighlighterColors.DIRECTIVE);
    }
}
