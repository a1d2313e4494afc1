/*
 * An argument that sits as an item inside an argument list.
 */
package com.jetbrains.swift.psi;

public interface SwiftArgumentListItem extends SwiftArgument {}
