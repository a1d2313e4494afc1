// Stand-in for the IDE platform: turns a test process's output, line by line, into test events: service messages
// (`##service[...]`) become events of the tree, other text is handed on as console output.
package com.intellij.execution.testframework.sm.runner;

import com.intellij.execution.testframework.TestConsoleProperties;
import com.intellij.openapi.util.Key;
import jetbrains.buildServer.messages.serviceMessages.ServiceMessage;
import jetbrains.buildServer.messages.serviceMessages.ServiceMessageVisitor;

import java.text.ParseException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OutputToGeneralTestEventsConverter {
  private static final Pattern MESSAGE = Pattern.compile("##service\\[(\\S+)(.*)]\\s*");
  private static final Pattern ATTRIBUTE = Pattern.compile("(\\w+)='((?:[^'|]|\\|.)*)'");

  private final String myTestFrameworkName;
  private final Map<Key<?>, StringBuilder> myBuffers = new HashMap<>();
  private GeneralToSMTRunnerEventsConvertor myProcessor;
  private BiConsumer<String, Key<?>> myConsole;
  private final ServiceMessageVisitor myVisitor = this::dispatch;

  public OutputToGeneralTestEventsConverter(String testFrameworkName, TestConsoleProperties consoleProperties) {
    myTestFrameworkName = testFrameworkName;
  }

  public String getTestFrameworkName() {
    return myTestFrameworkName;
  }

  public void setProcessor(GeneralToSMTRunnerEventsConvertor processor) {
    myProcessor = processor;
  }

  /** Where text that is no test event is printed (the run console). */
  public void setConsole(BiConsumer<String, Key<?>> console) {
    myConsole = console;
  }

  /** Text as the process prints it: complete lines are processed, the rest waits for its line's end. */
  public void process(String text, Key<?> outputType) {
    StringBuilder buffer = myBuffers.computeIfAbsent(outputType, k -> new StringBuilder());
    buffer.append(text);
    int end;
    while ((end = buffer.indexOf("\n")) >= 0) {
      String line = buffer.substring(0, end + 1);
      buffer.delete(0, end + 1);
      processConsistentText(line, outputType);
    }
  }

  /** The process ended: what is left in the buffers is processed as lines, and the run ends. */
  public void flushBufferOnProcessTermination(int exitCode) {
    for (Map.Entry<Key<?>, StringBuilder> e : myBuffers.entrySet()) {
      if (e.getValue().length() > 0) {
        String rest = e.getValue().toString();
        e.getValue().setLength(0);
        processConsistentText(rest, e.getKey());
      }
    }
  }

  public void finishTesting() {
    if (myProcessor != null) myProcessor.onFinishTesting();
  }

  protected void processConsistentText(String text, Key outputType) {
    try {
      if (!processServiceMessages(text, outputType, myVisitor)) fireOnUncapturedOutput(text, outputType);
    }
    catch (ParseException e) {
      fireOnUncapturedOutput(text, outputType);
    }
  }

  /** Whether the text was a service message (then handed to the visitor and not printed). */
  protected boolean processServiceMessages(String text, Key outputType, ServiceMessageVisitor visitor) throws ParseException {
    Matcher m = MESSAGE.matcher(text.trim());
    if (!m.matches()) return false;
    Map<String, String> attributes = new LinkedHashMap<>();
    Matcher a = ATTRIBUTE.matcher(m.group(2));
    while (a.find()) attributes.put(a.group(1), unescape(a.group(2)));
    visitor.visitServiceMessage(new ServiceMessage(m.group(1), attributes));
    return true;
  }

  private static String unescape(String value) {
    StringBuilder out = new StringBuilder();
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      if (c == '|' && i + 1 < value.length()) {
        char next = value.charAt(++i);
        out.append(next == 'n' ? '\n' : next == 'r' ? '\r' : next);
      }
      else out.append(c);
    }
    return out.toString();
  }

  protected void fireOnUncapturedOutput(String text, Key<?> outputType) {
    if (myConsole != null) myConsole.accept(text, outputType);
    if (myProcessor != null) myProcessor.onUncapturedOutput(text);
  }

  /** Hands one service message to the tree, as the platform's message visitor does. */
  private void dispatch(ServiceMessage message) {
    if (myProcessor == null) return;
    Map<String, String> a = message.getAttributes();
    String name = a.get("name");
    switch (message.getMessageName()) {
      case "testSuiteStarted" -> myProcessor.onSuiteStarted(name, a.get("locationHint"));
      case "testSuiteFinished" -> myProcessor.onSuiteFinished(name);
      case "testStarted" -> myProcessor.onTestStarted(name, a.get("locationHint"));
      case "testFinished" -> myProcessor.onTestFinished(name, a.get("duration"));
      case "testFailed" -> myProcessor.onTestFailure(name, a.get("message"), a.get("details"));
      case "testIgnored" -> myProcessor.onTestIgnored(name, a.get("message"));
      case "testStdOut", "testStdErr" -> myProcessor.onTestOutput(name, a.get("out"));
      default -> {
      }
    }
  }
}
