/*
 * Node that holds closure captures, returned as a non-null list.
 */
package com.jetbrains.swift.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface SwiftCaptureList extends SwiftPsiElement {

  @NotNull
  List<SwiftCapture> getCaptureList();
}
