/*
 * Declares five nested Objective-C test-generation actions for Kiwi; each constructor only builds
 * an OCKiwiGenerateTestHandler from a label and a .m file name and hands it, with
 * CLanguageKind.OBJ_C, to the OCBaseGenerateTestAction constructor.
 */
package com.jetbrains.cidr.generate.actions;

import com.jetbrains.cidr.generate.handlers.OCKiwiGenerateTestHandler;
import com.jetbrains.cidr.lang.CLanguageKind;
import com.jetbrains.cidr.lang.generate.actions.OCBaseGenerateTestAction;

/**
 * The outer class holds no state, and each nested class is static, so any action can be created
 * without an outer instance.
 */
public class OCKiwiGenerateActions {
  public static class OCKiwiGenerateBeforeEachAction extends OCBaseGenerateTestAction {
    public OCKiwiGenerateBeforeEachAction() {
      // Each action makes its own handler, so no handler is shared; the other four actions differ
      // only in these two strings.
      super(new OCKiwiGenerateTestHandler("Generate Before Each", "Kiwi BeforeEach.m"), CLanguageKind.OBJ_C);
    }
  }

  public static class OCKiwiGenerateAfterEachAction extends OCBaseGenerateTestAction {
    public OCKiwiGenerateAfterEachAction() {
      super(new OCKiwiGenerateTestHandler("Generate After Each", "Kiwi AfterEach.m"), CLanguageKind.OBJ_C);
    }
  }

  public static class OCKiwiGenerateContextAction extends OCBaseGenerateTestAction {
    public OCKiwiGenerateContextAction() {
      super(new OCKiwiGenerateTestHandler("Generate Context", "Kiwi Context.m"), CLanguageKind.OBJ_C);
    }
  }

  public static class OCKiwiGenerateSpecifyAction extends OCBaseGenerateTestAction {
    public OCKiwiGenerateSpecifyAction() {
      super(new OCKiwiGenerateTestHandler("Generate Specify", "Kiwi Specify.m"), CLanguageKind.OBJ_C);
    }
  }

  public static class OCKiwiGenerateItAction extends OCBaseGenerateTestAction {
    public OCKiwiGenerateItAction() {
      super(new OCKiwiGenerateTestHandler("Generate It", "Kiwi It.m"), CLanguageKind.OBJ_C);
    }
  }
}
