/*
 * Collects latency samples in an HdrHistogram and in atomic count, sum, min, max and
 * running-average fields, and reports them as text or numbers. Each sample enters through
 * regLatency, and clear returns every field to its empty sentinel.
 */
package com.brivato.wspt.common.metrics;

import java.util.concurrent.atomic.AtomicLong;

import org.HdrHistogram.Histogram;

public class CalculatedLatencyMetric {
	/**
	 * Keeps three significant digits. regLatency and get95thLatency synchronize on this histogram.
	 */
	private final Histogram h = new Histogram(3);
	private final AtomicLong max = new AtomicLong(-1);
	private final AtomicLong min = new AtomicLong(Long.MAX_VALUE);
	private final AtomicLong total = new AtomicLong(0);
	private final AtomicLong sum = new AtomicLong(0);
	private final AtomicLong avg = new AtomicLong(0);
    public void regLatency(long latency) {
    	
    	synchronized(h) {
    		h.recordValue(latency);
    	}
	    total.getAndIncrement();
	    sum.getAndAdd(latency);
	    min.accumulateAndGet(latency, Long::min);
	    max.accumulateAndGet(latency, Long::max);
	    // The sum and count are read separately and divided as integers, so samples 3 and 4 give
	    // 7/2 = 3.
	    avg.set(sum.get()/total.get());
    }
    public long get95thLatency() {
    	synchronized(h) {
    		return h.getValueAtPercentile(95);
    	}
    }
    public String getMaxText() {
    	// -1 for max and Long.MAX_VALUE for min mean no sample has been recorded yet. The text
    	// getters show that as NaN, and the Num getters show it as 0.
    	return max.get() == -1 ? "NaN" : "" + max.get();
    }
    public String getMinText() {
    	return min.get() == Long.MAX_VALUE ? "NaN" : "" + min.get();
    }
    public long getAvg() {
    	return avg.get();
    }
    public void clear() {
	    	max.set(-1);
	    	min.set(Long.MAX_VALUE);
	    	total.set(0);
	    	sum.set(0);
	    	avg.set(0);
	    	h.reset();
    	
    }
    public long getMaxNum() {
    	return max.get() == -1 ? 0 : max.get();
    }
    public long getMinNum() {
    	return min.get() == Long.MAX_VALUE ? 0 : min.get();
    }
    
    public long getAvgNum() {
    	return avg.get();
    }
}
