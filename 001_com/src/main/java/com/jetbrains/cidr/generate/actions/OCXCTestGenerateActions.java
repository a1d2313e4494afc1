/*
 * Groups three XCTest generation actions for Objective-C; each passes a new
 * OCXCTestGenerateTestHandler, built from a label and a .m file name, to OCBaseGenerateTestAction
 * with CLanguageKind.OBJ_C.
 */
package com.jetbrains.cidr.generate.actions;

import com.jetbrains.cidr.generate.handlers.OCXCTestGenerateTestHandler;
import com.jetbrains.cidr.lang.CLanguageKind;
import com.jetbrains.cidr.lang.generate.actions.OCBaseGenerateTestAction;

public class OCXCTestGenerateActions {
  public static class OCXCTestGenerateTestAction extends OCBaseGenerateTestAction {
    public OCXCTestGenerateTestAction() {
      // Each action builds its own handler in its constructor, so no handler instance is shared
      // among the three actions.
      super(new OCXCTestGenerateTestHandler("Generate Test", "XCTest Test Method.m"), CLanguageKind.OBJ_C);
    }
  }

  public static class OCXCTestGenerateSetUpAction extends OCBaseGenerateTestAction {
    public OCXCTestGenerateSetUpAction() {
      super(new OCXCTestGenerateTestHandler("Generate SetUp", "XCTest SetUp Method.m"), CLanguageKind.OBJ_C);
    }
  }

  public static class OCXCTestGenerateTearDownAction extends OCBaseGenerateTestAction {
    public OCXCTestGenerateTearDownAction() {
      super(new OCXCTestGenerateTestHandler("Generate TearDown", "XCTest TearDown Method.m"), CLanguageKind.OBJ_C);
    }
  }
}
