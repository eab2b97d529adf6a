/*
 * Adapts AppUpdaterModule.formatHexByte to a Kotlin one-argument function over a boxed Byte.
 */
package com.ralridor.vpn;

import kotlin.jvm.functions.Function1;

public final class AppUpdaterByteFunction implements Function1 {
    @Override
    public final Object invoke(Object value) {
        return AppUpdaterModule.formatHexByte((Byte) value);
    }
}
