// Stand-in for the IDE platform: a command-line entry point of the host, chosen by its command name.
package com.intellij.openapi.application;

import java.util.List;

public interface ApplicationStarter {
  String getCommandName();

  void main(List<String> args);
}
