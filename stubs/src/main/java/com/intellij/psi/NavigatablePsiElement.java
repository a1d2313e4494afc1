// Stand-in for the IDE platform: a PSI element with a name and a presentation that can be navigated to.
package com.intellij.psi;

import com.intellij.navigation.NavigationItem;

public interface NavigatablePsiElement extends PsiElement, NavigationItem {
}
