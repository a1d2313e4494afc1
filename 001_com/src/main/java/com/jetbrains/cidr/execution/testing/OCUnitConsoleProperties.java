/*
 * Turns the text a test run prints into test-framework service messages. The converter built in
 * createTestEventsConverter checks each line against patterns for suite and case start or finish,
 * run summaries, GC warnings, progress lines and assertion failures, and emits events through the
 * current event processor. Open suites sit on a stack of (name, processor) pairs. The top
 * processor is shared as myEventProcessor, and a suite whose last case ended stays pending in
 * myPotentiallyFinishedSuite until the next line shows whether it continues. Each suite gets a
 * Kiwi-aware processor when its class is a Kiwi test class, and a plain one otherwise.
 */
package com.jetbrains.cidr.execution.testing;

import com.intellij.execution.Executor;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.execution.testframework.TestConsoleProperties;
import com.intellij.execution.testframework.sm.ServiceMessageBuilder;
import com.intellij.execution.testframework.sm.runner.OutputToGeneralTestEventsConverter;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.objc.symbols.OCSymbol;

import java.text.ParseException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jetbrains.buildServer.messages.serviceMessages.ServiceMessageVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCUnitConsoleProperties extends OCAbstractTestConsoleProperties {

  /**
   * Group 1 is the file, group 2 the line number and group 3 the message; DOTALL lets the message
   * run over several collected lines, e.g. "Foo.m:12: error: -[FooTests testBar] : 'a' should
   * equal 'b'" yields "'a' should equal 'b'".
   */
  protected static final Pattern ASSERTION_PATTERN = Pattern.compile("(.+?):(\\d+): error: -\\[.+?\\] : (.*)", Pattern.DOTALL);

  /**
   * Groups are kind (Suite/Case), name, status and an optional duration in seconds, captured when
   * a parenthesised "(0.250 seconds)" sits right before the newline.
   */
  private static final Pattern testEventPattern =
    Pattern.compile("\\s*Test (Suite|Case) '(.*?)' (started|passed|finished|failed).*?(?:\\((\\S*+) \\S*\\))?+\n");
  private static final Pattern executedSummaryPattern = Pattern.compile("(\\W*)?Executed \\d+ (test|tests), with .+\n");
  private static final Pattern gcWarningPattern = Pattern.compile(".+forcing GC OFF because OBJC_DISABLE_GC is set\n");
  /**
   * Splits a case name such as "-[FooTests testBar]" into suite "FooTests" (group 2) and test
   * "testBar" (group 3); the "-[" and "]" are optional.
   */
  private static final Pattern testNamePattern = Pattern.compile("(-\\[)?(.*?) (.*?)]?");

  /**
   * Matches a "Running N tests:" header, a run of '.', 'E' and 'F' progress marks, or a "# ----- X
   * --------------------" header whose title X is group 4.
   */
  private static final Pattern progressPattern =
    Pattern.compile("((Running \\d+ tests:)|[\\.EF]+|(# ----- (.*) --------------------))\n");

  /**
   * When true, only STDERR lines are parsed as test output and other lines go to
   * checkForTermination; when false every line is parsed.
   */
  private boolean checkTermination;

  /**
   * Bundle-level suites that stand for no test class: they only change suiteNestingDepth and never
   * open a suite of their own.
   */
  private static final Set<String> knownSuiteNames = ContainerUtil.set("SenInterfaceTestCase", "All tests", "KWSpec", "KWTestCase",
                                                                       "Multiple Selected Tests", "Selected tests" );

  public OCUnitConsoleProperties(AppCodeTestRunConfiguration configuration, Executor executor, boolean checkTermination) {
    super(configuration, "OCUnit", executor);
    this.checkTermination = checkTermination;
  }

  @Override
  public OutputToGeneralTestEventsConverter createTestEventsConverter(@NotNull String testFrameworkName,
                                                                     @NotNull final TestConsoleProperties consoleProperties) {
    return new CidrOutputToGeneralTestEventsConverter(testFrameworkName, consoleProperties) {
      // Set after a summary or progress line so that one blank line right after it is swallowed;
      // cleared on the next line.
      boolean myLastLineWasExecutedLine;
      // Set by a "Details" progress header; nothing in this converter clears it, so every later
      // parsed line is swallowed.
      boolean mySpectaSafeToIgnore;
      // Number of open bundle suites; while it is above zero, closing a class suite is deferred
      // through myPotentiallyFinishedSuite.
      private int suiteNestingDepth = 0;
      // Head of the deque is the innermost open suite; its processor is the one held in
      // myEventProcessor.
      private final Deque<Pair<String, CidrTestEventProcessor>> suiteEventStack = new ArrayDeque<Pair<String, CidrTestEventProcessor>>();

      @Override
      protected boolean processServiceMessages(final String text, final Key outputType, final ServiceMessageVisitor visitor)
        throws ParseException
      {
        // Logging and framework attachment run before any parsing, so every line passes through
        // them whatever branch follows.
        logOutput(text, outputType);

        attachTestFramework(outputType, visitor);

        if (outputType == ProcessOutputTypes.STDERR || !checkTermination) {
          boolean justExecuted = myLastLineWasExecutedLine;
          myLastLineWasExecutedLine = false;
          // a blank line right after a summary line is swallowed
          if (text.equals("\n") && justExecuted || mySpectaSafeToIgnore) return true;

          Matcher matcher;
          if ((matcher = testEventPattern.matcher(text)).find()) {
            String kind = matcher.group(1);
            String name = matcher.group(2);
            String status = matcher.group(3);
            // Seconds become whole milliseconds as a string, e.g. "0.250" gives "250"; with no
            // duration it is "".
            String duration = StringUtil.isNotEmpty(matcher.group(4)) ? Integer.toString((int)(Double.parseDouble(matcher.group(4)) * 1000)) : "";

            if ("Suite".equals(kind)) {
              // A name like "MyAppTests.xctest" or "Foo(Tests)" counts as a bundle.
              boolean isBundle = knownSuiteNames.contains(name) ||
                                 name.endsWith("(Tests)") ||
                                 name.endsWith(".xctest");

              if ("started".equals(status)) {
                if (isBundle) {
                  suiteNestingDepth++;
                } else {
                  reopenSuiteIfAppropriate(outputType, visitor, name, null);
                }
              }
              else if ("finished".equals(status) || "passed".equals(status) || "failed".equals(status)) {
                if (isBundle) {
                  reopenSuiteIfAppropriate(outputType, visitor, null, null);
                  suiteNestingDepth--;
                } else if (suiteNestingDepth == 0) {
                  suiteFinished(outputType, visitor, name);
                } else {
                  // Once one of these suites ends, we don't know if more tests will
                  // follow in that suite or if the next suite has started. If the former,
                  // we may need to reopen the suite.
                  myPotentiallyFinishedSuite = name;
                }
              }
              else {
                CidrTestLog.LOG.warn("Unexpected message: " + text);
                return false;
              }
            }
            else if ("Case".equals(kind)) {
              Matcher innerMatcher = testNamePattern.matcher(name);
              // The boolean result is ignored; groups 2 and 3 are read straight after.
              innerMatcher.matches();
              String suite = innerMatcher.group(2);
              String test = innerMatcher.group(3);

              if ("started".equals(status)) {
                // A case from the same suite as the pending one keeps that suite open; a case from
                // another suite first closes the pending suite, then opens the new one if no
                // processor is current. E.g. pending "FooTests", then "-[BarTests testA]" started
                // closes FooTests and starts BarTests.
                if (!suite.equals(myPotentiallyFinishedSuite)) {
                  if (myPotentiallyFinishedSuite != null) {
                    suiteFinished(outputType, visitor, myPotentiallyFinishedSuite);
                  }
                  if (myEventProcessor == null) {
                    suiteStarted(outputType, visitor, suite, null);
                  }
                }
                myPotentiallyFinishedSuite = null;
              } else {
                // Any finish status marks the case's suite as possibly finished; the next case
                // start or suite finish decides.
                myPotentiallyFinishedSuite = suite;
              }

              CidrTestLog.LOG.assertTrue(myEventProcessor != null, "Event processor was not initialized");

              if (myEventProcessor != null) {
                if ("started".equals(status)) {
                  myRunningTest = test;
                  // The full name such as "-[FooTests testBar]" is passed along so a processor can
                  // use it as the test location.
                  doProcessMessages(outputType, visitor, myEventProcessor.testStarted(name, test));
                }
                else {
                  // test stderr didn't end with a newline, so the text was included in this line
                  if (matcher.start() > 0) {
                    // Text before the match is leftover stderr of the test, reported before it
                    // finishes.
                    doProcessMessages(outputType, visitor, myEventProcessor.testErrOut(test, text.substring(0, matcher.start())));
                  }
                  final boolean failed = "failed".equals(status);
                  // Assertion text collected while the test ran is flushed first, so it is
                  // attributed to this test before its finish event.
                  processCollectedAssertionOutput(outputType, visitor, test, failed);
                  if ("passed".equals(status)) {
                    doProcessMessages(outputType, visitor, myEventProcessor.testFinished(test, duration, true));
                  }
                  else if ("failed".equals(status)) {
                    doProcessMessages(outputType, visitor, myEventProcessor.testFinished(test, duration, false));
                  }
                  else {
                    CidrTestLog.LOG.warn("Unexpected message: " + text);
                    return false;
                  }
                  myRunningTest = null;
                  // A finished case line is consumed here instead of reaching shouldNotPrint
                  // below.
                  return true;
                }
              }
            }

            return shouldNotPrint(matcher);
          }
          else if ((matcher = executedSummaryPattern.matcher(text)).find()) {
            myLastLineWasExecutedLine = true;
            return shouldNotPrint(matcher);
          }
          else if ((matcher = gcWarningPattern.matcher(text)).find()) {
            return shouldNotPrint(matcher);
          }
          else if ((matcher = progressPattern.matcher(text)).matches()) {
            if ("Details".equals(matcher.group(4))) {
              reopenSuiteIfAppropriate(outputType, visitor, null, null);
              mySpectaSafeToIgnore = true;
            }
            myLastLineWasExecutedLine = true;
            return shouldNotPrint(matcher);
          }

          // A null result means the line is not an assertion, so the processor-specific hiding
          // check still runs.
          Boolean processed = processAssertion(outputType, visitor, text, ASSERTION_PATTERN);
          if (processed != null) {
            return processed;
          }

          Matcher m;
          // Lets the processor hide lines it recognises, such as Kiwi's per-example log lines.
          if (myEventProcessor != null && (m = myEventProcessor.hideOutputMatcher(text)) != null) {
              return shouldNotPrint(m);
          }
        }
        else {
          checkForTermination(text, outputType, visitor);
        }

        return false;
      }

      @Override
      protected void processCollectedAssertionOutput(Key type, ServiceMessageVisitor visitor, @NotNull String test, boolean failed)
        throws ParseException
      {
        // On a failed test whose collected text matches the assertion pattern, group 3 becomes the
        // error message with the full text as details; otherwise the text goes out as the test's
        // stderr. The buffer is emptied in both cases.
        if (myAssertionOutput.length() > 0) {
          String out = myAssertionOutput.toString();
          Matcher matcher;

          if (failed && (matcher = ASSERTION_PATTERN.matcher(out)).find()) {
            fireOnErrorMsg(matcher.group(3).trim(), out, false);
          }
          else {
            CidrTestLog.LOG.assertTrue(myEventProcessor != null, "Event processor was not initialized");
            doProcessMessages(type, visitor, myEventProcessor.testErrOut(test, out));
          }
          myAssertionOutput.setLength(0);
        }
      }

      @Override
      protected void suiteStarted(Key outputType, ServiceMessageVisitor visitor, final String suiteName, String location)
        throws ParseException
      {
        // The symbol lookup runs inside a read action as IntelliJ requires for project model
        // access; a Kiwi test class gets a KiwiEventProcessor, anything else, including an
        // unresolved name, a plain "ocunit" processor.
        myEventProcessor =
          ApplicationManager.getApplication().runReadAction(new Computable<CidrTestEventProcessor>() {
            @Override
            public CidrTestEventProcessor compute() {
              OCSymbol symbol = OCTestUtil.findClassSymbol(OCUnitConsoleProperties.this.getProject(), suiteName);
              if (symbol != null && OCTestUtil.isTestClass(symbol, OCTestUtil.FrameworkType.KIWI)) {
                return new KiwiEventProcessor(OCUnitConsoleProperties.this.getProject(), suiteName);
              }
              return new CidrTestEventProcessor("ocunit");
            }
          });

        // Pushing before the start event keeps the stack top and myEventProcessor in step.
        suiteEventStack.push(Pair.create(suiteName, myEventProcessor));
        doProcessMessages(outputType, visitor, myEventProcessor.suiteStarted(suiteName));
      }

      @Override
      protected void suiteFinished(Key outputType, ServiceMessageVisitor visitor, String suiteName) throws ParseException {

        CidrTestLog.LOG.assertTrue(myEventProcessor != null, "Event processor was not initialized");

        if (myEventProcessor != null) {
          Pair<String, CidrTestEventProcessor> lastSuite;
          // Pops and finishes suites until the named one is closed or the stack empties, so
          // finishing an outer suite also closes inner ones. E.g. stack [Foo (top), Bar] and
          // suiteFinished("Bar") emits Foo finished, then Bar finished, and leaves no current
          // processor.
          do {
            lastSuite = suiteEventStack.pop();
            doProcessMessages(outputType, visitor, lastSuite.second.suiteFinished(lastSuite.first));
            if (suiteEventStack.isEmpty()) {
              myEventProcessor = null;
            }
            else {
              Pair<String, CidrTestEventProcessor> newCurrentSuite = suiteEventStack.peek();
              myPotentiallyFinishedSuite = null;
              myEventProcessor = newCurrentSuite.second;
            }
          } while (!suiteName.equals(lastSuite.first) && !suiteEventStack.isEmpty());
        }
      }
    };
  }

  @NotNull
  @Override
  protected Pattern getAssertionPattern() {
    return ASSERTION_PATTERN;
  }

  /**
   * Event processor for a Kiwi test class: it maps each method name to a node of a Kiwi model
   * built for the class and wraps test events in suite events for the node's enclosing groups.
   */
  private static class KiwiEventProcessor extends CidrTestEventProcessor {
    /**
     * Matches a Kiwi example line with two hex numbers joined by a colon in brackets, then "+
     * '...'", and captures the trailing bracketed status, e.g. "PENDING", as group 1.
     */
    private static final Pattern kiwiTestLinePattern = Pattern.compile(".+\\[\\p{XDigit}+:\\p{XDigit}+] \\+ '.+' \\[(.+)]");
    @NotNull
    private final OCKiwiTestModel testModel;
    @Nullable
    private OCKiwiTestModel.Node currentNode;
    @Nullable
    private OCKiwiTestModel.Node finishedNode;
    /**
     * Set when a hidden Kiwi line reports PENDING during the current test; cleared at each test
     * start.
     */
    private boolean pendingTest;

    public KiwiEventProcessor(Project project, @NotNull String className) {
      super("kiwi");

      testModel = OCTestUtil.createKiwiTestModel(project, className);
    }

    @Override
    @NotNull
    public List<ServiceMessageBuilder> testStarted(@NotNull String suiteAndMethodName, @NotNull String test) {
      pendingTest = false;
      // With no matching node the raw test name and full case name are used and no groups are
      // opened.
      currentNode = testModel.findNodeByMethodName(test, finishedNode);
      return doTestStartedOrFinished(true, 
                                     doTestStarted(getTestName(currentNode, test), getTestLocation(currentNode, suiteAndMethodName)),
                                     currentNode == null ? Collections.<OCKiwiTestModel.GroupNode>emptyList() : currentNode.getOpeningGroups());
    }

    @Override
    @NotNull
    public List<ServiceMessageBuilder> testFinished(@NotNull String test, @NotNull String duration, boolean passed) {
      final String testName = getTestName(currentNode, test);
      // When no node matched, finishedNode keeps its earlier value.
      if (currentNode != null) {
        finishedNode = currentNode;
        currentNode = null;
      }

      return doTestStartedOrFinished(false,
                                     doTestFinished(testName, duration, passed, finishedNode != null && pendingTest),
                                     finishedNode == null ? Collections.<OCKiwiTestModel.GroupNode>emptyList() : finishedNode.getClosingGroups());
    }

    /**
     * On start the group suite-start messages come before the test messages; on finish the test
     * messages come first, then the group closings. E.g. groups [A, B] at start give suite A
     * started, suite B started, then test started.
     */
    private List<ServiceMessageBuilder> doTestStartedOrFinished(boolean start,
                                                                @NotNull List<ServiceMessageBuilder> builders,
                                                                @NotNull List<OCKiwiTestModel.GroupNode> groups)
    {
      if (groups.isEmpty()) {
        return builders;
      }
      else {
        List<ServiceMessageBuilder> messages = new ArrayList<ServiceMessageBuilder>(groups.size() + 1);

        if (!start) {
          messages.addAll(builders);
        }

        for (OCKiwiTestModel.GroupNode group : groups) {
          messages.addAll(start ? doSuiteStarted(getTestName(group, null), getTestLocation(group, null))
                                : suiteFinished(getTestName(group, null)));
        }

        if (start) {
          messages.addAll(builders);
        }
        return messages;
      }
    }

    @NotNull
    @Override
    protected List<ServiceMessageBuilder> testErrOut(@NotNull String test, @NotNull String text) {
      // Uses the node's presentable name so stderr attaches to the same name the start event used.
      return super.testErrOut(getTestName(currentNode, test), text);
    }

    @NotNull
    private static String getTestName(OCKiwiTestModel.Node node, String test) {
      if (node == null && test == null) {
        CidrTestLog.LOG.error("node == null && defaultTestName == null");
        return "";
      }
      String testName = node != null ? node.presentableName : test;
      return testName;
    }

    @NotNull
    protected String getTestLocation(OCKiwiTestModel.Node node, String locationUrl) {
      if (node == null && locationUrl == null) {
        CidrTestLog.LOG.error("node == null && defaultSuiteAndTestName == null");
        return "";
      }
      // A node's location is "<class name> <node id>"; without a node the given string is used
      // unchanged.
      return node != null ? (testModel.getClassName() + " " + node.id) : locationUrl;
    }

    @Nullable
    @Override
    public Matcher hideOutputMatcher(@NotNull String text) {
      // Kiwi lines are only recognised while a test is running; otherwise the base processor
      // decides.
      if (currentNode != null) {
        final Matcher matcher = kiwiTestLinePattern.matcher(text);
        if (matcher.find()) {
          if ("PENDING".equals(matcher.group(1))) {
            pendingTest = true;
          }
          return matcher;
        }
      }
      return super.hideOutputMatcher(text);
    }
  }
}
