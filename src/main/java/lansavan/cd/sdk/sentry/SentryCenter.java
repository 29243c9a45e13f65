package lansavan.cd.sdk.sentry;

/** Placeholder for crash reporting through Sentry: SDKManager only constructs it. */
public class SentryCenter {
}
