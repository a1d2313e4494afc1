package com.jetbrains.cidr.xcode;

/**
 * A specification (a platform, SDK, file-type or build-system property list) that lacks what the model needs.
 */
public class InvalidSpecException extends Exception {
  public InvalidSpecException(String message) {
    super(message);
  }

  public InvalidSpecException(String message, Throwable cause) {
    super(message, cause);
  }

  public static InvalidSpecException unexpectedPListFormat(com.jetbrains.cidr.xcode.plist.Plist plist) {
    return new InvalidSpecException("Unexpected property list format: " + plist);
  }
}
