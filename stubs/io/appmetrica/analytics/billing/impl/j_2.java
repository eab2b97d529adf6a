// Stand-in for AppMetrica's billing reporter: keeps the products it was handed.
package io.appmetrica.analytics.billing.impl;

import io.appmetrica.analytics.billinginterface.internal.ProductInfo;

import java.util.ArrayList;
import java.util.List;

public class j_2 {
    public final List<ProductInfo> products = new ArrayList<>();

    public static void a(j_2 reporter, ProductInfo product) {
        reporter.products.add(product);
    }
}
