/*
 * Feeds the latencies 1 to 100 into one CalculatedLatencyMetric and checks its average, min, max
 * and 95th value. It then checks that clear brings it back to the empty state, where min and max
 * read "NaN" and average and 95th read 0.
 */
package com.brivato.wspt.common.metrics;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class CalculatedLatencyMetricTest {
    @Test
    void summarisesSamplesAndClears() {
        CalculatedLatencyMetric metric = new CalculatedLatencyMetric();
        assertEquals("NaN", metric.getMinText());
        assertEquals("NaN", metric.getMaxText());
        for (long latency = 1; latency <= 100; latency++) {
            metric.regLatency(latency);
        }
        // The true mean is 5050 / 100 = 50.5, and the metric reports it as the whole number 50.
        assertEquals(50, metric.getAvg());
        assertEquals("1", metric.getMinText());
        assertEquals("100", metric.getMaxText());
        assertEquals(95, metric.get95thLatency());
        metric.clear();
        assertEquals("NaN", metric.getMinText());
        assertEquals("NaN", metric.getMaxText());
        assertEquals(0, metric.getAvg());
        assertEquals(0, metric.get95thLatency());
    }
}
