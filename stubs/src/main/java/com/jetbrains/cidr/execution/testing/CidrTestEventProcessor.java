// Stand-in for the C-family engine: turns the events a test framework's output tells (suite and test started,
// finished, output) into the service messages of the test tree.
package com.jetbrains.cidr.execution.testing;

import jetbrains.buildServer.messages.serviceMessages.ServiceMessage;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

public class CidrTestEventProcessor {
  private final String myProtocol;

  public CidrTestEventProcessor(String protocol) {
    myProtocol = protocol;
  }

  public String getProtocol() {
    return myProtocol;
  }

  private static ServiceMessage message(String name, String... keysAndValues) {
    Map<String, String> attributes = new LinkedHashMap<>();
    for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
      if (keysAndValues[i + 1] != null) attributes.put(keysAndValues[i], keysAndValues[i + 1]);
    }
    return new ServiceMessage(name, attributes);
  }

  /** The location hint of a place (`Suite`, `Suite/test`): the protocol's URL of it, as the test locator reads it. */
  private String locationUrl(String location) {
    return location == null ? null : myProtocol + "://" + location;
  }

  public List<ServiceMessage> suiteStarted(String name, String location) {
    return List.of(message("testSuiteStarted", "name", name, "locationHint", locationUrl(location)));
  }

  public List<ServiceMessage> suiteFinished(String name) {
    return List.of(message("testSuiteFinished", "name", name));
  }

  public List<ServiceMessage> testStarted(String name, String location) {
    return List.of(message("testStarted", "name", name, "locationHint", locationUrl(location)));
  }

  public List<ServiceMessage> testFinished(String name, String duration, boolean passed) {
    return testFinished(name, duration, passed, false);
  }

  /** A failed test is reported failed (with no message of its own) before it finishes; a skipped one as ignored. */
  public List<ServiceMessage> testFinished(String name, String duration, boolean passed, boolean skipped) {
    ServiceMessage finished = message("testFinished", "name", name, "duration", duration);
    if (skipped) return List.of(message("testIgnored", "name", name, "message", ""), finished);
    if (!passed) return List.of(message("testFailed", "name", name, "message", ""), finished);
    return List.of(finished);
  }

  public List<ServiceMessage> testErrOut(String name, String text) {
    return List.of(message("testStdErr", "name", name, "out", text));
  }

  /** The framework's own lines that the console hides; none here. */
  public Matcher hideOutputMatcher(String text) {
    return null;
  }
}
