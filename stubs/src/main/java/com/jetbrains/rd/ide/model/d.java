// Stand-in for the remote-development host: the class holding its call-site bootstrap (the host links none).
package com.jetbrains.rd.ide.model;

public final class d {
}
