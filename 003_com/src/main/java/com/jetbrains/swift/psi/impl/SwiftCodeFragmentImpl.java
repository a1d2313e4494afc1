package com.jetbrains.swift.psi.impl;

import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;
import com.intellij.psi.SingleRootFileViewProvider;
import com.intellij.psi.TokenType;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.tree.IElementType;
import com.intellij.testFramework.LightVirtualFile;
import com.jetbrains.swift.SwiftLanguage;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A piece of Swift text parsed on its own (an expression or statements typed in a debugger
 * field, a type typed in a refactoring dialog, text injected into a host). The content element
 * type decides how the text is parsed; the context element, when set, is where its names are
 * resolved.
 */
public class SwiftCodeFragmentImpl extends SwiftFileImpl implements SwiftCodeFragment {
  private final boolean myPhysical;
  @Nullable private PsiElement myContext;
  @Nullable private GlobalSearchScope myResolveScope;

  public SwiftCodeFragmentImpl(@NotNull FileViewProvider viewProvider, boolean physical, @NotNull IElementType contentType) {
    super(viewProvider);
    myPhysical = physical;
    init(TokenType.CODE_FRAGMENT, contentType);
  }

  public SwiftCodeFragmentImpl(@NotNull Project project,
                               @NotNull String name,
                               @NotNull CharSequence text,
                               boolean physical,
                               @NotNull IElementType contentType) {
    this(new SingleRootFileViewProvider(PsiManager.getInstance(project), new LightVirtualFile(name, text), text,
                                        SwiftLanguage.INSTANCE),
         physical, contentType);
    ((SingleRootFileViewProvider)getViewProvider()).forceCachedPsi(this);
  }

  @Override
  public void setContext(@Nullable PsiElement context) {
    myContext = context;
  }

  @Override
  public PsiElement getContext() {
    return myContext != null && myContext.isValid() ? myContext : super.getContext();
  }

  @Override
  public boolean isPhysical() {
    return myPhysical;
  }

  @Override
  public void forceResolveScope(GlobalSearchScope scope) {
    myResolveScope = scope;
  }

  @Override
  public GlobalSearchScope getForcedResolveScope() {
    return myResolveScope;
  }
}
