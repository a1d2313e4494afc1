/*
 * Element type for Swift code fragments that can be tied to one grammar rule. When a rule is
 * given, parseContents runs SwiftParser from that rule instead of parsing a whole file. With no
 * rule, parsing is left to the standard file element behaviour.
 */
package com.jetbrains.swift.lang.parser;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiBuilderFactory;
import com.intellij.psi.impl.source.tree.TreeElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;
import com.jetbrains.swift.SwiftLanguage;
import com.jetbrains.swift.parser.SwiftParser;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftCodeFragmentType extends IFileElementType {
  /**
   * The grammar rule at the root of a fragment; null means the fragment is parsed like an ordinary
   * file.
   */
  @Nullable private final IElementType myElementType;

  public SwiftCodeFragmentType(@NonNls @NotNull final String debugName, @Nullable IElementType elementType) {
    super(debugName, SwiftLanguage.INSTANCE);
    myElementType = elementType;
  }

  public SwiftCodeFragmentType(@NonNls @NotNull final String debugName) {
    this(debugName, null);
  }

  @Override
  @Nullable
  public ASTNode parseContents(@NotNull final ASTNode chameleon) {
    // A TreeElement is needed to reach the manager and project for the builder. A node of another
    // kind, or a missing rule, falls through to the superclass.
    if (myElementType != null && chameleon instanceof TreeElement) {
      final PsiBuilder builder = PsiBuilderFactory.getInstance()
        .createBuilder(((TreeElement)chameleon).getManager().getProject(), chameleon);
      final SwiftParser parser = new SwiftParser();
      // The rule passed in becomes the root of the returned tree.
      return parser.parse(myElementType, builder);
    }
    return super.parseContents(chameleon);
  }
}
