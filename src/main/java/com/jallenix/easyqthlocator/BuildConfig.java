package com.jallenix.easyqthlocator;

/**
 * Build settings. AWS_IDENT_POOL is the Cognito identity pool of the elevation lookup; null means
 * none is configured, and GetElevationTask then uses its default pool.
 */
public final class BuildConfig {
    public static final String AWS_IDENT_POOL = null;
}
