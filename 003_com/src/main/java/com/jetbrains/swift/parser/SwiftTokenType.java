/*
 * Element type for Swift tokens that ties each debug name to the Swift language.
 */
package com.jetbrains.swift.parser;

import com.intellij.psi.tree.IElementType;
import com.jetbrains.swift.SwiftLanguage;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class SwiftTokenType extends IElementType {
    public SwiftTokenType(@NotNull @NonNls String debugName) {
        super(debugName, SwiftLanguage.INSTANCE);
    }
}
