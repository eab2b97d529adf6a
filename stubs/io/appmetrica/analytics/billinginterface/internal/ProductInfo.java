// Stand-in for AppMetrica's ProductInfo.
package io.appmetrica.analytics.billinginterface.internal;

public class ProductInfo {
}
