// Stand-in for React Native's DefaultReactHost: a, the default exception handler, rethrows.
package com.facebook.react.defaults;

public class DefaultReactHost {
    public static Object a(Exception exception) throws Exception {
        throw exception;
    }
}
