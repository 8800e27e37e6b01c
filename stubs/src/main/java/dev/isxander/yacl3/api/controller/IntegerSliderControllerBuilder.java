// Stand-in for YetAnotherConfigLib's IntegerSliderControllerBuilder (no registry serves YACL): an integer slider
// that keeps its value within its range and on its step.
package dev.isxander.yacl3.api.controller;

import dev.isxander.yacl3.api.Option;

public final class IntegerSliderControllerBuilder implements ControllerBuilder<Integer> {
    private int min;
    private int max = Integer.MAX_VALUE;
    private int step = 1;

    public static IntegerSliderControllerBuilder create(Option<Integer> option) {
        return new IntegerSliderControllerBuilder();
    }

    public IntegerSliderControllerBuilder range(int min, int max) {
        this.min = min;
        this.max = max;
        return this;
    }

    public IntegerSliderControllerBuilder step(int step) {
        this.step = step;
        return this;
    }

    @Override
    public Integer parse(String text) {
        long value = Math.clamp(Long.parseLong(text.trim()), min, max);
        long steps = Math.round((value - min) / (double) step);
        return (int) Math.min(min + steps * step, max);
    }

    @Override
    public String toString() {
        return "slider " + min + "-" + max + " step " + step;
    }
}
