package common;

/**
 * Result of a TV-mirror server query.
 */
public interface DiscoveryListener {
    /**
     * ip is the address queried. name and requirePin come from its reply.
     */
    void onQueryResult(String ip, boolean supported, String name, boolean requirePin);
}
