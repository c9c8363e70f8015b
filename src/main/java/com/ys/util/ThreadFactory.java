/*
 * Holds one lazily created cached thread pool for the whole program; it reuses idle threads and
 * adds new ones when all are busy.
 */
package com.ys.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 单例,懒加载创建共享的线程池
 *
 */
public class ThreadFactory {
    /**
     * Stays null until the first getThreadInstance call and is never reassigned after that.
     */
    private static ExecutorService executor=null;
    /**
     * Synchronized, so concurrent first calls create one pool.
     */
    public static synchronized ExecutorService getThreadInstance(){
        if(ThreadFactory.executor==null){
            ThreadFactory.executor=Executors.newCachedThreadPool();
        }
        return executor;
    }
}
