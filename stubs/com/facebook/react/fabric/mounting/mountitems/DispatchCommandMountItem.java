// Stand-in for React Native's DispatchCommandMountItem: one command for a view.
package com.facebook.react.fabric.mounting.mountitems;

public class DispatchCommandMountItem {
}
