/*
 * Condition made of optional binding variables, kept as a non-null list, plus an optional where
 * clause.
 */
package com.jetbrains.swift.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftOptionalBindingVariables extends SwiftCondition
{
	@NotNull
	List<SwiftOptionalBindingVariable> getOptionalBindingVariableList();
	@Nullable
	SwiftWhereClause getWhereClause();
}
