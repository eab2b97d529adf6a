// Stand-in for React Native's DefaultReactHostDelegate: a, the default exception handler, rethrows.
package com.facebook.react.defaults;

public class DefaultReactHostDelegate {
    public static Object a(Exception exception) throws Exception {
        throw exception;
    }
}
