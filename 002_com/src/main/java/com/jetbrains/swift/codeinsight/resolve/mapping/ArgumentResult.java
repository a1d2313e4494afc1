/*
 * Records how a call argument was matched, as one of three fixed kinds, each carrying a validity
 * flag: Skipped (no value), Argument (a single int) and Variadic (a list of ints). Callers branch
 * on the kind through accept, which hands the result to the ArgumentResultVisitor method for its
 * own class.
 */
package com.jetbrains.swift.codeinsight.resolve.mapping;

import com.intellij.util.containers.ContainerUtil;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class ArgumentResult {

    /**
     * The constructor is private, so valid and invalid are the only two Skipped objects and they
     * can be compared by identity.
     */
    public static class Skipped extends ArgumentResult {
        public static final Skipped valid = new Skipped(true);
        public static final Skipped invalid = new Skipped(false);

        private Skipped(boolean valid) {
            super(valid);
        }

        @Override
        public void accept(ArgumentResultVisitor visitor) {
            visitor.visitSkipped(this);
        }
    }

    public static class Argument extends ArgumentResult {
        private final int myArgument;

        public Argument(int argument, boolean valid) {
            super(valid);
            myArgument = argument;
        }

        public int getArgument() {
            return myArgument;
        }

        @Override
        public void accept(ArgumentResultVisitor visitor) {
            visitor.visitArgument(this);
        }

        public static Argument of(int arg, boolean valid) {
            return new Argument(arg, valid);
        }
    }

    public static class Variadic extends ArgumentResult {
        private final List<Integer> myArgs;
        public Variadic(@NotNull List<Integer> arguments, boolean valid) {
            super(valid);
            // Keeps an unmodifiable copy, so later changes to the caller's list don't show here.
            myArgs =
              Collections.unmodifiableList(ContainerUtil.newArrayList(arguments));
        }

        @NotNull
        public List<Integer> getArguments() {
            return myArgs;
        }

        @Override
        public void accept(ArgumentResultVisitor visitor) {
            visitor.visitVariadic(this);
        }

        public static Variadic of(@NotNull List<Integer> arguments, boolean valid) {
            return new Variadic(arguments, valid);
        }

    }

    private final boolean myValid;

    /**
     * A private constructor means only the nested classes can extend ArgumentResult, which keeps
     * the visitor's three methods complete.
     */
    private ArgumentResult(boolean valid) {
        myValid = valid;
    }
    
    public boolean isValid() {
        return myValid;
    }
    public abstract void accept(ArgumentResultVisitor visitor);
}
