/*
 * A dictionary class type that exposes its key type and value type separately.
 */
package com.jetbrains.swift.psi.types;

import org.jetbrains.annotations.NotNull;

public interface SwiftDictionaryType extends SwiftReferenceClassType {
	@NotNull
	SwiftType getValueType();

	@NotNull
	SwiftType getKeyType();
}
