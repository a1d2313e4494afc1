// Stand-in for the IDE platform: a plain progress indicator that keeps its state (text, fraction, cancel).
package com.intellij.openapi.progress.util;

import com.intellij.openapi.progress.EmptyProgressIndicator;

public class ProgressIndicatorBase extends EmptyProgressIndicator {
}
