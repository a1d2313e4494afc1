/*
 * Base for light PSI elements that are not backed by file text but also act as Objective-C
 * elements. Macro-aware queries fall back to plain text, range and offset, and no containing
 * Objective-C file is reported.
 */
package com.jetbrains.swift.psi.light;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.light.LightElement;
import com.jetbrains.cidr.lang.psi.OCElement;
import com.jetbrains.cidr.lang.psi.OCFile;

public abstract class OCLightElement extends LightElement implements OCElement {
	public OCLightElement(PsiElement context) {
		// The context must be non-null, since it supplies the manager and the language.
		super(context.getManager(), context.getLanguage());
	}

	public OCFile getContainingOCFile() {
		return null;
	}

	public String getTextWithMacros() {
		return getText();
	}

	public TextRange getRangeWithMacros() {
		return getTextRange();
	}

	public boolean isEmpty() {
		return false;
	}

	public long getComplexOffset() {
		return getTextOffset();
	}
}
