package com.bramerel.posture.entity;

import java.util.List;

/**
 * The pose list in assets/postures.json, parsed with Gson by PostureSelectAdapter.
 */
public class Postures {
    private Example example;

    public Example getExample() {
        return example;
    }

    public static class Example {
        private List<String> content;

        public List<String> getContent() {
            return content;
        }
    }
}
