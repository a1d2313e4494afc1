/*
 * Decides where runs of declarations break, so their names, types and equals signs can share
 * alignments. newGroup is fed elements one by one and reports whether the current one starts a new
 * group. It compares each element with the last element type and declaration-specifier count it
 * remembered. The three alignments are created lazily on first request and kept for the object's
 * lifetime.
 */
package com.jetbrains.swift.formatting;

import com.intellij.formatting.Alignment;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.lexer.SwiftTokenTypes;
import com.jetbrains.swift.psi.SwiftClosureExpression;

import org.jetbrains.annotations.NotNull;

public class VariableAlignment {
  private Alignment myNameAlignment;
  private Alignment myTypeAlignment;
  private Alignment myEqualAlignment;
  private IElementType myElementType;
  private int myAttributes;

  public VariableAlignment(@NotNull ASTNode node, @NotNull IElementType elementType) {
    // Seeds the remembered state from the first element; the result is ignored.
    newGroup(node, elementType);
  }

  public boolean newGroup(@NotNull ASTNode node, @NotNull IElementType elementType) {
    // Comments, #if directives, attributes, case keywords, commas and braces never break a group
    // and leave the remembered state untouched, so a comment between two variables keeps them in
    // one group.
    if (SwiftTokenTypes.COMMENTS.contains(elementType) || elementType == SwiftParserTypes.IF_DIRECTIVE || elementType == SwiftParserTypes.ATTRIBUTES ||
        elementType == SwiftParserTypes.CASE || elementType == SwiftParserTypes.COMMA || elementType == SwiftParserTypes.L_CURLY ||
        elementType == SwiftParserTypes.R_CURLY) {
      return false;
    }

    if (elementType == SwiftParserTypes.VARIABLE_DECLARATION) {
      ASTNode block = node.findChildByType(SwiftTokenTypes.CODE_BLOCKS);
      if (block == null) {
        block = node.findChildByType(SwiftParserTypes.MODIFIER_BLOCK);
      }
      // && binds tighter than ||, so a contained closure forces a break even inside a protocol
      // declaration, while a code or modifier block does so only outside one.
      if (block != null && !SwiftTreeUtils.isParents(node, true, SwiftParserTypes.PROTOCOL_DECLARATION) ||
          PsiTreeUtil.findChildOfType(node.getPsi(), SwiftClosureExpression.class) != null) {
        return newGroup();
      }
    }
    final int attributes = getAttributes(node, elementType);
    // The first element that counts only records its state and never breaks.
    if (myElementType == null) {
      myElementType = elementType;
      myAttributes = attributes;
      return false;
    }

    // A change of element type or specifier count breaks the group; for example, specifier counts
    // of 0 then 1 start a new group.
    boolean result = myElementType != elementType || myAttributes != attributes;
    if (!result && (elementType == SwiftParserTypes.VARIABLE_DECLARATION || elementType == SwiftParserTypes.ENUM_CASE_CLAUSE)) {
      // a blank line between declarations of the same kind starts a new group
      ASTNode treePrev = node.getTreePrev();
      if (treePrev != null && SwiftTokenTypes.WHITESPACES.contains(treePrev.getElementType())) {
        // More than one newline means at least one empty line; for example, "\n\n    " has 2.
        if (StringUtil.countNewLines(treePrev.getText()) > 1) {
          result = true;
        }
      }
    }


    myElementType = elementType;
    myAttributes = attributes;
    return result;
  }

  // Resets the state so that the next element always begins a new group.
  private boolean newGroup() {
    myElementType = TokenType.WHITE_SPACE;
    myAttributes = -1;
    return true;
  }

  /**
   * Variables and enum case clauses count the DECLARATION_SPECIFIER children of their ATTRIBUTES
   * node, with 0 when there is none. Every other type gets -1, so for them only the element type
   * decides.
   */
  private static int getAttributes(@NotNull ASTNode node, @NotNull IElementType elementType) {
    if (elementType == SwiftParserTypes.VARIABLE_DECLARATION || elementType == SwiftParserTypes.ENUM_CASE_CLAUSE) {
      final ASTNode attributes = node.findChildByType(SwiftParserTypes.ATTRIBUTES);
      return attributes != null ? attributes.getChildren(TokenSet.create(SwiftParserTypes.DECLARATION_SPECIFIER)).length : 0;
    }
    return -1;
  }

  @NotNull
  public Alignment name() {
    if (myNameAlignment == null) {
      // createAlignment(true) allows backward shift, so an earlier line can move right to match a
      // later, longer one.
      myNameAlignment = Alignment.createAlignment(true);
    }
    return myNameAlignment;
  }

  @NotNull
  public Alignment type() {
    if (myTypeAlignment == null) {
      myTypeAlignment = Alignment.createAlignment(true);
    }
    return myTypeAlignment;
  }

  @NotNull
  public Alignment equal() {
    if (myEqualAlignment == null) {
      myEqualAlignment = Alignment.createAlignment(true);
    }
    return myEqualAlignment;
  }
}
