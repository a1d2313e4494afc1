/*
 * Decides whether the caret sits where a Swift declaration may start. A position after a statement
 * on the same line is rejected first. An unqualified reference whose context is the file itself is
 * accepted. So is a token inside the braces of a member-declaration owner. Every other position is
 * rejected.
 */
package com.jetbrains.swift.editor.liveTemplates;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.completion.SwiftCompletionLocations;
import com.jetbrains.swift.psi.SwiftFile;
import com.jetbrains.swift.psi.SwiftMemberDeclarationOwner;
import com.jetbrains.swift.psi.SwiftReferenceExpression;

import org.jetbrains.annotations.NotNull;

public class SwiftDeclarationContext extends SwiftLanguageContext {

  public SwiftDeclarationContext() {
    super("context.declaration");
  }

  @Override
  protected boolean isInContext(@NotNull PsiElement element) {
    if (SwiftCompletionLocations.AFTER_STATEMENT_SAME_LINE.accepts(element)) {
      return false;
    }
    PsiElement swiftElement = element.getContext();
    if (swiftElement == null) {
      return false;
    }
    // Only a bare name at file top level qualifies; a qualified reference such as "a.b" returns
    // false.
    if (swiftElement instanceof SwiftReferenceExpression) {
      return ((SwiftReferenceExpression)swiftElement).getQualifier() == null && swiftElement.getContext() instanceof SwiftFile;
    }

    if (swiftElement instanceof SwiftMemberDeclarationOwner) {
      ASTNode openingBrace = swiftElement.getNode().findChildByType(SwiftParserTypes.L_CURLY);
      // The offset test keeps tokens before the brace out, so in "class A {" the name "A" does not
      // count, while tokens after "{" do.
      return openingBrace != null && element.getNode().getStartOffset() > openingBrace.getStartOffset();
    }

    return false;
  }
}
