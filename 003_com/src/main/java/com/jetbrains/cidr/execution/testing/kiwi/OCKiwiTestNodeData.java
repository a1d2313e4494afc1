package com.jetbrains.cidr.execution.testing.kiwi;

import com.jetbrains.cidr.execution.testing.xctest.XCTestCommonTestModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A node of a Kiwi spec's test tree: the common node data and the base method name of its example. */
public class OCKiwiTestNodeData extends XCTestCommonTestModel.NodeData {
  public final String baseMethodName;

  public OCKiwiTestNodeData(@NotNull String presentableName, @NotNull String methodName, @Nullable String description,
                            @Nullable String baseMethodName, @NotNull String id) {
    super(presentableName, methodName, description, id, false);
    this.baseMethodName = baseMethodName;
  }
}
