package com.jetbrains.swift.psi.impl;

import com.intellij.psi.PsiCodeFragment;
import com.intellij.psi.PsiElement;
import com.jetbrains.swift.psi.SwiftFile;

import org.jetbrains.annotations.Nullable;

/**
 * A Swift file that is also a code fragment. setContext accepts null.
 */
public interface SwiftCodeFragment extends SwiftFile, PsiCodeFragment {
  void setContext(@Nullable PsiElement context);
}
