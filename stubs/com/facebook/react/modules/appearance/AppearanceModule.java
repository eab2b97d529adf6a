// Stand-in for React Native's AppearanceModule: b gives the colour scheme it holds.
package com.facebook.react.modules.appearance;

public class AppearanceModule {
    public String colorScheme;

    public static Object b(AppearanceModule module) {
        return module.colorScheme;
    }
}
