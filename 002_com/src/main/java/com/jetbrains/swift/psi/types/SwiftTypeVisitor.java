/*
 * A visitor over Swift types whose default methods delegate from a specific kind up to a more
 * general one, ending at visitType, which returns null. Subclasses override only the cases they
 * care about.
 */
package com.jetbrains.swift.psi.types;

public abstract class SwiftTypeVisitor<T> {
	public T visitType(SwiftType type) {
		return null;
	}

	public T visitUnknown(SwiftType type) {
		return visitType(type);
	}

	public T visitClassType(SwiftClassType type) {
		return visitType(type);
	}

	public T visitArrayType(SwiftArrayType type) {
		return visitClassType(type);
	}

	/**
	 * An ellipsis type falls back through array, then class, then the generic case.
	 */
	public T visitEllipsisType(SwiftEllipsisType type) {
		return visitArrayType(type);
	}

	public T visitDictionaryType(SwiftDictionaryType type) {
		return visitClassType(type);
	}

	public T visitFunctionType(SwiftFunctionType type) {
		return visitType(type);
	}

	/**
	 * An implicitly unwrapped type falls back to optional, then to class type.
	 */
	public T visitImplicitlyUnwrappedType(SwiftImplicitlyUnwrappedType type) {
		return visitOptionalType(type);
	}

	public T visitOptionalType(SwiftOptionalType type) {
		return visitClassType(type);
	}

	public T visitTupleType(SwiftTupleType type) {
		return visitType(type);
	}

	public T visitProtocolCompositionType(SwiftProtocolCompositionType type) {
		return visitType(type);
	}

	public T visitInoutType(SwiftInoutType type) {
		return visitType(type);
	}

	public T visitNil(SwiftType type) {
		return visitType(type);
	}

	public T visitSoftType(SwiftSoftType type) {
		return visitType(type);
	}

	public T visitSelfType(SwiftSelfType type) {
		return visitClassType(type);
	}

	/**
	 * Void is handled as a tuple type unless overridden.
	 */
	public T visitVoidType(SwiftVoidType type) {
		return visitTupleType(type);
	}

	public T visitMetaType(SwiftMetaType type) {
		return visitType(type);
	}
}
