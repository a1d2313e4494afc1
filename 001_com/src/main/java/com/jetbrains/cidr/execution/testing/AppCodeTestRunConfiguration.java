/*
 * Holds the test selection of a test run configuration: a class and method, or a pattern, plus a
 * mode that says which of the two is active. readExternal and writeExternal keep this state as XML
 * attributes next to the superclass's own. clone carries the state over to the copy. suggestedName
 * builds a display name from the same fields, and subclasses supply the class-and-method form.
 */
package com.jetbrains.cidr.execution.testing;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RefactoringListenerProvider;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.WriteExternalException;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.cidr.AppCodeBundle;
import com.jetbrains.cidr.execution.AppCodeRunConfiguration;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AppCodeTestRunConfiguration extends AppCodeRunConfiguration implements RefactoringListenerProvider,
                                                                                             CidrTestRunConfiguration {

	public enum Mode {
		SUITE_TEST,
		PATTERN
	}

	@Nullable protected String myTestClass;
	@Nullable protected String myTestMethod;
	@Nullable protected String myTestPattern;

	@NotNull protected Mode myTestMode = Mode.SUITE_TEST;

	public AppCodeTestRunConfiguration(Project project, ConfigurationFactory factory, String s) {
		super(project, factory, s);
	}

	@Nullable
	public String getTestClass() {
		return myTestClass;
	}

	public void setTestClass(@Nullable String clazz) {
		// The true flag makes whitespace-only input null too, so a blank class counts as unset in
		// suggestedName and writeExternal.
		myTestClass = StringUtil.nullize(clazz, true);
	}

	@Nullable
	public String getTestMethod() {
		return myTestMethod;
	}

	public void setTestMethod(@Nullable String method) {
		myTestMethod = StringUtil.nullize(method, true);
	}

	@Nullable
	public String getTestPattern() {
		return myTestPattern;
	}

	public void setTestPattern(@Nullable String pattern) {
		// The pattern is stored as given, so an empty string stays non-null and is written out in
		// PATTERN mode.
		myTestPattern = pattern;
	}

	@NotNull
	public Mode getTestMode() {
		//noinspection ConstantConditions
		return myTestMode;
	}

	public void setTestMode(@NotNull Mode mode) {
		myTestMode = mode;
	}

	@Override
	public String suggestedName() {
		// This check comes before the mode check, so a class and method that are both set name the
		// configuration even in PATTERN mode.
		if (myTestClass != null && myTestMethod != null) {
			return formatTestMethod();
		}
		if (myTestMode == Mode.PATTERN) {
			return "Pattern";
		}
		// With class "FooTests" the name is the allTestsIn message for FooTests; with no class and
		// no target name it falls back to the plain allTests message.
		final String targetName = myTestClass != null ? myTestClass : suggestNameForTarget();
		return targetName != null
				 ? AppCodeBundle.message("ocunit.defaultName.allTestsIn", targetName)
				 : AppCodeBundle.message("ocunit.defaultName.allTests");
	}

	@NotNull
	protected abstract String formatTestMethod();

	@Override
	public void readExternal(Element element) throws InvalidDataException {
		super.readExternal(element);
		setTestClass(element.getAttributeValue("TEST_CLASS"));
		setTestMethod(element.getAttributeValue("TEST_METHOD"));
		setTestPattern(element.getAttributeValue("TEST_PATTERN"));
		final String mode = element.getAttributeValue("TEST_MODE");
		// Anything other than a missing value or exactly "SUITE_TEST" maps to PATTERN, including
		// an unknown string.
		setTestMode(mode == null || mode.equals(Mode.SUITE_TEST.name()) ? Mode.SUITE_TEST : Mode.PATTERN);
	}

	@Override
	public void writeExternal(Element element) throws WriteExternalException {
		super.writeExternal(element);
		// Only the active mode's fields are written, so the other mode's values are not kept
		// across a save and reload.
		switch (myTestMode) {
			case SUITE_TEST:
				if (myTestClass != null) {
					element.setAttribute("TEST_CLASS", myTestClass);
					// A method is written only together with its class.
					if (myTestMethod != null) {
						element.setAttribute("TEST_METHOD", myTestMethod);
					}
				}
				break;
			case PATTERN:
				if (myTestPattern != null) {
					element.setAttribute("TEST_PATTERN", myTestPattern);
				}
				break;
		}
		element.setAttribute("TEST_MODE", myTestMode.name());
	}

	@Override
	public RunConfiguration clone() {
		// The test fields are set on the copy here so that it keeps the same selection and mode.
		AppCodeTestRunConfiguration configuration = (AppCodeTestRunConfiguration)super.clone();
		configuration.myTestClass = myTestClass;
		configuration.myTestMethod = myTestMethod;
		configuration.myTestPattern = myTestPattern;
		configuration.myTestMode = myTestMode;
		return configuration;
	}
}
