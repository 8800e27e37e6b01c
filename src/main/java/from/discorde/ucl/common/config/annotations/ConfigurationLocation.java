package from.discorde.ucl.common.config.annotations;

/**
 * Determines where the configuration file will be stored.
 */
public enum ConfigurationLocation {
    ROOT,
    SUBDIRECTORY
}
