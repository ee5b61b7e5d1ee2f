/*
 * Resolves the build environment once, during class initialization, from a fixed string constant.
 */
package unnamed;

public final class EnvironmentHolder {
    private static final String BUILD_ENVIRONMENT_TYPE = "formal";

    private static Environment2 resolveEnvironment() {
        // Only "formal" maps to FORMAL; "dev_test" and any unrecognised value fall back to DEV.
        switch (BUILD_ENVIRONMENT_TYPE) {
            case "dev_test":
                return Environment2.DEV;
            case "formal":
                return Environment2.FORMAL;
            default:
                return Environment2.DEV;
        }
    }

    public static final Environment2 current = resolveEnvironment();
}
