// Stand-in for the C-family engine: only what this program calls.
package com.jetbrains.cidr.toolchains;

public class EnvironmentProblems {
}
