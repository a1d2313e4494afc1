/*
 * Marker type combining SwiftType with a held component type; it adds no members.
 */
package com.jetbrains.swift.psi.types;

public interface SwiftEllipsisType extends SwiftType, SwiftComponentHolderType {

}
