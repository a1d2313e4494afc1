// Stand-in for the IDE platform: an intention on the element at the caret, tried also on the element before it.
package com.intellij.codeInsight.intention;

public abstract class BaseElementAtCaretIntentionAction extends PsiElementBaseIntentionAction {
}
