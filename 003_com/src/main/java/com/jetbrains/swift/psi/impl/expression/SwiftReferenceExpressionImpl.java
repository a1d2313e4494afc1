/*
 * Implements a Swift name reference expression on top of the shared reference base. It resolves
 * through a SwiftReferenceImpl, except for template names, which get the empty reference. It also
 * covers the text range a reference occupies, rename text for property-wrapper storage and
 * projection names, a cached mutability flag and the argument labels written after the name.
 */
package com.jetbrains.swift.psi.impl.expression;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.swift.codeinsight.resolve.SwiftMutatingUtils;
import com.jetbrains.swift.codeinsight.resolve.SwiftPropertyWrapperUtil;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftReference;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftReferenceImpl;
import com.jetbrains.swift.psi.SwiftArgumentLabel;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.SwiftNameUtil;
import com.jetbrains.swift.psi.SwiftPostfixIfConditionUtils;
import com.jetbrains.swift.symbols.SwiftSymbol;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SwiftReferenceExpressionImpl extends SwiftReferenceExpressionBase {

  public SwiftReferenceExpressionImpl(ASTNode node) {
    super(node);
  }

  @Override
  public @Nullable SwiftExpression getQualifier() {
    return SwiftPostfixIfConditionUtils.getPostfixIfConfigAwareQualifier(this);
  }

  @Override
  public @NotNull SwiftReference<SwiftSymbol> createSwiftReference() {
    // Template names (checked by SwiftNameUtil.isTemplate on getName) get SwiftReference.EMPTY, so
    // they resolve to nothing instead of being looked up as real symbols.
    return isTemplate() ? SwiftReference.EMPTY : new SwiftReferenceImpl(this);
  }

  public boolean isMutable() {
    // The result is cached per element by the symbols manager. When SwiftMutatingUtils cannot
    // decide and returns null, coalesce falls back to true, so an unknown case counts as mutable.
    return getSymbolsManager()
      .cacheIsMutable(this, () -> ObjectUtils.coalesce(SwiftMutatingUtils.inferIsMutable(this), true));
  }

  @Override
  public @NotNull TextRange getRangeInElement() {
    TextRange nameElementRange = getNameElement().getTextRange();
    TextRange wholeRange = getTextRange();
    // With argument labels the range runs to the end of the whole element, so the labels fall
    // inside the reference; without them it stops at the name. Example: "foo(a:b:)" at offsets
    // 100..109 with name "foo" at 100..103 gives 0..9, while plain "foo" gives 0..3.
    int endRange = getArgumentLabelList().isEmpty() ? nameElementRange.getEndOffset() : wholeRange.getEndOffset();
    // The shift by the element's own start offset turns absolute file offsets into offsets
    // relative to this element, which getRangeInElement must return.
    return TextRange.create(nameElementRange.getStartOffset(), endRange).shiftLeft(wholeRange.getStartOffset());
  }

  @NotNull
  @Override
  protected String referenceNameForElementName(@NotNull String newElementName) {
    // A rename keeps the property-wrapper prefix the reference was written with. Renaming to
    // "value" yields "_value" for a storage reference, "$value" for a projection reference, and
    // the base class's result otherwise.
    if (SwiftPropertyWrapperUtil.isStorageReference(this)) {
      return "_" + newElementName;
    }
    if (SwiftPropertyWrapperUtil.isProjectionReference(this)) {
      return "$" + newElementName;
    }
    return super.referenceNameForElementName(newElementName);
  }

  private boolean isTemplate() {
    final String name = getName();
    return SwiftNameUtil.isTemplate(name);
  }

  public SwiftExpression setQualifier(@Nullable final SwiftExpression qualifier) {
    return super.setQualifier(qualifier);
  }

  public boolean isWeakReference() {
    return super.isWeakReference();
  }

  public @Nullable List<String> getLabelNames() {
    final List<SwiftArgumentLabel> labels = getArgumentLabelList();
    // Returns null rather than an empty list when no labels are written. Each label maps in order
    // to its name text, with wildcards passed through nullizeWildcard, or to null when the label
    // has no name element.
    if (labels.isEmpty()) return null;
    return ContainerUtil.map(labels, label -> {
      final PsiElement nameElement = label.getNameElement();
      return nameElement != null ? SwiftNameUtil.nullizeWildcard(nameElement.getText()) : null;
    });
  }
}
