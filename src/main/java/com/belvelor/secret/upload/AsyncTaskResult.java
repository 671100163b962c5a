/*
 * Carries either a value or an exception out of a background task. Each constructor fills one
 * field and leaves the other null, so the callers check getError first.
 */
package com.belvelor.secret.upload;

public class AsyncTaskResult<T> {
    private T value;
    private Exception error;

    public AsyncTaskResult(T value){
        this.value = value;
    }

    public AsyncTaskResult(Exception error){
        this.error = error;
    }

    public T getValue(){
        return value;
    }

    public Exception getError(){
        return error;
    }
}
