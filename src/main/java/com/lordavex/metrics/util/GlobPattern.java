package com.lordavex.metrics.util;

import java.nio.file.FileSystems;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;

/**
 * Matches names against a glob such as cpu.* or cpu.{user,system}
 */
public class GlobPattern {
    private final PathMatcher matcher;

    public GlobPattern(String glob) {
        this.matcher = FileSystems.getDefault().getPathMatcher("glob:" + glob);
    }

    public boolean matches(String name) {
        // The name is read as a path, so '*' never matches across a '/'.
        return matcher.matches(Paths.get(name));
    }
}
