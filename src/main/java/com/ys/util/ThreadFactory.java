package com.ys.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 单例,懒加载创建共享的线程池
 *
 */
public class ThreadFactory {
    private static ExecutorService executor=null;
    /**
     * The check and assignment are not synchronized, so concurrent first calls can each create a
     * pool.
     */
    public static ExecutorService getThreadInstance(){
        if(ThreadFactory.executor==null){
            // A cached pool grows threads without a fixed limit.
            ThreadFactory.executor=Executors.newCachedThreadPool();
        }
        return executor;
    }
}
