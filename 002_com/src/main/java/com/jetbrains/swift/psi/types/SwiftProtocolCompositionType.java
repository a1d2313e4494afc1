/*
 * A type composed of several protocol class types, with a Swift 3 flag.
 */
package com.jetbrains.swift.psi.types;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface SwiftProtocolCompositionType extends SwiftType {
	@NotNull
	List<SwiftClassType> getProtocols();

	boolean isSwift3();
}
