package in.fenvorio.analytics_client;

public final class R {

    public static final class string {
        public static final int app_name = 2131623979;
    }
}
