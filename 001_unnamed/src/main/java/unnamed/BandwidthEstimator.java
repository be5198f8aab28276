/*
 * Filters a stream of location fixes. A fix is accepted only when its position change fits within
 * its time change and its fix-time step is not too large for its receive-time step; otherwise the
 * fix is overwritten in place with the last kept position. The current sample is the reference for
 * each test, and the previous sample moves only on an acceptance. lastTimestamp guards against
 * repeated or backward fix times. Hit and miss counters feed isConverged, which clears the
 * counters and the reference once misses outweigh hits, so filtering restarts from the next fix.
 */
package unnamed;

public final class BandwidthEstimator {
    /**
     * -1 means there is no reference fix yet; update stores the next fix and returns false while
     * this holds.
     */
    private long lastTimestamp = -1;
    private LocationFix currentSample = new LocationFix();
    private LocationFix previousSample = new LocationFix();
    private long hitCount = 0;
    private long missCount = 0;
    private static int minSamples = 3;
    private static int maxMisses = 30;
    private static int maxLatency = 20000;

    public final boolean update(LocationFix sample) {
        if (sample == null) {
            return false;
        }

        LocationFix s = sample;
        // The first fix, or one arriving after the reference was invalidated, only becomes the
        // reference and is not reported.
        if (this.lastTimestamp == -1 || !this.currentSample.valid) {
            this.lastTimestamp = s.fixTime;
            this.currentSample.copyFrom(s);
            return false;
        }

        long ratio = 0;
        long distanceCost = 0;
        long timeDiff1 = 0;
        long distanceCost2 = 0;
        long timeDiff2 = 0;

        if (this.currentSample.valid) {
            long derivedTimeDiff = s.fixTime - this.currentSample.fixTime;
            // The receive-time step is scaled down by 10 before the ratio is formed. A 3000
            // fix-time step over a 1000 receive-time step gives derivedDiff 100 and ratio 30,
            // which reaches minSamples and counts as a miss. A zero divisor leaves ratio at 0.
            long derivedDiff = (s.receivedAt - this.currentSample.receivedAt) / 10L;
            if (derivedDiff != 0L) {
                ratio = derivedTimeDiff / derivedDiff;
            }

            // Latitude difference plus latitude-scaled longitude difference, doubled.
            distanceCost = Math.abs(s.latitude - this.currentSample.latitude)
                + PackedNumberCodec.mulShift16(Math.abs(s.longitude - this.currentSample.longitude), 21 * this.currentSample.latitude >> 21) << 1;

            timeDiff1 = s.fixTime - this.currentSample.fixTime;

            if (this.previousSample.valid) {
                distanceCost2 = Math.abs(s.latitude - this.previousSample.latitude)
                    + PackedNumberCodec.mulShift16(Math.abs(s.longitude - this.previousSample.longitude), 21 * this.currentSample.latitude >> 21) << 1;

                timeDiff2 = s.fixTime - this.previousSample.fixTime;
                // A previous fix newer than the incoming one zeroes both terms of the second test,
                // so that test passes.
                if (timeDiff2 < 0L) {
                    timeDiff2 = 0L;
                    distanceCost2 = 0L;
                }
            }
        }

        // Once misses dominate, the counters and the reference are cleared and every cost and time
        // step is zeroed. The 0 <= 0 tests below then pass, so the incoming fix is accepted unless
        // its ratio reaches minSamples.
        if (isConverged()) {
            this.hitCount = 1L;
            this.missCount = 0L;
            distanceCost2 = 0L;
            distanceCost = 0L;
            timeDiff2 = 0L;
            timeDiff1 = 0L;
            this.currentSample.valid = false;
            this.lastTimestamp = -1L;
        }

        if (s.fixTime <= this.lastTimestamp) {
            ++this.missCount;
        } else {
            if (ratio >= minSamples) {
                ++this.missCount;
            } else if (distanceCost <= timeDiff1 && distanceCost2 <= timeDiff2) {
                // Accepts only time steps below maxLatency / 10, that is under 2000. A longer step
                // with a valid distance still becomes the reference, but it falls through to the
                // overwrite below.
                if (timeDiff1 * 10L < (long)maxLatency) {
                    this.lastTimestamp = s.fixTime;
                    this.previousSample.copyFrom(s);
                    this.currentSample.copyFrom(s);
                    ++this.hitCount;
                    if (isConverged()) {
                        this.hitCount = 1L;
                        this.missCount = 0L;
                    }
                    return true;
                }

                this.currentSample.copyFrom(s);
                this.lastTimestamp = s.fixTime;
            } else {
                ++this.missCount;
                this.currentSample.valid = false;
            }
        }

        long t1 = s.fixTime;
        long t2 = s.receivedAt;
        // Rejected or late fixes take the reference's fields but keep their own fixTime and
        // receivedAt. They are marked valid even when the reference was just invalidated.
        s.copyFrom(this.currentSample);
        s.valid = true;
        s.fixTime = t1;
        s.receivedAt = t2;
        return true;
    }

    private boolean isConverged() {
        // True only when either counter has reached maxMisses and misses exceed 1.2 times hits. 30
        // misses against 24 hits qualifies, against 25 hits it does not.
        if ((this.hitCount < (long)maxMisses && this.missCount < (long)maxMisses) ||
            this.missCount * 5L <= this.hitCount * 6L) {
            return false;
        }
        return true;
    }
}
