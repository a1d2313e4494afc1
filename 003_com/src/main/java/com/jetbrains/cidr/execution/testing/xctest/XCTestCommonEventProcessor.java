package com.jetbrains.cidr.execution.testing.xctest;

import com.jetbrains.cidr.execution.testing.CidrTestEventProcessor;

/**
 * The test events of a test class whose tests a model describes (the model names the tests the output reports).
 */
public class XCTestCommonEventProcessor<T extends XCTestCommonTestModel.NodeData> extends CidrTestEventProcessor {
  protected final XCTestCommonTestModel<T> myModel;

  public XCTestCommonEventProcessor(XCTestCommonTestModel<T> model, String protocol) {
    super(protocol);
    myModel = model;
  }

  public XCTestCommonTestModel<T> getModel() {
    return myModel;
  }

  /** A run of all tests reports them sorted by name; a run of selected ones in their order in the source. */
  public static boolean shouldSortTests(boolean isAllTests) {
    return isAllTests;
  }
}
