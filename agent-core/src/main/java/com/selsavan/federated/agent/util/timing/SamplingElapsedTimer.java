package com.selsavan.federated.agent.util.timing;

/**
 * Lightweight timer that only times every nth start/end call pair
 */
public class SamplingElapsedTimer {

    public interface NanoTimeProvider {
        long getNanoTime();
    }

    private final NanoTimeProvider provider;
    private final int sampleRate;

    private int counter = 0;
    private long initialStartSample = -1;
    private long startSample = -1;
    private long endSample = -1;
    private long lastElapsedSample = -1;
    private long totalElapsed = 0;

    public SamplingElapsedTimer(int sampleRate) {
        this(System::nanoTime, sampleRate);
    }

    SamplingElapsedTimer(NanoTimeProvider provider, int sampleRate) {
        if (null == provider) throw new IllegalArgumentException("NanoTimeProvider may not be null");
        if (sampleRate < 1) throw new IllegalArgumentException("Sample rate must not be lower than 1");

        this.sampleRate = sampleRate;
        this.provider = provider;
    }

    /**
     * Mark the start-point of a timing sample. This operation is ignored if not the Nth call
     */
    public void start() {
        if (counter % sampleRate == 0) {
            if (lastElapsedSample != -1) {
                // The sampled pair's elapsed time stands in for all counter pairs since the last
                // sample. With a rate of 3 and a 100 ns sample, this adds 300 ns.
                totalElapsed += lastElapsedSample * counter;
            }

            startSample = provider.getNanoTime();

            if (initialStartSample == -1) {
                initialStartSample = startSample;
            }

            counter = 0;
        }
    }

    /**
     * Mark the end-point of a timing sample. This operation is ignored if not the Nth call
     */
    public void end() {
        if (counter == 0) {
            endSample = provider.getNanoTime();

            if (endSample <= startSample) {
                // Clamps each sample to at least 1 ns when the clock has not advanced.
                startSample = endSample - 1L;
            }

            lastElapsedSample = endSample - startSample;
        }

        counter++;
    }

    /**
     * Return totalElapsed time from initial sample point to the last end point.
     *
     * @return total elapsed nanos between start and stop points, sampled every N times, self-adjusting if sampling
     * doesn't land on last prior
     */
    public long getElapsedNanos() {
        if (counter != 0) {
            totalElapsed += lastElapsedSample * counter;
            // Moves the end point forward by the same estimate, so the check below compares
            // against the extrapolated end.
            endSample += lastElapsedSample * counter;
            counter = 0;
        }

        // Extrapolation can overshoot real wall time, so the result is capped at the span from the
        // first start.
        if (initialStartSample != -1 && endSample != -1 && endSample - initialStartSample < totalElapsed) {
            return Math.max(1L, endSample - initialStartSample);
        }

        // The result is never below 1, even when nothing was sampled.
        return Math.max(1L, totalElapsed);
    }
}
