package com.jetbrains.cidr.execution.testing.xctest;

import com.intellij.util.Processor;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The tests of one test class as a tree: the root group for the class, groups and tests below it (a framework such as
 * Quick nests its examples); the tests are sorted by name when asked.
 */
public abstract class XCTestCommonTestModel<T extends XCTestCommonTestModel.NodeData> {
  private final String myClassName;
  protected final boolean mySortTests;

  protected XCTestCommonTestModel(@NotNull String className, boolean sortTests) {
    myClassName = className;
    mySortTests = sortTests;
  }

  /** What a node shows and runs: its name, the test method, a description, the test id and whether it is focused. */
  public static class NodeData {
    public final String presentableName;
    public final String methodName;
    public final String description;
    public final String id;
    public final boolean focused;

    public NodeData(String presentableName, String methodName, String description, String id, boolean focused) {
      this.presentableName = presentableName;
      this.methodName = methodName;
      this.description = description;
      this.id = id;
      this.focused = focused;
    }
  }

  public abstract static class Node<T> {
    public final T data;
    private final GroupNode<T> myParent;

    protected Node(@Nullable GroupNode<T> parent, T data) {
      myParent = parent;
      this.data = data;
    }

    @Nullable
    public GroupNode<T> getParent() {
      return myParent;
    }
  }

  public static class GroupNode<T> extends Node<T> {
    private final List<Node<T>> myChildren = new ArrayList<>();

    public GroupNode(@Nullable GroupNode<T> parent, T data) {
      super(parent, data);
    }

    @NotNull
    public List<Node<T>> getChildren() {
      return myChildren;
    }

    public void addChild(@NotNull Node<T> child) {
      myChildren.add(child);
    }
  }

  public static class TestNode<T> extends Node<T> {
    public TestNode(@Nullable GroupNode<T> parent, T data) {
      super(parent, data);
    }
  }

  @NotNull
  public String getClassName() {
    return myClassName;
  }

  public boolean isSortTests() {
    return mySortTests;
  }

  @NotNull
  public abstract GroupNode<T> getRootNode();

  /**
   * Visits the nodes below {@code from} (the root when null) depth first, each group before its children; stops when
   * the processor returns false. Returns false when stopped.
   */
  public boolean processNodes(@Nullable GroupNode<T> from, @NotNull Processor<? super Node<T>> processor) {
    for (Node<T> child : (from == null ? getRootNode() : from).getChildren()) {
      if (!processor.process(child)) return false;
      if (child instanceof GroupNode<T> group && !processNodes(group, processor)) return false;
    }
    return true;
  }
}
