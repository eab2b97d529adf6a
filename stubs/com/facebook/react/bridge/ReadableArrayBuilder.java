// Stand-in for React Native's ReadableArrayBuilder: keeps the items added, in order.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

public class ReadableArrayBuilder {
    public final List<Object> items = new ArrayList<>();

    public void add(Object item) {
        items.add(item);
    }
}
