/*
 * Provides the shared matching for Podfile completion: a pattern that limits completion to files
 * of the CocoaPods file type, and a way to match the element at a given depth under one argument
 * of a named Ruby call. The call pattern stores the matched RCall in the ProcessingContext. The
 * argument condition and the completion providers later read it back from there, so reading the
 * captured call only works after that call pattern has matched in the same context.
 */
package com.jetbrains.cidr.cocoapods.completion;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.openapi.util.Key;
import com.intellij.patterns.ElementPattern;
import com.intellij.patterns.PatternCondition;
import com.intellij.patterns.PsiElementPattern;
import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;
import com.jetbrains.cidr.cocoapods.CocoaPodsFileType;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

import static com.intellij.patterns.PlatformPatterns.psiElement;
import static com.intellij.patterns.PlatformPatterns.virtualFile;

public class CocoaPodsCompletionContributorBase extends CompletionContributor {
  public static final PsiElementPattern.Capture<PsiElement> POD_FILE_ELEMENT =
    psiElement().inVirtualFile(virtualFile().ofType(CocoaPodsFileType.FILE_TYPE));

  private static final Key<RCall> capturedCallKey = Key.create("Captured Podfile call");

  /**
   * Builds the match in layers: the ancestor depth levels above the completion element must be an
   * argClass element, that element must lie inside an RCall saved to the context, and the saved
   * call's command must equal name with the element at position argIndex of its arguments. For pod
   * "AFNetworking", "~> 2.0" with argIndex 1, the version literal matches because indexOf returns
   * 1; an element that is not among the arguments gets -1 and fails.
   */
  protected static PsiElementPattern.Capture<PsiElement> callArgCapture(@NotNull String name, int depth, int argIndex, @NotNull Class<? extends RPsiElement> argClass) {
    final PsiElementPattern.Capture<RCall> callPattern = callCapture();

    final PatternCondition<RPsiElement> argCondition = new PatternCondition<RPsiElement>("name & index in call") {
      @Override
      public boolean accepts(@NotNull RPsiElement arg, ProcessingContext context) {
        RCall call = capturedCall(context);

        List arguments = call.getArguments();

        return name.equals(call.getCommand()) &&
               arguments.indexOf(arg) == argIndex;
      }
    };

    // inside is added before with so that the enclosing call is saved to the context before
    // argCondition reads it.
    final PsiElementPattern.Capture<? extends RPsiElement> argPattern = psiElement(argClass)
      .inside(callPattern)
      .with(argCondition);

    return psiElement().withSuperParent(depth, argPattern);
  }

  protected static PsiElementPattern.Capture<RCall> callCapture() {
    return psiElement(RCall.class).save(capturedCallKey);
  }

  @NotNull
  protected static RCall capturedCall(@NotNull ProcessingContext context) {
    final RCall call = context.get(capturedCallKey);

    assert call != null;

    return call;
  }

  /**
   * Every registration goes through here, so providers fire only for basic completion inside
   * CocoaPods files.
   */
  protected void extendForPodFile(final ElementPattern<? extends PsiElement> pattern, final CompletionProvider<CompletionParameters> provider) {
    extend(CompletionType.BASIC, POD_FILE_ELEMENT.and(pattern), provider);
  }
}
