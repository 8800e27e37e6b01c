// Stand-in for YetAnotherConfigLib's ConfigCategory (no registry serves YACL): a named tab of option groups.
package dev.isxander.yacl3.api;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public record ConfigCategory(Component name, Component tooltip, List<OptionGroup> groups) {
    public static Builder createBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private Component name;
        private Component tooltip;
        private final List<OptionGroup> groups = new ArrayList<>();

        public Builder name(Component name) {
            this.name = name;
            return this;
        }

        public Builder tooltip(Component tooltip) {
            this.tooltip = tooltip;
            return this;
        }

        public Builder group(OptionGroup group) {
            groups.add(group);
            return this;
        }

        /**
         * Nothing is checked here; YACL's builder throws when no name was given.
         */
        public ConfigCategory build() {
            return new ConfigCategory(name, tooltip, List.copyOf(groups));
        }
    }
}
