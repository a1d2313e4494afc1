/*
 * Reference element for a statement label, as in `break outer`. It builds an anonymous reference
 * named by the element's full text. That reference resolves by a local-only search with a label
 * resolver processor, under the global access context, with this element as context. The whole
 * text forms the reference range, and the canonical text is a descriptive phrase rather than the
 * bare label.
 */
package com.jetbrains.swift.psi.impl.expression;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.util.Processor;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult;
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessControlContext;
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftLabelResolverProcessor;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftReference;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftReferenceBase;
import com.jetbrains.swift.psi.impl.SwiftReferenceElementBase;
import com.jetbrains.swift.symbols.SwiftLabelSymbol;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SwiftLabelReferenceImpl extends SwiftReferenceElementBase<SwiftLabelSymbol> {
  public SwiftLabelReferenceImpl(ASTNode node) {
    super(node);
  }

  @NotNull
  @Override
  public SwiftReference<SwiftLabelSymbol> createSwiftReference() {
    // The element's whole text is the reference name, and an empty list is passed as the second
    // constructor argument.
    return new SwiftReferenceBase<SwiftLabelSymbol>(getText(), Collections.emptyList()) {
      @NotNull
      @Override
      public SwiftAccessControlContext getAccessControlContext() {
        return SwiftAccessControlContext.GLOBAL_CONTEXT;
      }

      @NotNull
      @Override
      public PsiElement getContext() {
        return SwiftLabelReferenceImpl.this;
      }

      @Override
      public boolean multiResolve(@Nullable String name,
                                  boolean incompleteCode,
                                  @NotNull Processor<? super List<? extends SwiftSymbolResult<? extends SwiftLabelSymbol>>> processor) {

        // The name may be null. Local processing starts from this label element and fills the
        // label processor. Its results, possibly empty, go to the caller's processor in one batch,
        // and that call's boolean is returned.
        SwiftLabelResolverProcessor resolverProcessor = new SwiftLabelResolverProcessor(name, getContext());
        processLocal(SwiftLabelReferenceImpl.this, resolverProcessor);
        return processor.process(resolverProcessor.getResults());
      }

      @Override
      public Project getProject() {
        return SwiftLabelReferenceImpl.this.getProject();
      }
    };
  }

  @Override
  public TextRange getRangeInElement() {
    // The range covers the entire element, so a label `outer` gives (0, 5).
    return TextRange.from(0, getTextLength());
  }

  @NotNull
  @Override
  public String getCanonicalText() {
    // For label `outer` this yields "Label reference 'outer'", not the label name alone.
    String canonicalText = "Label reference '" + getText() + "'";
    assert canonicalText != null;
    return canonicalText;
  }

  @Nullable
  @Override
  public PsiElement getNameElement() {
    // The name is the identifier child; this returns null when there is none.
    return findChildByType(SwiftParserTypes.IDENTIFIER);
  }
}
