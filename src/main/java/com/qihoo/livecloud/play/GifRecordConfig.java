/*
 * Extends RecordConfig with a sample interval and an output frame rate, held as package-visible
 * fields with getters and setters; toString appends the parent's text after its own two values.
 */
package com.qihoo.livecloud.play;

public class GifRecordConfig extends RecordConfig{
    int sampleInterval;
    int outputFps;

    public int getSampleInterval() {
        return sampleInterval;
    }

    public void setSampleInterval(int sampleInterval) {
        this.sampleInterval = sampleInterval;
    }

    public int getOutputFps() {
        return outputFps;
    }

    public void setOutputFps(int outputFps) {
        this.outputFps = outputFps;
    }

    @Override
    public String toString() {
        return "GifRecordConfig{" +
                "sampleInterval=" + sampleInterval +
                ", outputFps=" + outputFps +
                "} " + super.toString();
    }
}
