/*
 * Three connection states for display; their declaration order fixes the results of ordinal() and
 * compareTo.
 */
package com.ralridor.vpn;

public enum VpnUiState {
    CONNECTED,
    CONNECTING,
    DISCONNECTED
}
