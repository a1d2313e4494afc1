/*
 * Swift element for a comment tag that declares no members of its own.
 */
package com.jetbrains.swift.psi;

public interface SwiftCommentTag extends SwiftPsiElement {
}
