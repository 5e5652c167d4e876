/*
 * Wraps an Android Handler so that its message queue holds posted Runnables and the message
 * Callback only through weak references, while the SafeHandler itself keeps them strongly. Each
 * post wraps the Runnable in a TaskNode, links the node into a list anchored at head, and hands
 * the node's WeakRunnable to the Handler; running or removing that wrapper unlinks the node. If
 * the SafeHandler becomes unreachable, its nodes and runnables can be collected, and queued
 * wrappers then do nothing. All nodes share one lock, and Messages go straight to the inner
 * Handler.
 */
package app.wifi;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Handler that keeps only weak references to its callback and posted runnables.
 */
public class SafeHandler {
    /**
     * Sentinel node with no runnable; pending nodes hang off its prev chain, the newest at
     * head.prev, and this chain keeps them strongly reachable.
     */
    @VisibleForTesting
    public final TaskNode head;

    @NonNull public final WeakCallbackHandler handler;
    /**
     * Field initializers run before the constructor bodies, so head and every later node get this
     * same lock.
     */
    @NonNull public Lock lock = new ReentrantLock();
    /**
     * Kept strongly here because the inner handler holds it only weakly; without this field, a
     * callback passed inline could be collected and its messages would be dropped.
     */
    public final Handler.Callback callback;

    public SafeHandler() {
        head = new TaskNode(lock, null);
        callback = null;
        // Handler's no-argument constructor binds to the calling thread's Looper and throws if
        // that thread has none; with no callback, handleMessage discards every message.
        handler = new WeakCallbackHandler();
    }

    public SafeHandler(@Nullable Handler.Callback callback) {
        this.callback = callback;
        head = new TaskNode(lock, null);
        handler = new WeakCallbackHandler(new WeakReference<>(callback));
    }

    public SafeHandler(@NonNull Looper looper) {
        head = new TaskNode(lock, null);
        callback = null;
        handler = new WeakCallbackHandler(looper);
    }

    public SafeHandler(@NonNull Looper looper, @NonNull Handler.Callback callback) {
        this.callback = callback;
        head = new TaskNode(lock, null);

        handler = new WeakCallbackHandler(looper, new WeakReference<>(callback));
    }

    @NonNull
    public final WeakRunnable wrapRunnable(@NonNull Runnable r) {
        if (r == null) {
            throw new NullPointerException("Runnable can't be null");
        }
        // The node holds r strongly and is linked into head's list before the wrapper is returned,
        // so r stays alive as long as this SafeHandler does.
        TaskNode task = new TaskNode(lock, r);
        head.enqueue(task);

        return task.task;
    }

    @NonNull
    public final Looper getLooper() {
        return handler.getLooper();
    }

    public final boolean hasMessage(int what) {
        return handler.hasMessages(what);
    }

    public final boolean hasMessageWithToken(int what, Object object) {
        return handler.hasMessages(what, object);
    }

    public final boolean post(@NonNull Runnable r)
    {
        return handler.post(wrapRunnable(r));
    }

    public final boolean postAtFrontOfQueue(Runnable r) {
        return handler.postAtFrontOfQueue(wrapRunnable(r));
    }

    public final boolean postAtTime(@NonNull Runnable r, long uptimeMillis)
    {
        return handler.postAtTime(wrapRunnable(r), uptimeMillis);
    }

    public final boolean postAtTimeWithToken(Runnable r, Object token, long uptimeMillis)
    {
        return handler.postAtTime(wrapRunnable(r), token, uptimeMillis);
    }

    public final boolean postDelayed(Runnable r, long delayMillis)
    {
        return handler.postDelayed(wrapRunnable(r), delayMillis);
    }

    public final void removeCallbacks(Runnable r)
    {
        // Compares by identity with the original Runnable; if r was posted several times, only the
        // most recent wrapper is found and dequeued, so the earlier posts still run.
        WeakRunnable runnable = head.findTask(r);
        if (runnable != null) {
            handler.removeCallbacks(runnable);
        }
    }

    public final void removeCallbacksWithToken(Runnable r, Object token) {
        WeakRunnable runnable = head.findTask(r);
        if (runnable != null) {
            handler.removeCallbacks(runnable, token);
        }
    }

    public final void removeCallbacksAndMessages(Object token)
    {
        handler.removeCallbacksAndMessages(token);
    }

    public final void removeMessages(int what)
    {
        handler.removeMessages(what);
    }

    public final void removeMessagesWithToken(int what, Object object) {
        handler.removeMessages(what, object);
    }

    public final boolean sendEmptyMessage(int what)
    {
        return handler.sendEmptyMessage(what);
    }

    public final boolean sendEmptyMessageAtTime(int what, long uptimeMillis)
    {
        return handler.sendEmptyMessageAtTime(what, uptimeMillis);
    }

    public final boolean sendEmptyMessageDelayed(int what, long delayMillis)
    {
        return handler.sendEmptyMessageDelayed(what, delayMillis);
    }

    /**
     * Messages are passed through unchanged; only their delivery to the Callback goes through the
     * weak reference.
     */
    public final boolean sendMessage(Message msg)
    {
        return handler.sendMessage(msg);
    }

    public final boolean sendMessageAtFrontOfQueue(Message msg) {
        return handler.sendMessageAtFrontOfQueue(msg);
    }

    public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
        return handler.sendMessageAtTime(msg, uptimeMillis);
    }

    public final boolean sendMessageDelayed(Message msg, long delayMillis)
    {
        return handler.sendMessageDelayed(msg, delayMillis);
    }

    public static class WeakCallbackHandler extends Handler {
        public final WeakReference<Handler.Callback> callbackRef;

        public WeakCallbackHandler() {
            callbackRef = null;
        }

        public WeakCallbackHandler(WeakReference<Handler.Callback> callbackRef) {
            this.callbackRef = callbackRef;
        }

        public WeakCallbackHandler(Looper looper) {
            super(looper);
            this.callbackRef = null;
        }

        public WeakCallbackHandler(Looper looper, WeakReference<Handler.Callback> callbackRef) {
            super(looper);
            this.callbackRef = callbackRef;
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            // A message is dropped when no callback was given or its referent has been collected;
            // posted Runnables never reach this method, because Handler runs a message's Runnable
            // itself.
            if (callbackRef == null) {
                return;
            }

            Handler.Callback callback = callbackRef.get();
            if (callback == null) {
                return;
            }

            callback.handleMessage(msg);
        }
    }

    public static class WeakRunnable implements Runnable {
        public final WeakReference<Runnable> runnableRef;
        public final WeakReference<TaskNode> nodeRef;

        public WeakRunnable (WeakReference<Runnable> r, WeakReference<TaskNode> node) {
            this.runnableRef = r;
            this.nodeRef = node;
        }

        @Override
        public void run() {
            Runnable runnable = runnableRef.get();
            TaskNode node = nodeRef.get();
            // The node is unlinked before running, even when the runnable has already been
            // collected, so the list stops pinning it.
            if (node != null) {
                node.remove();
            }
            if (runnable != null) {
                runnable.run();
            }
        }
    }

    public static class TaskNode {
        @NonNull public final Runnable runnable;
        @Nullable public TaskNode prev;
        @Nullable public TaskNode next;
        @NonNull public final WeakRunnable task;
        @NonNull public Lock lock;

        public TaskNode(@NonNull Lock lock, @NonNull Runnable runnable) {
            this.runnable = runnable;
            this.lock = lock;
            task = new WeakRunnable(new WeakReference<Runnable>(runnable), new WeakReference<TaskNode>
                    (this));
        }

        public void enqueue(@NonNull TaskNode task) {
            this.lock.lock();
            try {
                // Inserts task between head's old prev and head: with head and one node A
                // (head.prev = A), enqueueing B gives A.next = B, B.prev = A, B.next = head and
                // head.prev = B.
                if (this.prev != null) {
                    this.prev.next = task;
                }
                task.prev = this.prev;
                this.prev = task;
                task.next = this;
            } finally {
                this.lock.unlock();
            }
        }

        /**
         * Splices this node out from its neighbours and clears both of its links, so a second
         * call, or a call on a node that already ran, changes nothing; the wrapper is returned for
         * findTask's caller.
         */
        public WeakRunnable remove() {
            this.lock.lock();
            try {
                if (this.next != null) {
                    this.next.prev = this.prev;
                }
                if (this.prev != null) {
                    this.prev.next = this.next;
                }
                this.prev = null;
                this.next = null;
            } finally {
                this.lock.unlock();
            }

            return this.task;
        }

        @Nullable
        public WeakRunnable findTask(Runnable r) {
            // Walks from head.prev backwards, newest first, and calls remove() while still holding
            // the lock; that second lock() succeeds only because ReentrantLock lets the same
            // thread acquire it again.
            this.lock.lock();
            try {
                TaskNode current = this.prev;
                while (current != null) {
                    if (current.runnable == r) {
                        return current.remove();
                    }
                    current = current.prev;
                }
            } finally {
                this.lock.unlock();
            }

            return null;
        }
    }
}
