/*
 * Holds two mutable ints per Counter that change only through the setters, so callers do all the
 * counting and read the results back through the getters.
 */
package com.ixvevel.np.shared.ads.fragment;

/**
 * Per-section view counters that ViewTracker keeps: how many stories of a section were viewed
 * (C) and how deep into the section the reader went (D).
 */
public class ViewCounts {

    public static class Counter {
        private int counterC;
        /**
         * Depth starts at 1, so a fresh Counter reports count 0 and depth 1.
         */
        private int counterD = 1;

        public int getCount() {
            return counterC;
        }

        public int getDepth() {
            return counterD;
        }

        public void setCounterC(int counterC) {
            this.counterC = counterC;
        }

        public void setCounterD(int counterD) {
            this.counterD = counterD;
        }
    }
}
