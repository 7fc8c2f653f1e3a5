package com.elnorix.dorvivik.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A handler which is responsible to handle and delegate the {@link Handler.Callback} methods.
 * Besides that, it's capable to handle a post or postDelayed for Runnables.
 */

public class CallbackHandler {
    /**
     * Held strongly here so the callback lives as long as this object, while MessageHandler only
     * keeps a weak reference to it.
     */
    private final Handler.Callback callback;
    private final MessageHandler handler;
    /**
     * One lock is shared by the head and every node, so inserts and removes anywhere in the list
     * are serialized.
     */
    private Lock lock = new ReentrantLock();
    /**
     * Sentinel with no runnable. New nodes go right after it, so the list runs newest first.
     * Because the list is reachable from this object, each wrapped Runnable stays alive until it
     * runs.
     */
    @VisibleForTesting
    final RunnableNode head = new RunnableNode(lock, null);

    /**
     * CallbackHandler constructor.
     */
    public CallbackHandler() {
        callback = null;
        // With no callback, handleMessage drops every message, but posted Runnables still run. The
        // no-arg Handler binds to the calling thread's Looper, so this must be constructed on a
        // thread that has one.
        handler = new MessageHandler();
    }

    /**
     * CallbackHandler constructor.
     *
     * @param  callback The {@link Handler.Callback} which is responsible for handling
     *              all messages.
     */
    public CallbackHandler(@Nullable Handler.Callback callback) {
        this.callback = callback;
        this.handler = new MessageHandler(new WeakReference<>(callback));
    }

    /**
     * CallbackHandler constructor.
     *
     * @param applicationLooper an custom Application looper to use to deliver the Messages/ Runnables.
     * @param  callback The {@link Handler.Callback} which is responsible for handling
     *              all messages.
     */
    public CallbackHandler(@NonNull Looper applicationLooper, @NonNull Handler.Callback callback) {
        this.callback = callback;
        this.handler = new MessageHandler(applicationLooper, new WeakReference<>(callback));
    }

    /**
     * Wrap a runnable on a new wrapper and insert it into the wrappers linked list
     *
     * @param runnable A Runnable which is about to be wrapped
     * @return a RunnableWrapper
     */
    private RunnableWrapper wrapRunnable(@NonNull Runnable runnable) {
        if (runnable == null) {
            throw new NullPointerException("Runnable can't be null");
        }
        //Decorate the Runnable to have the ability to self-remove from the linkedList when run.
        RunnableNode node = new RunnableNode(lock, runnable );
        // The node is linked before the wrapper is posted, so it already exists whenever the
        // wrapper runs.
        head.insertAfter(node);
        return node.wrapper;
    }

    /**
     * Remove any pending posts of Callback Runnables with the specified token (this will include the wrappers) and
     * and Messages with the the specified token.
     * @param token The type of tokens to remove.
     */
    public final void removeCallbacksAndMessages(Object token) {
        // Queued Runnables are wrappers, not the originals, so a token-based removal is what
        // reaches them. A null token clears every pending Runnable and Message.
        handler.removeCallbacksAndMessages(token);
    }

    /**
     * Store a Runnable which will be run when handled.
     *
     * @param runnable The Runnable which will be handled.
     * @return true or false
     */
    public final boolean post(@NonNull Runnable runnable) {
        //Get a wrapper for the original Runnable
        RunnableWrapper runnableWrapper = wrapRunnable(runnable);
        // Only the wrapper enters the queue, and it holds the original weakly; the node in the
        // list keeps the original reachable.
        return handler.post(runnableWrapper);
    }

    /**
     * Sends a Message containing only the what value.
     *
     * @param what What value to send.
     * @return true or false
     */
    public final boolean sendEmptyMessage(int what) {
        return handler.sendEmptyMessage(what);
    }

    /**
     * Sends a Message containing only the what value, after the given delay.
     *
     * @param what What value to send.
     * @param delayMillis The delay time in milliseconds.
     * @return true or false
     */
    public final boolean sendEmptyMessageDelayed(int what, long delayMillis) {
        return handler.sendEmptyMessageDelayed(what, delayMillis);
    }

    /**
     * Send a Message after the given delay.
     *
     * @param msg Message
     * @param delayMillis The delay time in milliseconds.
     * @return true or false
     */
    public final boolean sendMessageDelayed(Message msg, long delayMillis) {
        return handler.sendMessageDelayed(msg, delayMillis);
    }

    /**
     * Store a Runnable which will be run when handled.
     *
     * @param r The Runnable which will be handled.
     * @param delayMillis The delay time in milliseconds.
     * @return true or false
     */
    public final boolean postDelayed(Runnable r, long delayMillis) {
        //Get a wrapper for the Runnable
        RunnableWrapper runnableWrapper = wrapRunnable(r);
        return handler.postDelayed(runnableWrapper, delayMillis);
    }

    /**
     * RunnableNode is used to wrap and track Runnables in a linked List
     */
    static class RunnableNode{
        @NonNull final Runnable runnable;
        @Nullable RunnableNode previous;
        @Nullable RunnableNode next;
        @NonNull final RunnableWrapper wrapper;
        @NonNull Lock lock;
        public RunnableNode(@NonNull Lock lock, @NonNull Runnable runnable) {
            this.runnable = runnable;
            this.lock = lock;
            this.wrapper = new RunnableWrapper(new WeakReference<>(runnable), new WeakReference<>(this));
        }
        /**
         * Cut this node out from the linked list
         * @return the runnable which is about to be removed from the list
         */
        public RunnableWrapper remove() {
            // Both links are cleared below, so calling remove a second time on the same node
            // changes nothing.
            lock.lock();
            try {
                if (previous != null) {
                    previous.next = this.next;
                }
                if (next != null) {
                    next.previous = this.previous;
                }
                this.previous = null;
                this.next = null;
            } finally {
                lock.unlock();
            }
            return wrapper;
        }
        /**
         * Insert a RunnableNode in the linked list
         * @param node The node to insert in the list
         */
        public void insertAfter(@NonNull RunnableNode node) {
            lock.lock();
            try {
                // The old successor's back link is fixed before this.next is overwritten.
                if (this.next != null) {
                    this.next.previous = node;
                }
                node.next = this.next;
                this.next = node;
                node.previous = this;
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * An internal Handler which delegates the Messages to the weakly referenced Callback.
     */
    private static class MessageHandler extends Handler {
        private final WeakReference<Callback> callbackRef;

        MessageHandler() {
            this.callbackRef = null;
        }

        MessageHandler(Looper looper, WeakReference<Handler.Callback> callbackRef) {
            super(looper);
            this.callbackRef = callbackRef;
        }

        MessageHandler(WeakReference<Handler.Callback> callbackRef) {
            this.callbackRef = callbackRef;
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            // Messages are dropped silently when there is no callback or it has been collected.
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

    /**
     * This decorator is responsible to remove itself out of the Runnables linked list
     * when it is run.
     */
    static class RunnableWrapper implements Runnable {
        private final WeakReference<Runnable> runnableRef;
        private final WeakReference<RunnableNode> nodeRef;
        RunnableWrapper(WeakReference<Runnable> runnableRef, WeakReference<RunnableNode> nodeRef) {
            this.runnableRef = runnableRef;
            this.nodeRef = nodeRef;
        }
        @Override
        public void run() {
            // Both are read before remove(). Once unlinked, the node and its Runnable may be
            // collected, and this local keeps the Runnable alive for the call below.
            Runnable runnable = runnableRef.get();
            RunnableNode runnableNode = nodeRef.get();
            if (runnableNode != null) {
                // Unlinked before running, so a Runnable that throws is already out of the list.
                runnableNode.remove();
            }
            if (runnable != null) {
                runnable.run();
            }
        }
    }
}
