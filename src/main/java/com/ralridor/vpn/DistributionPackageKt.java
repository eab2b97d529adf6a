/*
 * Declares an empty final class with no fields or methods.
 */
package com.ralridor.vpn;

public final class DistributionPackageKt {}
