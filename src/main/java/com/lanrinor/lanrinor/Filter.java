package com.lanrinor.lanrinor;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the names that end with the suffix; an empty suffix accepts every name.
 */
class Filter implements FilenameFilter {
    private String suffix;

    Filter(String suffix) {
        this.suffix = suffix;
    }

    @Override
    public boolean accept(File dir, String name) {
        return name.endsWith(suffix);
    }
}
