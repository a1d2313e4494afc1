// Stand-in for the IDE platform: builds one annotation step by step; create() adds it to the holder.
package com.intellij.lang.annotation;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

public interface AnnotationBuilder {
  AnnotationBuilder range(TextRange range);

  AnnotationBuilder range(ASTNode element);

  AnnotationBuilder range(PsiElement element);

  AnnotationBuilder afterEndOfLine();

  AnnotationBuilder fileLevel();

  AnnotationBuilder withFix(IntentionAction fix);

  FixBuilder newFix(IntentionAction fix);

  FixBuilder newLocalQuickFix(LocalQuickFix fix, ProblemDescriptor problemDescriptor);

  AnnotationBuilder needsUpdateOnTyping();

  AnnotationBuilder needsUpdateOnTyping(boolean value);

  AnnotationBuilder highlightType(ProblemHighlightType highlightType);

  AnnotationBuilder problemGroup(ProblemGroup problemGroup);

  AnnotationBuilder enforcedTextAttributes(TextAttributes enforcedAttributes);

  AnnotationBuilder textAttributes(TextAttributesKey enforcedAttributes);

  AnnotationBuilder tooltip(String tooltip);

  void create();

  Annotation createAnnotation();

  interface FixBuilder {
    FixBuilder range(TextRange range);

    FixBuilder key(com.intellij.codeInsight.daemon.HighlightDisplayKey key);

    FixBuilder batch();

    FixBuilder universal();

    AnnotationBuilder registerFix();
  }
}
