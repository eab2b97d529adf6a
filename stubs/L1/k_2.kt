// Stand-in for Fresco's QualityInfo.
package L1

class k_2
