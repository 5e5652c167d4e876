/*
 * Two callbacks, one for success and one for failure, neither carrying any data.
 */
package wifi;

public interface OpenCallback {
    void onOpenSuccess();

    void onOpenFailure();
}
