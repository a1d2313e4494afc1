/*
 * Produces OCUnit and XCTest run configurations from an editor or test-tree context, on top of the
 * generic Objective-C producer set up with the OCUnit framework. It decides whether a file's
 * context is eligible and which test object a location stands for.
 */
package com.jetbrains.cidr.execution.testing.unit;

import com.intellij.execution.Location;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.cidr.execution.testing.CidrTestLocation;
import com.jetbrains.cidr.execution.testing.OCAbstractRunConfigurationProducer;
import com.jetbrains.cidr.execution.testing.xctest.OCUnitTestObject;
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTablesCache;
import com.jetbrains.swift.swiftpm.execution.SwiftPackageManagerTargetRunConfigurationBinder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCUnitRunConfigurationProducer extends OCAbstractRunConfigurationProducer {
  public OCUnitRunConfigurationProducer() {
    super(OCUnitTestFramework.getInstance());
  }

  /**
   * True only when the project's symbol tables are loaded, the file does not belong to a Swift
   * Package Manager target, and XCTest is available for the file.
   */
  protected boolean containingFileCanUseFramework(@NotNull PsiElement context) {
    PsiFile file = context.getContainingFile();
    return FileSymbolTablesCache.areSymbolsLoaded(context.getProject()) &&
            SwiftPackageManagerTargetRunConfigurationBinder.INSTANCE.getTargetFromFile(file) == null &&
           XCTestFramework.isAvailable(file);
  }

  @Override
  protected @Nullable OCUnitTestObject findTestObject(@NotNull Location location) {
    // Locations from the test tree carry their test object directly when their protocol prefix is
    // "ocunit".
    if (location instanceof CidrTestLocation && "ocunit".equals(((CidrTestLocation<?>)location).getProtocolPrefix())) {
      CidrTestLocation<OCUnitTestObject> cidrTestLocation = (CidrTestLocation<OCUnitTestObject>)location;
      OCUnitTestObject testObject = cidrTestLocation.getTestScopeElement();
      // Suites and other non-test objects are always taken; a single test is taken only when its
      // framework can run tests individually.
      if (testObject.getType().isRunningIndividualTestsSupported() || !testObject.isTest()) {
        // Using this test object makes sense only if underlying framework allows to run individual tests
        return testObject;
      }
    }
    // Otherwise, including a single test whose framework cannot run it alone, the test object is
    // looked up from the PSI element at the location.
    return XCTestFramework.findTestObject(location.getPsiElement());
  }
}
