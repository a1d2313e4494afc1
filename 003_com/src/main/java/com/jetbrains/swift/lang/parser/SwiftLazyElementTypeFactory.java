/*
 * Maps a fixed set of lazy element names to new element-type instances. Each known name produces
 * its matching code-block, end-of-line-comment or block-comment type, with the name reused as the
 * debug name.
 */
package com.jetbrains.swift.lang.parser;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public final class SwiftLazyElementTypeFactory {

    @NonNls
    private static final String SWIFT_LAZY_CODE_BLOCK_NAME = "LAZY_CODE_BLOCK";

    @NonNls
    private static final String SWIFT_LAZY_EOL_COMMENT_NAME = "EOL_COMMENT";

    @NonNls
    private static final String SWIFT_LAZY_BLOCK_COMMENT_NAME = "BLOCK_COMMENT";

    /**
     * Every call creates a fresh instance, so callers must reuse the returned type rather than
     * calling again for the same name.
     */
    @NotNull
    public static IElementType getType(final String name) {
        switch (name) {
            case SWIFT_LAZY_CODE_BLOCK_NAME:
                return new SwiftLazyCodeBlockElementType(SWIFT_LAZY_CODE_BLOCK_NAME);
            case SWIFT_LAZY_EOL_COMMENT_NAME:
                return new SwiftLazyEolCommentElementType(SWIFT_LAZY_EOL_COMMENT_NAME);
            case SWIFT_LAZY_BLOCK_COMMENT_NAME:
                return new SwiftLazyBlockCommentElementType(SWIFT_LAZY_BLOCK_COMMENT_NAME);
            // Any name outside the three constants, including null-safe mismatches such as
            // different letter case, fails with the name as the exception message.
            default:
                throw new IllegalArgumentException(name);
        }
    }
}
