package utils;

/**
 * What thread to deal with the event?
 */
public enum  ThreadMode {
    /**
     * Subscriber will be called in the same thread, which is posting the event.
     */
    PostThread,

    /**
     * Subscriber will be called in Android's main thread (sometimes referred to as UI thread).
     *
     * If current thread is main thread, subscriber will be called directly and blockingly;
     * If not, the event will be queued and the subscriber will be called after dealing with
     * the queued tasks.
     */
    MainThread,

    /**
     * Subscriber will be called in a background thread. If posting thread is not the main thread, subscriber will
     * be called in this thread. If the posting thread is the main thread, a single
     * background thread will be used, that will deliver all its events sequentially.
     */
    BackgroundThread,

    /**
     * Subscriber will be called in a separate thread. This is always independent from the posting thread and the
     * main thread. Using this thread mode for event delivery is generally preferred over {@link ThreadMode#BackgroundThread}.
     */
    Async
}
