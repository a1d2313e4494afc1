package com.jetbrains.swift.psi.types;

/**
 * Marks types that may stand for a Swift 2 autoclosure. Function types implement it.
 */
public interface Swift2AutoclosureType {

	/**
	 * Was created from 'autoclosure' type from Swift 2.* depending on expression in place where argument type is known
	 */
	boolean isSwift2Autoclosure();

	/**
	 * Used for call argument mapping to indicate SwiftAutoclosureType as candidate in case of ambiguous conversion to SwiftAutoclosureType or SwiftFunctionType
	 */
	void forceSwift2Autoclosure();
}
