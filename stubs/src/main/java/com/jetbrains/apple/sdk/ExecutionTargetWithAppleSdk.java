// Stand-in for the C-family engine: an execution target that runs with one Apple SDK.
package com.jetbrains.apple.sdk;

public interface ExecutionTargetWithAppleSdk {
  AppleSdkBase getSdk();
}
