/*
 * Hands out lazily created, process-wide ManagedPool instances: single-thread pools cached by
 * name, plus one two-thread and one five-thread pool, each created under its own lock. A
 * ManagedPool builds its ThreadPoolExecutor on the first execute. It also keeps a counter of
 * declared database use, and isBusy combines that counter with the executor's active count. The
 * download tasks poll isBusy on the second pool to pause while that pool works.
 */
package com.obdera.chinaacc.exam.bank.box.task.download;

import com.obdera.frame.log.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池管理器
 */
public class ThreadPoolManager {


    public static final String DEFAULT_POOL_NAME = "DEFAULT_SINGLE_POOL_NAME";                        // 默认的单线程池名称
    public static final String SECOND_POOL_NAME = "DEFAULT_SECOND_SINGLE_POOL_NAME";                        // 第二个单线程池名称

    private static Object dualPoolLock = new Object();                                                            // dualPool的锁
    private static Object namedPoolsLock = new Object();                                                            // namedPools的锁
    private static Object fivePoolLock = new Object();                                                            // fivePool的锁

    /**
     * Only getPool reads or writes this map, and always under namedPoolsLock, which is why a plain
     * HashMap is used.
     */
    private static Map<String, ManagedPool> namedPools = new HashMap<String, ManagedPool>();                        // 按名称缓存的线程池
    private static ManagedPool dualPool;                                                            // 可同时执行2个任务的线程池
    private static ManagedPool fivePool = null;                                                            // 5个线程的线程池


    /**
     * 默认的单线程池
     */
    public static ManagedPool getDefaultPool() {
        return getPool(DEFAULT_POOL_NAME);
    }

    /**
     * 第二个单线程池
     */
    public static ManagedPool getSecondPool() {
        return getPool(SECOND_POOL_NAME);
    }

    /**
     * 5个线程的线程池
     */
    public static ManagedPool getFivePool() {
        synchronized (fivePoolLock) {
            if (fivePool == null) {
                fivePool = new ManagedPool(5, 5, 5);
            }
            return fivePool;
        }
    }

    /**
     * 获得指定名称线程池的方法
     */
    public static ManagedPool getPool(String tag) {
        // An unseen tag gets a new single-thread pool, so getDefaultPool and getSecondPool return
        // two distinct pools and repeated calls return the same instance.
        synchronized (namedPoolsLock) {
            ManagedPool pool = namedPools.get(tag);
            if (pool == null) {
                pool = new ManagedPool(1, 1, 5);
                namedPools.put(tag, pool);
            }
            return pool;
        }
    }

    /**
     * 获取可以同时执行2个任务的线程池
     */
    public static ManagedPool getDualPool() {
        synchronized (dualPoolLock) {
            if (dualPool == null) {
                dualPool = new ManagedPool(2, 2, 5);
            }
            return dualPool;
        }
    }


    /**
     * 自定义线程池，按需创建ThreadPoolExecutor，并记录数据库占用状态
     */
    public static class ManagedPool {
        private ThreadPoolExecutor executor;
        private int corePoolSize;
        private int maxPoolSize;
        private long keepAliveTime;
        private boolean inUse;
        int useCount = 0;

        private ManagedPool(int corePoolSize, int maxPoolSize, long keepAliveTime) {
            this.corePoolSize = corePoolSize;
            this.maxPoolSize = maxPoolSize;
            this.keepAliveTime = keepAliveTime;
        }

        /**
         * 判断线程池是否忙碌
         */
        public boolean isBusy() {
            // Busy if database use has been declared or, once the executor exists, any of its
            // threads is running a task; a pool never given a task is idle unless beginDbUse was
            // called.
            return inUse || (executor != null && executor.getActiveCount() > 0);
        }

        /**
         * 开始使用数据库
         */
        public void beginDbUse() {
            inUse = true;
            // A counter driven below zero by extra endDbUse calls is reset first; for example, at
            // -1 this call restarts at 0 and ends at 1.
            if  (useCount < 0) {
                useCount = 0;
            }
            useCount++;
            Logger.debug("DbTest", "startUseDb..." + useCount);
        }

        /**
         * 结束使用数据库
         */
        public void endDbUse() {
            useCount--;
            Logger.debug("DbTest", "endUseDb..." + useCount);
            // With nested use, begin, begin, end leaves useCount at 1 and the pool busy; only the
            // second end clears inUse.
            if (useCount <= 0) {
                inUse = false;
            }
        }

        /**
         * 提交任务执行，线程池未创建或已关闭时重新创建
         *
         * @param r Runnable任务
         */
        public synchronized void execute(Runnable r) {
            if (r != null) {
                /** 防止线程池已经销毁却还要给它发送消息的处理 */
                if (executor == null || executor.isShutdown()) {
                    // keepAliveTime is read as milliseconds, 5 ms for every pool here. Because the
                    // LinkedBlockingQueue is unbounded, extra tasks wait in the queue and the pool
                    // never grows beyond corePoolSize.
                    executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveTime, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), Executors.defaultThreadFactory(), new ThreadPoolExecutor.AbortPolicy());
                }
                executor.execute(r);
            }
        }

        /**
         * 在任务队列中取消任务
         */
        public synchronized void cancel(Runnable r) {
            // Only tasks still waiting in the queue are removed; a task already running is
            // unaffected.
            if (executor != null && (!executor.isShutdown() || executor.isTerminating())) {
                executor.getQueue().remove(r);
            }
        }

        /**
         * 判断任务是否已经在队列中
         */
        public synchronized boolean isQueued(Runnable r) {
            if (executor != null && (!executor.isShutdown() || executor.isTerminating())) {
                return executor.getQueue().contains(r);
            }
            return false;
        }

        /**
         * 关闭当前线程池
         */
        public void shutdown() {
            // Like shutdownNow, this interrupts running tasks and discards queued ones.
            if (executor != null && (!executor.isShutdown() || executor.isTerminating())) {
                executor.shutdownNow();
            }
        }

        public synchronized void shutdownNow() {
            if (executor != null && (!executor.isShutdown() || executor.isTerminating())) {
                executor.shutdownNow();
            }
        }
    }
}
