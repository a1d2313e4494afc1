// Stand-in for the IDE platform: an intention that suppresses an inspection at an element.
package com.intellij.codeInspection;

import com.intellij.codeInsight.intention.PsiElementBaseIntentionAction;

public abstract class SuppressIntentionAction extends PsiElementBaseIntentionAction {
}
