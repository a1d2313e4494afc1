/*
 * A function type made of a parameter domain and a result image, with throws, escaping and
 * autoclosure flags. substitute builds a function type with a new domain and image.
 */
package com.jetbrains.swift.psi.types;

import com.jetbrains.swift.symbols.SwiftAttributesInfo;

import org.jetbrains.annotations.NotNull;

public interface SwiftFunctionType extends SwiftType, Swift2AutoclosureType {

	@NotNull
	SwiftFunctionDomainType getDomain();

	@NotNull
	SwiftType getImage();

	boolean isThrows();

	boolean isEscaping();

	boolean isAutoclosure();

	@NotNull
	@Override
	SwiftAttributesInfo getAttributes();

	@NotNull
	SwiftFunctionType substitute(SwiftFunctionDomainType domain, SwiftType image);
}
