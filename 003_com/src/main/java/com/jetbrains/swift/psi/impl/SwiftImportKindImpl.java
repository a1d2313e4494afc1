/*
 * A PSI node for the kind keyword of a Swift import declaration, such as struct or func. It
 * converts that keyword into the kind of declaration being imported. A static map pairs each
 * keyword token with a declaration kind. A token set is built from that map's keys and is used to
 * find the keyword child.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.SwiftImportKind;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public abstract class SwiftImportKindImpl extends SwiftPsiElementImpl implements SwiftImportKind {
  // Maps the keyword of an import kind to the kind of declaration it imports
  private static final Map<IElementType, SwiftDeclarationKind> OUR_MAPPING = ContainerUtil.newHashMap(
    Pair.pair(SwiftParserTypes.TYPEALIAS, SwiftDeclarationKind.typeAlias),
    Pair.pair(SwiftParserTypes.STRUCT, SwiftDeclarationKind.structDeclaration),
    Pair.pair(SwiftParserTypes.CLASS, SwiftDeclarationKind.classDeclaration),
    Pair.pair(SwiftParserTypes.ENUM, SwiftDeclarationKind.enumDeclaration),
    Pair.pair(SwiftParserTypes.PROTOCOL, SwiftDeclarationKind.protocolDeclaration),
    Pair.pair(SwiftParserTypes.LET, SwiftDeclarationKind.globalVariable),
    Pair.pair(SwiftParserTypes.VAR, SwiftDeclarationKind.globalVariable),
    Pair.pair(SwiftParserTypes.FUNC, SwiftDeclarationKind.globalFunction)
  );
  /**
   * The set is built from the map's own keys, so any keyword added to the map is found by getKind
   * without a second edit.
   */
  private static final TokenSet KINDS = TokenSet.create(OUR_MAPPING.keySet().toArray(IElementType.EMPTY_ARRAY));

  public SwiftImportKindImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  @NotNull
  public SwiftDeclarationKind getKind() {
    // The lookup requires one of the mapped keyword tokens to be present as a child, and it fails
    // rather than returning null when none is.
    IElementType kind = findNotNullChildByType(KINDS).getNode().getElementType();
    // Because the element type was found through KINDS, which holds exactly the map's keys, this
    // never yields null. For example, both let and var resolve to globalVariable.
    return OUR_MAPPING.get(kind);
  }
}
