/*
 * Adds rainbow (per-name) coloring to Swift files for local variables, parameters and, in main
 * files only, global variables. visit looks at two kinds of nodes: the name token of a
 * declaration, and an unqualified reference. For each it finds the declaration kind and the name,
 * picks the nearest enclosing scope, and registers a colored info through the RainbowVisitor base.
 * Other kinds, and names with no kind or scope, get no color.
 */
package com.jetbrains.swift.codeinsight.highlighting;

import com.intellij.codeInsight.daemon.RainbowVisitor;
import com.intellij.codeInsight.daemon.impl.HighlightInfo;
import com.intellij.codeInsight.daemon.impl.HighlightVisitor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.cidr.lang.util.OCElementUtil;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.psi.SwiftControlFlowOwner;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.SwiftFile;
import com.jetbrains.swift.psi.SwiftNamedElement;
import com.jetbrains.swift.psi.SwiftReferenceElement;
import com.jetbrains.swift.psi.SwiftReferenceExpression;
import com.jetbrains.swift.symbols.SwiftSymbol;

import org.jetbrains.annotations.NotNull;

public class SwiftRainbowVisitor extends RainbowVisitor {
  @Override
  public boolean suitableForFile(@NotNull PsiFile file) {
    return file instanceof SwiftFile;
  }

  @Override
  public void visit(@NotNull PsiElement element) {
    SwiftDeclarationKind kind = null;
    PsiElement rainbow = null;
    String name = null;

    // Declarations are found by their name token, an identifier or an operator sign whose parent
    // is a named element; their kind comes from SwiftColorAnnotator.
    IElementType et = OCElementUtil.getElementType(element.getNode());
    if (et == SwiftParserTypes.IDENTIFIER ||
        et == SwiftParserTypes.OPERATOR_SIGN) {
      PsiElement parent = element.getParent();
      if (parent instanceof SwiftNamedElement) {
        HighlightData highlightData = SwiftColorAnnotator.getNamedElementType(element);
        kind = highlightData != null ? highlightData.getKind() : null;
        rainbow = element;
        name = ((SwiftNamedElement)parent).getName();
      }
    }
    else if (element instanceof SwiftReferenceExpression && ((SwiftReferenceExpression)element).getQualifier() == null) {
      SwiftSymbol symbol = ((SwiftReferenceElement)element).resolveToSymbol();
      if (symbol != null) kind = symbol.getDeclarationKind();
      rainbow = element;
      name = ((SwiftReferenceExpression)element).getName();
    }

    if (kind == null || name == null) return;

    // The scope is the first of the element and its ancestors that is a control-flow owner or a
    // main file. Without one nothing is colored.
    PsiElement context = PsiTreeUtil.findFirstParent(element, candidate -> candidate instanceof SwiftControlFlowOwner || (candidate instanceof PsiFile && elementIsInMainFile(candidate)));
    if (context == null) return;

    HighlightInfo attrs = null;
    // Only the kinds listed here get a color; every other declaration kind falls through with
    // attrs left null.
    switch (kind) {
      case localVariable:
      case inlinedParameter:
      case parameter:
        attrs = getInfo(context, rainbow, name, SwiftColorAnnotator.getAttributesKey(kind, null));
        break;
      
      // Global variables are colored only when the element lies in a main file.
      case globalVariable:
        if (elementIsInMainFile(element)) {
          if (elementIsInMainFile(context)) {
            attrs = getInfo(context, rainbow, name, SwiftColorAnnotator.getAttributesKey(kind, null));
          }
        }
        break;
    }
    if (attrs != null) addInfo(attrs);
  }

  /**
   * A PSI element with no containing file counts as not in a main file.
   */
  private static boolean elementIsInMainFile(PsiElement element) {
    PsiFile psiFile = element.getContainingFile();
    if (psiFile == null) return false;
    return SwiftFile.isMain(psiFile);
  }

  @NotNull
  @Override
  public HighlightVisitor clone() {
    // Returns a fresh visitor rather than copying this one.
    return new SwiftRainbowVisitor();
  }
}
