package from.discorde.ucl.common.config;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registry holding the single registered configuration.
 */
public class ConfigRegistry {
    private static final Logger LOGGER = LoggerFactory.getLogger(ConfigRegistry.class);
    private static ConfigHolder registeredConfig = null;

    /**
     * Register a configuration.
     * Only one configuration is kept; a new registration replaces the previous one.
     *
     * @param config The configuration instance
     * @param hasScreen Whether this config has a screen enabled
     * @param saveAction Action to save the configuration
     */
    public static void register(Object config, boolean hasScreen, Runnable saveAction) {
        if (registeredConfig != null) {
            LOGGER.warn("A configuration is already registered. Overwriting with new config.");
        }

        registeredConfig = new ConfigHolder(config, hasScreen, saveAction);
        LOGGER.info("Configuration registered: {}", config.getClass().getSimpleName());
    }

    /**
     * Get the registered configuration.
     *
     * @return Optional containing the config holder if one is registered
     */
    public static Optional<ConfigHolder> getRegisteredConfig() {
        return Optional.ofNullable(registeredConfig);
    }

    /**
     * Check if there's a registered config with screen enabled.
     *
     * @return true if a config with screen is registered
     */
    public static boolean hasScreenConfig() {
        return registeredConfig != null && registeredConfig.hasScreen();
    }

    /**
     * Clear the registered configuration.
     */
    public static void clear() {
        registeredConfig = null;
    }

    /**
     * Holder for a registered configuration.
     */
    public static class ConfigHolder {
        private final Object config;
        private final boolean hasScreen;
        private final Runnable saveAction;

        public ConfigHolder(Object config, boolean hasScreen, Runnable saveAction) {
            this.config = config;
            this.hasScreen = hasScreen;
            this.saveAction = saveAction;
        }

        public Object getConfig() {
            return config;
        }

        public boolean hasScreen() {
            return hasScreen;
        }

        public Runnable getSaveAction() {
            return saveAction;
        }
    }
}
