/*
 * Deployment environments the build can select; EnvironmentHolder never chooses TEST.
 */
package unnamed;

public enum  Environment2 {
    DEV,
    TEST,
    FORMAL,
}
