/*
 * Protocol composition type element narrowed to a non-null list of reference type elements.
 */
package com.jetbrains.swift.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface SwiftProtocolCompositionTypeElement3 extends SwiftProtocolCompositionTypeElement
{
	@Override
	@NotNull
	List<SwiftReferenceTypeElement> getReferenceTypeElementList();
}
