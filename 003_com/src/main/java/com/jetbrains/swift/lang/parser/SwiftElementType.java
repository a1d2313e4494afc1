/*
 * Base element type for Swift syntax tree nodes, adding only isLeftBound.
 */
package com.jetbrains.swift.lang.parser;

import com.intellij.psi.tree.IElementType;
import com.jetbrains.swift.SwiftLanguage;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.lexer.SwiftTokenTypes;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class SwiftElementType extends IElementType {
  public SwiftElementType(@NotNull @NonNls String debugName) {
    super(debugName, SwiftLanguage.INSTANCE);
  }

  /**
   * True only for Swift's empty elements and for argument list items; every other Swift element
   * type returns false.
   */
  public boolean isLeftBound() {
    return SwiftTokenTypes.EMPTY_ELEMENTS.contains(this) ||
           this == SwiftParserTypes.ARGUMENT_LIST_ITEM;
  }
}
