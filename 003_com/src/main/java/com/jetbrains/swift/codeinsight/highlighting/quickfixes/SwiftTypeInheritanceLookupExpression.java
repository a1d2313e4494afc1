/*
 * Template expression that supplies the supertype choices for a type being created from usage. It
 * reads the TYPE_KIND_NAME template variable. When that holds a keyword other than "class", only
 * protocol parents are offered, falling back to all parents if none are protocols. A popup appears
 * only when there is more than one choice, while calculateResult always defaults to the first.
 * Each item's insert handler replaces the lookup text with type text adjusted to where it is
 * inserted.
 */
package com.jetbrains.swift.codeinsight.highlighting.quickfixes;

import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementDecorator;
import com.intellij.codeInsight.template.Expression;
import com.intellij.codeInsight.template.ExpressionContext;
import com.intellij.codeInsight.template.Result;
import com.intellij.codeInsight.template.TextResult;
import com.intellij.codeInsight.template.impl.TemplateManagerImpl;
import com.intellij.codeInsight.template.impl.TemplateState;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorModificationUtil;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult;
import com.jetbrains.swift.completion.SwiftCompletionUtil;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.SwiftNameUtil;
import com.jetbrains.swift.psi.types.SwiftClassType;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftTypeInheritanceLookupExpression extends Expression {
  /**
   * Candidate parent types; an empty list disables both the popup and the default result.
   */
  @NotNull private final List<SwiftClassType> myParentClasses;

  public SwiftTypeInheritanceLookupExpression(@NotNull List<SwiftClassType> parentClasses) {
    myParentClasses = parentClasses;
  }

  @Override
  public LookupElement @Nullable [] calculateLookupItems(ExpressionContext context) {
    if (myParentClasses.isEmpty()) return null;

    LookupElement[] result = calculateSuperTypeLookupItems(getSelectedTypeKind(context.getEditor()), context);
    // With a single item no popup is shown; calculateResult still inserts that item.
    return result.length > 1 ? result : null;
  }

  private LookupElement @NotNull [] calculateSuperTypeLookupItems(@Nullable String selectedTypeKind, @NotNull ExpressionContext context) {
    // A null kind, when there is no editor or template state, skips filtering and yields all
    // parents.
    boolean isKeyword = selectedTypeKind != null && SwiftNameUtil.isKeyword(selectedTypeKind);

    // Example: kind "struct" with parents [SomeClass, Equatable] keeps only Equatable; with no
    // protocols at all, control falls through to the full list.
    if (isKeyword && !("class".equals(selectedTypeKind))) {
      List<SwiftClassType> protocols =
        ContainerUtil.filter(myParentClasses, type -> {
          // Types that fail to resolve are dropped from the protocol list.
          SwiftTypeSymbol symbol = type.resolveToSymbol();
          return symbol != null && symbol.getDeclarationKind() == SwiftDeclarationKind.protocolDeclaration;
        });

      LookupElement[] result =  new LookupElement[protocols.size()];
      for (int i = 0; i < protocols.size(); i++) {
        result[i] = createLookupElement(protocols.get(i), context);
      }

      if (result.length > 0) return result;
    }

    return getAllLookupItems(context);
  }

  @Nullable
  private static String getSelectedTypeKind(@Nullable Editor editor) {
    if (editor == null) {
      return null;
    }

    TemplateState state = TemplateManagerImpl.getTemplateState(editor);
    if (state == null) {
      return null;
    }

    // The cast assumes the template stores this variable as a TextResult.
    TextResult keyword = (TextResult)state.getVariableValue("TYPE_KIND_NAME");
    return keyword != null ? keyword.getText() : null;
  }

  private LookupElement @NotNull [] getAllLookupItems(@NotNull ExpressionContext context) {
    LookupElement[] result = new LookupElement[myParentClasses.size()];
    for (int i = 0; i < myParentClasses.size(); i++) {
      result[i] = createLookupElement(myParentClasses.get(i), context);
    }
    return result;
  }

  @NotNull
  private static LookupElement createLookupElement(@NotNull SwiftClassType parentType, @NotNull ExpressionContext context) {
    // Relies on every parent type resolving to a symbol; the assert fails otherwise.
    SwiftSymbolResult<? extends SwiftTypeSymbol> symbolResult = parentType.advancedResolve().asSymbolResult();
    assert symbolResult != null;
    return LookupElementDecorator.withInsertHandler(
      SwiftCompletionUtil.createSwiftLookupElement(symbolResult, null, false, context.getProject()),
      new InsertHandler<LookupElement>() {
        @Override
        public void handleInsert(@NotNull InsertionContext context, @NotNull LookupElement item) {
          Editor editor = context.getEditor();
          Project project = editor.getProject();
          if (project == null) return;
          // The type text is computed against the element at the insertion start, so it is written
          // in the form that location needs.
          String typeText = parentType.getReferenceAdjustedText(context.getFile().findElementAt(context.getStartOffset()));
          // The inserted lookup string is removed before the adjusted text goes in at the caret.
          editor.getDocument().deleteString(context.getStartOffset(), context.getTailOffset());
          EditorModificationUtil.insertStringAtCaret(editor, typeText);
          // The commit lets the template and later PSI work see the new text.
          PsiDocumentManager.getInstance(project).commitDocument(editor.getDocument());
        }
      }
    );
  }

  @Override
  public Result calculateResult(ExpressionContext context) {
    LookupElement[] result = calculateSuperTypeLookupItems(getSelectedTypeKind(context.getEditor()), context);
    // The first item, a protocol when filtering applied, becomes the default; the result is null
    // when there are no items.
    return result.length > 0 ? new TextResult(result[0].getLookupString()): null;
  }
}
