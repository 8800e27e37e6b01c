/*
 * Builds a YetAnotherConfigLib settings screen by reflecting over the registered config object.
 * createConfigScreen fetches the config holder from ConfigRegistry, and generateOptionsFromConfig
 * turns each boolean or int field into a tick box or a 0 to 100 slider. All of these options go
 * into one group under one category. Each option's getter and setter read and write the config
 * object's fields directly, and the holder's save action is passed to YACL as the save callback.
 */
package from.discorde.ucl.common.integrations;

import dev.isxander.yacl3.api.ConfigCategory;
import dev.isxander.yacl3.api.Option;
import dev.isxander.yacl3.api.OptionDescription;
import dev.isxander.yacl3.api.OptionGroup;
import dev.isxander.yacl3.api.YetAnotherConfigLib;
import dev.isxander.yacl3.api.controller.IntegerSliderControllerBuilder;
import dev.isxander.yacl3.api.controller.TickBoxControllerBuilder;

import from.discorde.ucl.common.config.ConfigRegistry;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class YACL {

    private static final Logger LOGGER = LoggerFactory.getLogger(YACL.class);

    /**
     * Throws IllegalStateException when nothing is registered, so it must be called only after a
     * config has been registered. Every call builds a fresh screen and a fresh set of options.
     */
    public Screen createConfigScreen(Screen parent) {
        ConfigRegistry.ConfigHolder configHolder = ConfigRegistry.getRegisteredConfig().orElseThrow(() ->
                new IllegalStateException("No configuration registered"));

        Object config = configHolder.getConfig();

        OptionGroup.Builder groupBuilder = OptionGroup.createBuilder()
                .name(Component.literal("Configuration Options"))
                .description(OptionDescription.of(Component.literal("Auto-generated configuration options")));

        // An empty list, from no matching fields or from reflection failing early, still yields a
        // group, just one with no options.
        List<Option<?>> options = generateOptionsFromConfig(config);
        for (Option<?> option : options) {
            groupBuilder.option(option);
        }

        // Edits reach the config object through the option setters; the holder's save action is
        // what YACL gets as its save callback.
        return YetAnotherConfigLib.createBuilder()
                .title(Component.literal("UCL Configuration"))
                .category(ConfigCategory.createBuilder()
                        .name(Component.literal("General Settings"))
                        .tooltip(Component.literal("Configure general mod settings"))
                        .group(groupBuilder.build())
                        .build())
                .save(configHolder.getSaveAction())
                .build().generateScreen(parent);
    }

    private List<Option<?>> generateOptionsFromConfig(Object config) {
        List<Option<?>> options = new ArrayList<>();

        try {
            // Only fields declared on the config's direct superclass are scanned, not those of the
            // runtime class itself or of further ancestors; fields of any other type are skipped
            // without notice.
            Field[] fields = config.getClass().getSuperclass().getDeclaredFields();

            for (Field field : fields) {
                field.setAccessible(true);
                String fieldName = field.getName();
                String displayName = formatFieldName(fieldName);

                if (field.getType() == boolean.class || field.getType() == Boolean.class) {
                    options.add(createBooleanOption(field, displayName, config));
                } else if (field.getType() == int.class || field.getType() == Integer.class) {
                    options.add(createIntegerOption(field, displayName, config));
                }
            }
        } catch (Exception e) {
            // A reflection failure stops the scan, but the options collected before it are still
            // returned.
            LOGGER.error("Failed to generate configuration options from config", e);
        }

        return options;
    }

    private Option<Boolean> createBooleanOption(Field field, String displayName, Object config) {
        return Option.<Boolean>createBuilder()
                .name(Component.literal(displayName))
                .description(OptionDescription.of(Component.literal("Toggle " + displayName)))
                .binding(
                        getDefaultValue(field, false),
                        () -> {
                            try {
                                // A failed read shows false instead of breaking the screen.
                                return (Boolean) field.get(config);
                            } catch (Exception e) {
                                return false;
                            }
                        },
                        newVal -> {
                            try {
                                // Writes straight into the live config object; a failure is only
                                // logged.
                                field.set(config, newVal);
                            } catch (Exception e) {
                                LOGGER.error("Failed to set {} to {}", displayName, newVal, e);
                            }
                        }
                )
                .controller(TickBoxControllerBuilder::create)
                .build();
    }

    private Option<Integer> createIntegerOption(Field field, String displayName, Object config) {
        // Every int field gets the same slider, fixed to 0 to 100 in steps of 1.
        return Option.<Integer>createBuilder()
                .name(Component.literal(displayName))
                .description(OptionDescription.of(Component.literal("Set " + displayName)))
                .binding(
                        getDefaultValue(field, 0),
                        () -> {
                            try {
                                // A failed read shows 0.
                                return (Integer) field.get(config);
                            } catch (Exception e) {
                                return 0;
                            }
                        },
                        newVal -> {
                            try {
                                field.set(config, newVal);
                            } catch (Exception e) {
                                LOGGER.error("Failed to set {} to {}", displayName, newVal, e);
                            }
                        }
                )
                .controller(opt -> IntegerSliderControllerBuilder.create(opt)
                        .range(0, 100)
                        .step(1))
                .build();
    }

    /**
     * Reads the default from a fresh instance of the field's declaring class, built through its
     * no-arg constructor. If that class has no such constructor, is abstract, or the read fails,
     * the fallback is returned. A new instance is created for each option built.
     */
    private <T> T getDefaultValue(Field field, T fallback) {
        try {
            Object instance = field.getDeclaringClass().getDeclaredConstructor().newInstance();
            return (T) field.get(instance);
        } catch (Exception e) {
            return fallback;
        }
    }

    /**
     * Capitalizes the first letter and puts a space before each later uppercase letter, so
     * maxCount becomes Max Count and useHUD becomes Use H U D.
     */
    private String formatFieldName(String fieldName) {
        StringBuilder result = new StringBuilder();
        result.append(Character.toUpperCase(fieldName.charAt(0)));

        for (int i = 1; i < fieldName.length(); i++) {
            char c = fieldName.charAt(i);
            if (Character.isUpperCase(c)) {
                result.append(' ');
            }
            result.append(c);
        }

        return result.toString();
    }

    /**
     * Returns a new, stateless instance on each call.
     */
    public static YACL getInstance() {
        return new YACL();
    }
}
