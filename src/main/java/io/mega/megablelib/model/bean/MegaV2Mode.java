/*
 * Pairs a mode code with a duration value, with getters, setters and a toString for both.
 */
package io.mega.megablelib.model.bean;

public class MegaV2Mode {
    public int mode;
    public int duration;

    public MegaV2Mode() { }

    /**
     * The mills argument is stored in duration as given, with no conversion.
     */
    public MegaV2Mode(int mode, int mills) {
        this.mode = mode;
        this.duration = mills;
    }

    public int getDuration() {
        return duration;
    }

    public int getMode() {
        return mode;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public String toString() {
        return "MegaV2Mode{" +
                "mode=" + mode +
                ", duration=" + duration +
                '}';
    }
}
