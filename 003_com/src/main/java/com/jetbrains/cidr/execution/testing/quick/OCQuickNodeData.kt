/*
 * Adds an optional Swift call expression to the common XCTest node data for a Quick test node.
 */
package com.jetbrains.cidr.execution.testing.quick

import com.jetbrains.cidr.execution.testing.xctest.XCTestCommonTestModel
import com.jetbrains.swift.psi.SwiftCallExpression

/**
 * All other fields go unchanged to the base NodeData.
 */
class OCQuickNodeData(presentableName: String,
                      methodName: String,
                      description: String,
                      id: String,
                      val psiElement: SwiftCallExpression?,
                      isFocused: Boolean) :
  XCTestCommonTestModel.NodeData(presentableName, methodName, description, id, isFocused)
