/*
 * Deletes the ')' after the caret when backspace removes a '(' in a Swift file and that ')' would
 * be left with no partner. beforeCharDeleted runs while the '(' is still in the document and
 * stores its verdict in a field. charDeleted runs after the removal, reads that field and deletes
 * one more character. The verdict comes from a backward brace match that starts at the ')' and
 * uses a wrapping iterator which hides the doomed '('.
 */
package com.jetbrains.swift.lang;

import com.intellij.codeInsight.CodeInsightSettings;
import com.intellij.codeInsight.editorActions.BackspaceHandlerDelegate;
import com.intellij.codeInsight.highlighting.BraceMatcher;
import com.intellij.codeInsight.highlighting.BraceMatchingUtil;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.ex.util.HighlighterIteratorWrapper;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.editor.highlighter.HighlighterIterator;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.psi.SwiftFile;

import org.jetbrains.annotations.NotNull;

public class SwiftInStringBackspaceHandler extends BackspaceHandlerDelegate {
    /**
     * Written by each beforeCharDeleted call and read by the charDeleted call that follows it; it
     * holds whether the closing paren should go too.
     */
    boolean deleteChar = false;

    @Override
    public void beforeCharDeleted(char c, @NotNull PsiFile file, @NotNull Editor editor) {
        deleteChar = shouldDeleteChar(c, file, editor);
    }

    private static boolean shouldDeleteChar(char c, @NotNull PsiFile file, @NotNull Editor editor) {
        if (c == '(' &&
                CodeInsightSettings.getInstance().AUTOINSERT_PAIR_BRACKET &&
                file instanceof SwiftFile
        ) {
            final Document document = editor.getDocument();

            final int offset = editor.getCaretModel().getCurrentCaret().getOffset();


            // The caret sits just after the '(', so offset - 1 is the paren; at the document end
            // there is no character after it to remove.
            if (offset < 1 || offset >= document.getTextLength()) return false;

            final CharSequence chars = document.getCharsSequence();
            final FileType fileType = file.getFileType();
            final EditorHighlighter highlighter = editor.getHighlighter();
            final HighlighterIterator iterator = highlighter.createIterator(offset);
            final BraceMatcher braceMatcher = BraceMatchingUtil.getBraceMatcher(fileType, iterator);
            // Go on only when the token right after the caret is itself a brace, as with a freshly
            // typed pair '()' and the caret between them.
            if (!(
                    braceMatcher.isLBraceToken(iterator, chars, fileType)
                            || braceMatcher.isRBraceToken(iterator, chars, fileType)
            ))
                return false;

            final int rparenOffset = BraceMatchingUtil.findRightmostRParen(iterator, iterator.getTokenType(), chars, fileType);
            if (rparenOffset < 0) return false;
            final HighlighterIterator rparenthIterator =
                    new SkippingIterator(highlighter.createIterator(rparenOffset), offset - 1);

            // With forward set to false the search runs leftwards; a failed match means no
            // remaining '(' pairs with this ')', so it goes as well.
            if (!BraceMatchingUtil.matchBrace(chars, fileType, rparenthIterator, false, true)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean charDeleted(char c, @NotNull PsiFile file, @NotNull Editor editor) {
        if (!deleteChar) return false;

        final Document document = editor.getDocument();
        final int offset = editor.getCaretModel().getOffset();

        // Backspace has already removed the '(' and moved the caret to where it began, so the
        // character at the caret is the one that followed it.
        document.deleteString(offset, offset + 1);
        return true;
    }

    // Walks backwards only, skipping the token at the given offset and stopping at an unclosed interpolated string start.
    private static class SkippingIterator extends HighlighterIteratorWrapper {
        private final int mySkipOffset;
        /**
         * Goes up on each interpolated string begin and down on each end met while walking left.
         * An end is seen before its begin, so only a begin with no end brings it to 1.
         */
        private int myQuoteStack = 0;

        SkippingIterator(@NotNull HighlighterIterator original, int skipOffset) {
            super(original);
            this.mySkipOffset = skipOffset;
        }

        @Override
        public boolean atEnd() {
            return super.atEnd() || myQuoteStack == 1;
        }

        @Override
        public void advance() {
            throw new UnsupportedOperationException();
        }

        @Override
        public void retreat() {
            super.retreat();
            if (atEnd()) return;
            if (getStart() == mySkipOffset) {
                super.retreat();
            }

            if (atEnd()) return;
            countQuote();
        }

        private void countQuote() {
            final IElementType tokenType = getTokenType();
            if (tokenType == SwiftParserTypes.ISTRING_BEGIN) {
                myQuoteStack++;
            }
            else if (tokenType == SwiftParserTypes.ISTRING_END) {
                myQuoteStack--;
            }
        }
    }
}
