package callback;

/** Receives the result of an asynchronous load on the main thread. */
public interface LoadCallback<T> {
    void onLoaded(T data);
}
