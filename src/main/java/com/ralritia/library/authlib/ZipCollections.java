/*
 * Pairs the elements of two lists by index through a caller-supplied function, and also provides a
 * small immutable key/value holder.
 */
package com.ralritia.library.authlib;

import android.os.Build;

import androidx.annotation.RequiresApi;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;

public class ZipCollections {

    private ZipCollections() {}

    /**
     * BiFunction and its use here need API 24.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public static <T, U, R> List<R> zip(List<T> list1, List<U> list2, BiFunction<T, U, R> zipperFun) {
        List<R> result = new ArrayList<>();

        // Only the length of the shorter list is used and the extra elements are ignored. For
        // example, [1,2,3] and ["a","b"] with (x,y)->x+y give ["1a","2b"]. A null list throws
        // here.
        int size = Math.min(list1.size(), list2.size());

        for (int i = 0; i < size; i++) result.add(zipperFun.apply(list1.get(i), list2.get(i)));

        return result;
    }


    /**
     * Both fields are final and set only by the constructor or of, so a Pair never changes after
     * it is created.
     */
    static class Pair<T, U> {
        private final T key;
        private final U value;

        public Pair(T key, U value) {
            this.key = key;
            this.value = value;
        }

        public static <T, U> Pair<T, U> of(T key, U value) {
            return new Pair<>(key, value);
        }

        public T getKey() {
            return key;
        }

        public U getValue() {
            return value;
        }
    }
}
