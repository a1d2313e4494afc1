/*
 * Base live-template context for Swift, named after the language display name or a bundle key
 * given by a subclass. It supplies Swift highlighting for template editing. The public
 * isInContext(file, offset) filters the token at the offset: it rejects a missing token,
 * whitespace, comments, tokens right after '#', and non-Swift files. Only then does it call the
 * protected isInContext(element), which subclasses override to narrow the position.
 */
package com.jetbrains.swift.editor.liveTemplates;

import com.intellij.codeInsight.template.TemplateContextType;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.jetbrains.swift.SwiftBundle;
import com.jetbrains.swift.SwiftLanguage;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.lang.parser.SwiftFileType;
import com.jetbrains.swift.languageKind.SwiftLanguageKind;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.PropertyKey;

public class SwiftLanguageContext extends TemplateContextType {

  public SwiftLanguageContext() {
    super(SwiftLanguageKind.INSTANCE.getDisplayName());
  }

  public SwiftLanguageContext(@PropertyKey(resourceBundle = "messages.SwiftBundle") String presentableKey) {
    super(SwiftBundle.message(presentableKey));
  }

  @Nullable
  @Override
  public SyntaxHighlighter createHighlighter() {
    return SyntaxHighlighterFactory.getSyntaxHighlighter(SwiftLanguage.INSTANCE, null, null);
  }

  @Override
  public boolean isInContext(@NotNull PsiFile file, int offset) {
    PsiElement element = file.findElementAt(offset);
    // Whitespace and comments are rejected outright, so templates never expand inside a comment or
    // between tokens.
    if (element == null || element instanceof PsiWhiteSpace || element instanceof PsiComment) {
      return false;
    }
    // A token directly preceded by '#', such as the word after '#' in a directive, is not a
    // template position.
    if (PsiUtilCore.getElementType(PsiTreeUtil.prevVisibleLeaf(element)) ==  SwiftParserTypes.HASH) {
      return false;
    }

    // The file-type check comes first, so the subclass hook runs only for Swift files.
    return file.getFileType() == SwiftFileType.INSTANCE && isInContext(element);
  }

  @SuppressWarnings("WeakerAccess")
  protected boolean isInContext(@NotNull PsiElement element) {
    // Default hook: any position that passed the file-level filters is accepted.
    return true;
  }
}
