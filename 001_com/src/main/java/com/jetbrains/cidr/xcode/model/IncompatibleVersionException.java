/*
 * Checked exception that carries only a message.
 */
package com.jetbrains.cidr.xcode.model;

public class IncompatibleVersionException extends Exception {
  public IncompatibleVersionException(String message) {
    super(message);
  }
}
