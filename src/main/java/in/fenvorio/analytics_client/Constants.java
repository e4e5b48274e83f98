package in.fenvorio.analytics_client;

public class Constants {
    /**
     * The collector on the game's server, whose address comes from the system property
     * rummy.server (default: the stand-in server on this machine).
     */
    public static final String ANALYTICS_URL = System.getProperty("rummy.server", "http://localhost:8765") + "/events/generic";
}
