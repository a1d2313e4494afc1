package com.jetbrains.swift.psi;

public interface SwiftCaseLabel extends SwiftSwitchLabel {
}
