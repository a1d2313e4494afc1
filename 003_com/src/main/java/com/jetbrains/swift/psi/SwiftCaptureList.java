package com.jetbrains.swift.psi;

public interface SwiftCaptureList extends SwiftPsiElement {
}
