package from.discorde.ucl.common.config.annotations;

/**
 * Enum representing supported configuration formats.
 */
public enum ConfigurationFormat {
    JSON5,
    TOML,
    YAML
}
