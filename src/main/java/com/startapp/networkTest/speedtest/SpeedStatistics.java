/*
 * Computes summary statistics over integer samples: population standard deviation, median, rounded
 * mean, minimum and maximum. For an empty list, stdDev returns 0.0 and every other method returns
 * 0. None of them changes the list passed in.
 */
package com.startapp.networkTest.speedtest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SpeedStatistics {

    /**
     * Divides by n rather than n−1, and keeps the running sum in a long so that many large ints
     * cannot overflow it. Example: [2,4,4,4,5,5,7,9] has mean 5 and squared deviations summing to
     * 32, and sqrt(32/8) = 2. An empty list gives 0/0 = NaN, which is returned as 0.0.
     */
    public static double stdDev(List<Integer> values) {

        long sum = 0;
        for (int i = 0; i < values.size(); i++) {
            sum = sum + values.get(i);
        }
        double avg = (double) sum / (double) values.size();

        double sumOfSquaredDifferences = 0.0;
        for (int i = 0; i < values.size(); i++) {
            double val = values.get(i);
            double difference = val - avg;
            sumOfSquaredDifferences = sumOfSquaredDifferences + Math.pow(difference, 2.0);
        }

        double stdDev = Math.sqrt(sumOfSquaredDifferences / (double) values.size());

        return Double.isNaN(stdDev) ? 0.0 : stdDev;
    }

    public static int median(List<Integer> values) {
        if (values.size() == 0) {
            return 0;
        }
        if (values.size() == 1) {
            return values.get(0);
        }

        // Sorts a copy, so the caller's order is kept.
        List<Integer> tmpValues = new ArrayList<Integer>();
        for (int i = 0; i < values.size(); i++) {
            tmpValues.add(values.get(i));
        }

        Collections.sort(tmpValues);

        if (tmpValues.size() % 2 == 0) {
            // For an even count, the two middle values are averaged as doubles and rounded half
            // up: [1,2,3,4] gives 2.5, which rounds to 3, and [-3,-2] gives -2.5, which rounds to
            // -2.
            return (int) Math.round((tmpValues.get(tmpValues.size() / 2 - 1) + (double) tmpValues.get(tmpValues.size() / 2)) / 2.0);
        } else {
            return tmpValues.get(tmpValues.size() / 2);
        }
    }

    public static int mean(List<Integer> values) {
        if (values.size() == 0) {
            return 0;
        }
        if (values.size() == 1) {
            return values.get(0);
        }

        long sum = 0;
        for (int i = 0; i < values.size(); i++) {
            sum += values.get(i);
        }
        // Rounds half up, so [1,2] gives 1.5, which becomes 2.
        return (int) Math.round((double) sum / (double) values.size());
    }

    public static int min(List<Integer> values) {
        if (values.size() == 0) {
            return 0;
        }
        if (values.size() == 1) {
            return values.get(0);
        }

        int min = Integer.MAX_VALUE;
        for (int i = 0; i < values.size(); i++) {
            if (values.get(i) < min) {
                min = values.get(i);
            }
        }
        return min;
    }

    public static int max(List<Integer> values) {
        if (values.size() == 0) {
            return 0;
        }
        if (values.size() == 1) {
            return values.get(0);
        }

        int max = Integer.MIN_VALUE;
        for (int i = 0; i < values.size(); i++) {
            if (values.get(i) > max) {
                max = values.get(i);
            }
        }
        return max;
    }
}
