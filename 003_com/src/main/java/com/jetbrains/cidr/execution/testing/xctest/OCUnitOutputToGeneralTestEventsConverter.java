/*
 * Turns OCUnit/XCTest console output into test-tree events, one line at a time.
 * processServiceMessages matches each line against suite and case start/finish lines, "Executed N
 * tests" summaries, subclass patterns and assertion lines, in that order. Open suites sit on a
 * stack of (name, event processor) pairs, and the top pair's processor is the current
 * myEventProcessor. Meta suites only move a nesting counter. While that counter is nonzero, a
 * finished real suite is only remembered in myPotentiallyFinishedSuite; it is closed once a case
 * from a different suite starts. Subclasses supply findTestObject, which decides the event
 * processor a suite gets.
 */
package com.jetbrains.cidr.execution.testing.xctest;

import com.intellij.execution.process.ProcessOutputType;
import com.intellij.execution.testframework.TestConsoleProperties;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.project.IndexNotReadyException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.execution.testing.CidrOutputToGeneralTestEventsConverter;
import com.jetbrains.cidr.execution.testing.CidrTestEventProcessor;
import com.jetbrains.cidr.execution.testing.CidrTestFrameworkBase;
import com.jetbrains.cidr.execution.testing.CidrTestLog;
import com.jetbrains.cidr.execution.testing.OCTestExecution;
import com.jetbrains.cidr.execution.testing.quick.OCQuickEventProcessor;

import java.text.ParseException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jetbrains.buildServer.messages.serviceMessages.ServiceMessageVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class OCUnitOutputToGeneralTestEventsConverter extends CidrOutputToGeneralTestEventsConverter {
  /**
   * Groups are 1 Suite/Case, 2 the quoted name, 3 the state, and 4 the optional first token in
   * parentheses; for "Test Case '-[A b]' passed (0.012 seconds).\n" group 4 is "0.012".
   */
  protected static final Pattern COMMAND_PATTERN = Pattern.compile(
     "\\s*Test (Suite|Case) '(.*?)' (started|passed|finished|failed|skipped).*?(?:\\((\\S*+) \\S*\\))?+\n");
  protected static final Pattern EXECUTED_PATTERN =
    Pattern.compile("(\\W*)?Executed \\d+ (test|tests), with .+\n");
  /**
   * With matches(), "-[MySuite testFoo]" gives group 2 "MySuite" and group 3 "testFoo";
   * "MySuite.testFoo" gives the same, as the greedy group 2 stops at the last space or dot.
   */
  protected static final Pattern NAME_PATTERN =
    Pattern.compile("(-\\[)?(.*)[ .](.*?)]?");

  /**
   * Names treated as meta suites, together with names ending in "(Tests)" or ".xctest".
   */
  protected static final Set<String> META_SUITE_NAMES =
    ContainerUtil.newHashSet("All tests", "Multiple Selected Tests", "Selected tests", "Quick.framework");
  /**
   * True right after an "Executed ..." summary line, so that one following bare newline is
   * swallowed.
   */
  protected boolean myLastLineWasExecutedLine;
  /**
   * Number of meta suites started but not yet finished.
   */
  protected int metaSuiteNestingLevel;

  protected final Deque<Pair<String, CidrTestEventProcessor>> myNestedSuites;
  protected final OCUnitConsoleProperties myProperties;


  public OCUnitOutputToGeneralTestEventsConverter(@NotNull OCUnitConsoleProperties properties,
                                                  @NotNull String testFrameworkName,
                                                  @NotNull TestConsoleProperties consoleProperties) {
    super(testFrameworkName, consoleProperties);
    myProperties = properties;
    myNestedSuites = new ArrayDeque<>();
  }

  @Override
  protected void processConsistentText(@NotNull String text, @NotNull Key outputType) {
    // The barrier marker is removed from the text before any base-class processing sees it.
    super.processConsistentText(text.replace("XCTestOutputBarrier", ""), outputType);
  }

  /**
   * Flushes the assertion text buffered for a test when it ends. For a failed test whose buffer
   * matches ASSERTION_PATTERN, group 3 (trimmed) becomes the error message and the whole buffer
   * becomes the details. Otherwise the buffer is sent as the test's error output. Clearing it
   * afterwards keeps it out of the next test.
   */
  protected void processCollectedAssertionOutput(Key outputType, ServiceMessageVisitor visitor, @NotNull String testName, boolean failed)
    throws ParseException {
    if (myAssertionOutput.length() > 0) {
      final String assertionText = myAssertionOutput.toString();
      final Matcher assertionMatcher;
      if(failed && (assertionMatcher = OCUnitConsoleProperties.ASSERTION_PATTERN.matcher(assertionText)).find()) {
        final String message = assertionMatcher.group(3);
        fireOnErrorMsg(message.trim(), assertionText, false);
      }
      else {
        CidrTestLog.LOG.assertTrue(myEventProcessor != null, "Event processor was not initialized");
        doProcessMessages(outputType, visitor, myEventProcessor.testErrOut(testName, assertionText));
      }
      myAssertionOutput.setLength(0);
    }
  }

  @Nullable
  protected OCUnitTestObject getTestObject(String name, Project project) {

    // Resolution goes through findTestObject inside a read action, wrapped by the caching and
    // symbol helpers; the result may be null.
    return OCTestExecution.executeWithCachedValuesFast(() -> (OCUnitTestObject)CidrTestFrameworkBase.getFromSymbols(null, project, () -> ReadAction.compute(
      () -> findTestObject(name, project)
    )));
  }

  @NotNull
  protected CidrTestEventProcessor createEventProcessor(@NotNull OCTestFrameworkType testFrameworkType,
                                                        @Nullable OCUnitTestObject testObject) {
    // Only Quick suites get the Quick processor, which needs the test object; every other type
    // gets a generic "ocunit" processor.
    if (testFrameworkType == OCTestFrameworkTypes.QUICK) {
      CidrTestLog.LOG.assertTrue(testObject != null, "Quick test object must be non-null");
      return OCQuickEventProcessor.create(testObject, myProperties.isAllTests());
    }
    return new CidrTestEventProcessor("ocunit");
  }


  protected void suiteStarted(Key outputType, ServiceMessageVisitor visitor, String name, String location) throws ParseException {

    Project project = myProperties.getProject();
    OCUnitTestObject testObject = getTestObject(name, project);
    // A suite with no test object is treated as plain XCTest.
    OCTestFrameworkType testFrameworkType = testObject != null ? testObject.getType() : OCTestFrameworkTypes.XCTEST;

    myEventProcessor = createEventProcessor(testFrameworkType, testObject);
    // Pushing the pair lets suiteFinished restore the outer suite's processor later.
    myNestedSuites.push(Pair.create(name, myEventProcessor));
    doProcessMessages(outputType, visitor, myEventProcessor.suiteStarted(name, location));
  }

  protected boolean shouldSkip(@NotNull final String text) {
    return text.equals("\n") && myLastLineWasExecutedLine;
  }

  protected boolean processServiceMessages(final String text, final Key outputType, final ServiceMessageVisitor visitor)
    throws ParseException {
    logOutput(text, outputType);

    attachTestFramework(outputType, visitor);

    // When a separate stderr stream exists, lines from other streams are only checked for
    // termination and are printed as they are; all test parsing happens on stderr lines.
    if (!ProcessOutputType.isStderr(outputType) && myProperties.isStdErrExists()) {
      checkForTermination(text, outputType, visitor);
      return false;
    }

    if (shouldSkip(text)) {
      return true;
    }

    // Reset on every processed line; only an EXECUTED_PATTERN match sets it again.
    myLastLineWasExecutedLine = false;
    Matcher m;

    if ((m = COMMAND_PATTERN.matcher(text)).find()) {
      final String type = m.group(1);
      final String name = m.group(2);
      final String state = m.group(3);
      // Seconds become whole milliseconds, truncated: "0.0125" gives "12".
      final String duration = StringUtil.isNotEmpty(m.group(4))
                              ? Integer.toString((int)(Double.parseDouble(m.group(4)) * 1000))
                              : "";
      if ("Suite".equals(type)) {

        boolean metaSuite = META_SUITE_NAMES.contains(name) || name.endsWith("(Tests)") || name.endsWith(".xctest");
        if ("started".equals(state)) {
          if (metaSuite) {
            metaSuiteNestingLevel++;
          }
          else {
            reopenSuiteIfAppropriate(outputType, visitor, name, OCTestCommonUtil.getLocation(name, null));
          }
        }
        else if ("finished".equals(state) ||
                 "passed".equals(state) ||
                 "failed".equals(state)) {
          if (metaSuite) {
            reopenSuiteIfAppropriate(outputType, visitor, null, OCTestCommonUtil.getLocation(name, null));
            metaSuiteNestingLevel--;
          }
          else if (metaSuiteNestingLevel == 0) {
            suiteFinished(outputType, visitor, name);
          }
          else {
            myPotentiallyFinishedSuite = name;
          }
        }
        else {
          // An unknown suite state is logged, and the line is left to print.
          CidrTestLog.LOG.warn("Unexpected message: " + text);
          return false;
        }
      }
      else if ("Case".equals(type)) {
        final Matcher nameMatcher = NAME_PATTERN.matcher(name);
        if (nameMatcher.matches()) {
          final String suiteName = nameMatcher.group(2);
          final String testName = nameMatcher.group(3);

          if ("started".equals(state)) {
            // A case from a different suite first closes the deferred suite. A suite is then
            // opened only if none is current, for example when a case line arrives without a suite
            // start. A case from the deferred suite just cancels the deferral.
            if (!suiteName.equals(myPotentiallyFinishedSuite)) {
              if (myPotentiallyFinishedSuite != null) {
                suiteFinished(outputType, visitor, myPotentiallyFinishedSuite);
              }

              if (myEventProcessor == null) {
                suiteStarted(outputType, visitor, suiteName, OCTestCommonUtil.getLocation(suiteName, testName));
              }
            }

            myPotentiallyFinishedSuite = null;
          }
          else {
            // An ending case marks its suite as possibly finished until the next case start shows
            // otherwise.
            myPotentiallyFinishedSuite = suiteName;
          }
          CidrTestLog.LOG.assertTrue(myEventProcessor != null, "Event processor was not initialized");
          if (myEventProcessor != null) {
            if ("started".equals(state)) {
              myRunningTest = testName;
              doProcessMessages(outputType, visitor, myEventProcessor.testStarted(testName, OCTestCommonUtil.getLocation(suiteName, testName)));
            }
            else {
              // Any text before the match on the same line is reported as the test's error output.
              if (m.start() > 0) {
                doProcessMessages(outputType, visitor, myEventProcessor.testErrOut(testName, text.substring(0, m.start())));
              }
              boolean isFailed = "failed".equals(state);
              processCollectedAssertionOutput(outputType, visitor, testName, isFailed);
              if ("passed".equals(state)) {
                doProcessMessages(outputType, visitor, myEventProcessor.testFinished(testName, duration, true));
              }
              else if (isFailed) {
                doProcessMessages(outputType, visitor, myEventProcessor.testFinished(testName, duration, false));
              }
              else if ("skipped".equals(state)) {
                // A skipped test uses the four-argument testFinished overload.
                doProcessMessages(outputType, visitor, myEventProcessor.testFinished(testName, duration, true, true));
              }
              else {
                CidrTestLog.LOG.warn("Unexpected message: " + text);
                return false;
              }
              myRunningTest = null;
              // The case line is consumed and not printed.
              return true;
            }
          }
        }
      }

      return shouldNotPrint(m);
    }

    if ((m = EXECUTED_PATTERN.matcher(text)).find()) {
      // Flags the summary so that the next bare newline is skipped.
      myLastLineWasExecutedLine = true;
      return shouldNotPrint(m);
    }

    // A non-null match from the subclass hook ends processing of this line.
    if ((m = handleAdditionalPatterns(text, outputType, visitor)) != null)
      return shouldNotPrint(m);

    // A null result means the line was not an assertion; otherwise it is the final answer.
    final Boolean res = processAssertion(outputType, visitor, text, OCUnitConsoleProperties.ASSERTION_PATTERN);
    if (res != null) {
      return res.booleanValue();
    }

    // The current processor may hide further framework lines.
    if (myEventProcessor != null && (m = myEventProcessor.hideOutputMatcher(text)) != null) {
      return shouldNotPrint(m);
    }

    return false;
  }

  /**
   * By default this matches nothing; subclasses override it to recognise extra lines and return
   * the matcher that consumed them.
   */
  @Nullable
  protected Matcher handleAdditionalPatterns(@NotNull String text,
                                             @NotNull Key outputType,
                                             @NotNull ServiceMessageVisitor visitor) throws ParseException {
    return null;
  }


  /**
   * Pops and finishes suites until the named one is closed or the stack is empty, so any inner
   * suites still open are closed too. For example, with stack [B, A] (B on top),
   * suiteFinished("A") finishes B and then A. A name that is not on the stack closes every suite.
   * After each pop the current processor becomes the new top's, or null once the stack is empty.
   */
  protected void suiteFinished(Key outputType, ServiceMessageVisitor visitor, String name) throws ParseException {
    CidrTestLog.LOG.assertTrue(myEventProcessor != null, "Event processor was not initialized");
    if (myEventProcessor != null) {
      Pair<String, CidrTestEventProcessor> finishedPair;
      do {
        finishedPair = myNestedSuites.pop();
        doProcessMessages(outputType, visitor, finishedPair.second.suiteFinished(finishedPair.first));
        if (myNestedSuites.isEmpty()) {
          myEventProcessor = null;
        }
        else {
          final Pair<String, CidrTestEventProcessor> pair = myNestedSuites.peek();
          myPotentiallyFinishedSuite = null;
          myEventProcessor = pair.second;
        }
      }
      while (!name.equals(finishedPair.first) && !myNestedSuites.isEmpty());
    }
  }

  /**
   * Maps a suite name to its test object; a null result makes suiteStarted use XCTest.
   */
  @Nullable
  public abstract OCUnitTestObject findTestObject(@NotNull String name, @NotNull Project project) throws IndexNotReadyException;
}
