/*
 * A tuple type seen as a sequence of items, tagged with what produced it: a tuple expression, a
 * function type or something else.
 */
package com.jetbrains.swift.psi.types;

import com.jetbrains.swift.psi.types.sequence.SwiftSequencedType;

import org.jetbrains.annotations.NotNull;

public interface SwiftTupleType extends SwiftSequencedType<SwiftSequencedType.Item>, SwiftType {
	@NotNull
	Producer getProducer();

	enum Producer {
		TupleExpression,
		FunctionType,
		Other
	}
}
