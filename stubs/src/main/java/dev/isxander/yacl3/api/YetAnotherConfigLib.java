// Stand-in for YetAnotherConfigLib (no registry serves YACL): a titled config of categories with a save action,
// and the screen made from it, whose save() is the Save button.
package dev.isxander.yacl3.api;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public record YetAnotherConfigLib(Component title, List<ConfigCategory> categories, Runnable saveFunction) {
    public static Builder createBuilder() {
        return new Builder();
    }

    public Screen generateScreen(Screen parent) {
        return new ConfigScreen(this, parent);
    }

    public static final class ConfigScreen extends Screen {
        private final YetAnotherConfigLib config;
        private final Screen parent;

        private ConfigScreen(YetAnotherConfigLib config, Screen parent) {
            super(config.title());
            this.config = config;
            this.parent = parent;
        }

        public YetAnotherConfigLib config() {
            return config;
        }

        public Screen parent() {
            return parent;
        }

        /** Applies every pending value through its binding, then runs the save action. */
        public void save() {
            config.categories().forEach(category -> category.groups()
                    .forEach(group -> group.options().forEach(Option::applyValue)));
            config.saveFunction().run();
        }
    }

    public static final class Builder {
        private Component title;
        private final List<ConfigCategory> categories = new ArrayList<>();
        private Runnable saveFunction = () -> {};

        public Builder title(Component title) {
            this.title = title;
            return this;
        }

        public Builder category(ConfigCategory category) {
            categories.add(category);
            return this;
        }

        public Builder save(Runnable saveFunction) {
            this.saveFunction = saveFunction;
            return this;
        }

        public YetAnotherConfigLib build() {
            return new YetAnotherConfigLib(title, List.copyOf(categories), saveFunction);
        }
    }
}
