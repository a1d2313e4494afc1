/*
 * Describes a run configuration for Objective-C unit tests, naming a single test as "-[Class
 * method]". The framework name is derived from the selected target's test flags and from which
 * base classes the target contains. Validation runs the inherited checks first, then requires the
 * class to exist and be a test class and, when a method is set, at least one same-named method to
 * be a test. A refactoring listener keeps the stored class or method name in step with renames of
 * the matching declaration. An optional skipped-tests hash code is kept in a field and
 * round-tripped through the XML attribute XCODE_SKIPPED_TESTS_HASH_CODE.
 */
package com.jetbrains.cidr.execution.testing;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RuntimeConfigurationError;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.WriteExternalException;
import com.intellij.psi.PsiElement;
import com.intellij.refactoring.listeners.RefactoringElementAdapter;
import com.intellij.refactoring.listeners.RefactoringElementListener;
import com.jetbrains.cidr.AppCodeBundle;
import com.jetbrains.cidr.execution.CidrCommandLineState;
import com.jetbrains.cidr.xcode.model.PBXTarget;
import com.jetbrains.cidr.lang.psi.OCClassDeclaration;
import com.jetbrains.cidr.lang.psi.OCMethod;
import com.jetbrains.cidr.lang.symbols.OCSymbol;

import java.util.Collection;

import org.jdom.Attribute;
import org.jdom.DataConversionException;
import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AppCodeOCUnitRunConfiguration extends AppCodeTestRunConfiguration {

  public AppCodeOCUnitRunConfiguration(Project project, ConfigurationFactory factory, String name) {
    super(project, factory, name);
  }

  @Override
  @NotNull
  protected String formatTestMethod() {
    // For class "FooTests" and method "testBar" this gives "-[FooTests testBar]".
    return "-[" + myTestClass + " " + myTestMethod + "]";
  }

  @Override
  @Nullable
  public String getTestingFrameworkName() {
    // Null when no target is selected or the target is flagged as neither OCUnit nor XCTest tests.
    final PBXTarget target = getTarget();

    if (target == null) {
      return null;
    }

    final boolean isOCUnit = target.isOCUnitTests();
    final boolean isXCTest = target.isXCTestTests();

    if (!isOCUnit && !isXCTest) {
      return null;
    }

    // Kiwi is checked before Specta, so a target containing both classes reports "Kiwi"; either
    // one overrides the XCTest or OCUnit name.
    if (OCTestUtil.targetContainsClass(target, "KWSpec")) {
      return "Kiwi";
    }

    if (OCTestUtil.targetContainsClass(target, "SPTSenTestCase")) {
      return "Specta";
    }

    // A target flagged as both kinds reports "XCTest".
    return isXCTest ? "XCTest" : "OCUnit";
  }

  @Override
  public void checkConfiguration() throws RuntimeConfigurationException {
    super.checkConfiguration();

    // Pattern mode, or no class set, needs no symbol lookup.
    if (myTestMode == Mode.PATTERN || myTestClass == null) {
      return;
    }

    final OCSymbol classSymbol = OCTestUtil.findClassSymbol(getProject(), myTestClass);

    if (classSymbol == null) {
      throw new RuntimeConfigurationError(AppCodeBundle.message("ocunit.classNotFound", myTestClass));
    }

    if (!OCTestUtil.isTestClass(classSymbol)) {
      throw new RuntimeConfigurationError(AppCodeBundle.message("ocunit.classIsNotATest", myTestClass));
    }

    // With only a class configured, passing the class checks is enough.
    if (myTestMethod == null) {
      return;
    }

    // Gathers every method symbol of the class whose name equals the configured method.
    final Collection<? extends OCSymbol> methodSymbols =
      OCTestUtil.collectMethods(classSymbol, false, myTestMethod);

    if (methodSymbols.isEmpty()) {
      throw new RuntimeConfigurationError(AppCodeBundle.message("ocunit.methodNotFound", formatTestMethod()));
    }

    // Overloads or redeclarations may share the name; one test method among them is enough to
    // pass.
    boolean isTest = false;
    for (OCSymbol methodSymbol : methodSymbols) {
      if (OCTestUtil.isTestMethod(methodSymbol)) {
        isTest = true;
        break;
      }
    }

    if (!isTest) {
      throw new RuntimeConfigurationError(AppCodeBundle.message("ocunit.methodIsNotATest", formatTestMethod()));
    }
  }

  @Override
  public RefactoringElementListener getRefactoringElementListener(PsiElement element) {
    if (element instanceof OCClassDeclaration) {
      // A listener is returned only when the declaration's name equals the configured class or
      // method; any other element falls through to null.
      if (myTestClass != null && myTestClass.equals(((OCClassDeclaration)element).getName())) {
        return new RefactoringElementAdapter() {
          @Override
          protected void elementRenamedOrMoved(@NotNull PsiElement newElement) {
            // A rename that yields a non-class element leaves the stored class name unchanged.
            if (newElement instanceof OCClassDeclaration) {
              setTestClass(((OCClassDeclaration)newElement).getName());
            }
          }

          @Override
          public void undoElementMovedOrRenamed(@NotNull PsiElement newElement, @NotNull String oldQualifiedName) {
            // Undo restores the old qualified name exactly as given.
            setTestClass(oldQualifiedName);
          }

        };
      }
    }
    else if (element instanceof OCMethod) {
      if (myTestMethod != null && myTestMethod.equals(((OCMethod)element).getName())) {
        return new RefactoringElementAdapter() {
          @Override
          protected void elementRenamedOrMoved(@NotNull PsiElement newElement) {
            if (newElement instanceof OCMethod) {
              setTestMethod(((OCMethod)newElement).getName());
            }
          }

          @Override
          public void undoElementMovedOrRenamed(@NotNull PsiElement newElement, @NotNull String oldQualifiedName) {
            // Takes the text after the first '#'; for "FooTests#testBar" the '#' is at index 8, so
            // i is 9 and the method becomes "testBar". With no '#' i is 0, and with '#' as the
            // last character i equals the length; both leave the method unchanged.
            final int i = oldQualifiedName.indexOf("#") + 1;
            if (i > 0 && i < oldQualifiedName.length()) {
              setTestMethod(oldQualifiedName.substring(i));
            }
          }

        };
      }
    }

    return null;
  }

  @Override
  public CidrCommandLineState getState(@NotNull Executor executor, @NotNull ExecutionEnvironment env) throws ExecutionException {
    return new AppCodeOCUnitCommandLineState(this, env, executor);
  }

  @Nullable
  public Integer getXcodeSkippedTestsHashCode() {
    return xcodeSkippedTestsHashCode;
  }

  /**
   * Stored as is, including null; writeExternal then omits the attribute.
   */
  public void setXcodeSkippedTestsHashCode(@Nullable Integer xcodeSkippedTestsHashCode) {
    this.xcodeSkippedTestsHashCode = xcodeSkippedTestsHashCode;
  }

  @Override
  public void readExternal(Element element) throws InvalidDataException {
    super.readExternal(element);

    // A missing attribute gives null, and a value that is not an integer raises
    // DataConversionException, which also resets the field to null.
    final Attribute xcodeSkippedTestsHashCodeAttribute = element.getAttribute("XCODE_SKIPPED_TESTS_HASH_CODE");
    try {
      xcodeSkippedTestsHashCode = xcodeSkippedTestsHashCodeAttribute == null ? null : xcodeSkippedTestsHashCodeAttribute.getIntValue();
    }
    catch (DataConversionException e) {
      xcodeSkippedTestsHashCode = null;
    }
  }

  @Override
  public void writeExternal(Element element) throws WriteExternalException {
    super.writeExternal(element);

    // Null is written as the absence of the attribute, matching how readExternal reads it back.
    if (xcodeSkippedTestsHashCode != null) {
      element.setAttribute("XCODE_SKIPPED_TESTS_HASH_CODE", xcodeSkippedTestsHashCode.toString());
    }
  }

  /**
   * Null means no hash code recorded; only the accessors and the XML read and write touch it here.
   */
  @Nullable private Integer xcodeSkippedTestsHashCode;
}
