// Stand-in for the IDE platform: joins a test process to a test console: its output goes through the converter the
// console properties make (or the plain one) into the console's tree and text.
package com.intellij.execution.testframework.sm;

import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.testframework.TestConsoleProperties;
import com.intellij.execution.testframework.sm.runner.GeneralToSMTRunnerEventsConvertor;
import com.intellij.execution.testframework.sm.runner.OutputToGeneralTestEventsConverter;
import com.intellij.execution.testframework.sm.runner.SMTRunnerConsoleProperties;
import com.intellij.execution.testframework.sm.ui.SMTRunnerConsoleView;
import com.intellij.openapi.util.Key;

public final class SMTestRunnerConnectionUtil {
  private SMTestRunnerConnectionUtil() {
  }

  public static SMTRunnerConsoleView createAndAttachConsole(String testFrameworkName, ProcessHandler processHandler,
                                                            TestConsoleProperties consoleProperties) {
    SMTRunnerConsoleView console = new SMTRunnerConsoleView(consoleProperties);
    OutputToGeneralTestEventsConverter converter = consoleProperties instanceof SMCustomMessagesParsing parsing
                                                   ? parsing.createTestEventsConverter(testFrameworkName, consoleProperties)
                                                   : new OutputToGeneralTestEventsConverter(testFrameworkName, consoleProperties);
    GeneralToSMTRunnerEventsConvertor processor = new GeneralToSMTRunnerEventsConvertor(console.getResultsViewer().getTestsRootNode());
    if (consoleProperties instanceof SMTRunnerConsoleProperties smProperties) processor.setLocator(smProperties.getTestLocator());
    converter.setProcessor(processor);
    // The output type is dropped here, so standard error prints like standard output, unlike the
    // platform console, which colors each output kind.
    converter.setConsole((text, type) -> console.print(text));
    processHandler.addProcessListener(new ProcessAdapter() {
      @Override
      public void onTextAvailable(ProcessEvent event, Key<?> outputType) {
        converter.process(event.getText(), outputType);
      }

      @Override
      public void processTerminated(ProcessEvent event) {
        converter.flushBufferOnProcessTermination(event.getExitCode());
        converter.finishTesting();
      }
    });
    return console;
  }
}
