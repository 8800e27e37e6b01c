// Stand-in for YetAnotherConfigLib's TickBoxControllerBuilder (no registry serves YACL): a tick box for a boolean option.
package dev.isxander.yacl3.api.controller;

import dev.isxander.yacl3.api.Option;

public final class TickBoxControllerBuilder implements ControllerBuilder<Boolean> {
    public static TickBoxControllerBuilder create(Option<Boolean> option) {
        return new TickBoxControllerBuilder();
    }

    @Override
    public Boolean parse(String text) {
        return Boolean.parseBoolean(text);
    }

    @Override
    public String toString() {
        return "tick box";
    }
}
