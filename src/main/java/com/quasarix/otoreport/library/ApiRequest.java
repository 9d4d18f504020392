package com.quasarix.otoreport.library;

import java.util.concurrent.Callable;
import java.util.function.Consumer;

/**
 * Runs a request off the main thread and hands its result to the callback on that same worker
 * thread; callers move to the UI themselves with runOnUiThread. A request that throws hands null.
 */
public class ApiRequest {
    public void execute(Callable<?> callable, Consumer<Object> callback) {
        new Thread(() -> {
            Object result;
            try {
                result = callable.call();
            } catch (Exception e) {
                e.printStackTrace();
                result = null;
            }
            callback.accept(result);
        }).start();
    }
}
