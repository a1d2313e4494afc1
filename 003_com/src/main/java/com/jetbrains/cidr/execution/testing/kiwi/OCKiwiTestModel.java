package com.jetbrains.cidr.execution.testing.kiwi;

import com.intellij.util.containers.SortedList;
import com.jetbrains.cidr.execution.testing.xctest.XCTestCommonTestModel;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The examples of a Kiwi spec as a test tree (as the test caches keep it). */
public class OCKiwiTestModel extends XCTestCommonTestModel<OCKiwiTestNodeData> {
  private final KiwiGroupNode myRootNode;

  public OCKiwiTestModel(@NotNull String className, boolean sortTests, @NotNull KiwiGroupNode rootNode) {
    super(className, sortTests);
    myRootNode = rootNode;
  }

  @NotNull
  @Override
  public KiwiGroupNode getRootNode() {
    return myRootNode;
  }

  /** A group of examples; its children sorted by name when the tests are sorted, else in the spec's order. */
  public static class KiwiGroupNode extends GroupNode<OCKiwiTestNodeData> {
    private final List<Node<OCKiwiTestNodeData>> myChildren;

    public KiwiGroupNode(@Nullable KiwiGroupNode parent, @NotNull OCKiwiTestNodeData data, boolean sorted) {
      super(parent, data);
      myChildren = sorted ? new SortedList<>(Comparator.comparing((Node<OCKiwiTestNodeData> node) -> node.data.presentableName))
                          : new ArrayList<>();
    }

    @NotNull
    @Override
    public List<Node<OCKiwiTestNodeData>> getChildren() {
      return myChildren;
    }

    @Override
    public void addChild(@NotNull Node<OCKiwiTestNodeData> child) {
      myChildren.add(child);
    }
  }

  public static class KiwiTestNode extends TestNode<OCKiwiTestNodeData> {
    public KiwiTestNode(@Nullable KiwiGroupNode parent, @NotNull OCKiwiTestNodeData data) {
      super(parent, data);
    }
  }
}
