// Stand-in for YetAnotherConfigLib's OptionDescription (no registry serves YACL): the text shown for an option or group.
package dev.isxander.yacl3.api;

import net.minecraft.network.chat.Component;

public record OptionDescription(Component text) {
    public static OptionDescription of(Component text) {
        return new OptionDescription(text);
    }

    @Override
    public String toString() {
        return text.toString();
    }
}
