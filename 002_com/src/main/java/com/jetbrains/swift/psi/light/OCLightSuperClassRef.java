/*
 * Presents a Swift class declaration as an Objective-C superclass reference that has no reference
 * element. The declaration also supplies the manager and language through the light-element
 * constructor.
 */
package com.jetbrains.swift.psi.light;

import com.jetbrains.cidr.lang.psi.OCReferenceElement;
import com.jetbrains.cidr.lang.psi.OCSuperClassRef;
import com.jetbrains.swift.psi.SwiftClassDeclaration;

import org.jetbrains.annotations.Nullable;

public class OCLightSuperClassRef extends OCLightElement implements OCSuperClassRef {

	private final SwiftClassDeclaration myClass;

	public OCLightSuperClassRef(SwiftClassDeclaration aClass) {
		super(aClass);
		myClass = aClass;
	}

	@Override
	public String toString() {
		return "Light super class ref";
	}

	@Nullable
	public OCReferenceElement getReferenceElement() {
		return null;
	}
}
