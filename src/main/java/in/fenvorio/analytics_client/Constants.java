package in.fenvorio.analytics_client;

public class Constants {
    /**
     * Compile-time constant: Java inlines it into callers, so changing it means recompiling them
     * too.
     */
    public static final String ANALYTICS_URL = "https://analytics.game-vendor.example/events/generic";
}
