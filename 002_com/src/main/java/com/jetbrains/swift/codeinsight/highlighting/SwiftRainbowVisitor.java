/*
 * Gives local variables, parameters and, in main files, global variables rainbow colors. Uses of
 * one name within one scope therefore share a color. A visited element counts if it is an
 * identifier or operator sign inside a declaration, or an unqualified reference resolved to a
 * symbol; both cases yield a declaration kind and a name. The scope is the nearest control flow
 * owner or the main file itself, and the kind decides whether a color is added.
 */
package com.jetbrains.swift.codeinsight.highlighting;

import com.intellij.codeInsight.daemon.RainbowVisitor;
import com.intellij.codeInsight.daemon.impl.HighlightInfo;
import com.intellij.codeInsight.daemon.impl.HighlightVisitor;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.util.Pair;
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
import com.jetbrains.swift.psi.SwiftReferenceExpression;
import com.jetbrains.swift.symbols.SwiftSymbol;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SwiftRainbowVisitor extends RainbowVisitor {

  public static final List<TextAttributesKey> SWIFT_RAINBOW_HIGHLIGHTING_KEYS = new ArrayList<>(
          Arrays.asList(SwiftHighlighterColors.SWIFT_LOCAL_VARIABLE, SwiftHighlighterColors.SWIFT_PARAMETER));


  @Override
  public boolean suitableForFile(@NotNull PsiFile psiFile) {
    return psiFile instanceof SwiftFile;
  }

  @Override
  public void visit(@NotNull PsiElement psiElement) {
    SwiftDeclarationKind kind = null;
    PsiElement rainbow = null;
    String name = null;

    final IElementType type = OCElementUtil.getElementType(psiElement.getNode());
    // Declaration case: the token naming a declaration. Its parent gives the name, and
    // SwiftColorAnnotator gives the kind.
    if (type == SwiftParserTypes.IDENTIFIER || type == SwiftParserTypes.OPERATOR_SIGN) {
      final PsiElement parent = psiElement.getParent();
      if (parent instanceof SwiftNamedElement) {
        final Pair<SwiftDeclarationKind, SwiftColorAnnotator.ExtendedDeclarationKind> pair = SwiftColorAnnotator.getNamedElementType(psiElement);
        kind = pair.first;
        rainbow = psiElement;
        name = ((SwiftNamedElement) parent).getName();
      }
    }
    else if (psiElement instanceof SwiftReferenceExpression && ((SwiftReferenceExpression)psiElement).getQualifier() == null) {
      final SwiftSymbol symbol = (SwiftSymbol)((SwiftReferenceExpression)psiElement).resolveToSymbol();
      if (symbol != null) {
        kind = symbol.getDeclarationKind();
      }
      rainbow = psiElement;
      name = ((SwiftReferenceExpression) psiElement).getName();
    }
    if (kind != null && name != null) {
      // The search starts at psiElement itself. It stops at the first control flow owner or at a
      // main file.
      final PsiElement context = PsiTreeUtil.findFirstParent(psiElement, e -> e instanceof SwiftControlFlowOwner ||
              (e instanceof PsiFile && elementIsInMainFile(e)));
      if (context != null) {
        HighlightInfo attrs = null;
        switch (kind) {
          case globalVariable:
            // A global is colored only when both the element and its scope lie in a main file, so
            // globals in other files get no rainbow color.
            if (elementIsInMainFile(psiElement) && elementIsInMainFile(context)) {
              attrs = getInfo(context, rainbow, name, SwiftColorAnnotator.getAttributesKey(kind, null));
            }
            break;
          case inlinedParameter:
          case parameter:
          case localVariable:
            // Kinds not listed here leave attrs null, so nothing is added.
            attrs = getInfo(context, rainbow, name, SwiftColorAnnotator.getAttributesKey(kind, null));
            break;
        }
        if (attrs != null) {
          addInfo(attrs);
        }
      }
    }
  }

  private static boolean elementIsInMainFile(PsiElement element) {
    final PsiFile owner = element.getContainingFile();
    // An element with no containing file counts as not being in a main file.
    if (owner == null) return false;

    return SwiftFile.isMain(owner);
  }

  @NotNull
  @Override
  public HighlightVisitor clone() {
    // Returns a fresh instance instead of copying this one, so no state from one pass carries into
    // another.
    return new SwiftRainbowVisitor();
  }
}
