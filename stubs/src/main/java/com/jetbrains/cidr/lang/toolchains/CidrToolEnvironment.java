// Stand-in for the C-family engine: the environment tools run in (prepares their command lines).
package com.jetbrains.cidr.lang.toolchains;

public class CidrToolEnvironment {
}
