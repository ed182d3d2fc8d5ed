// Stand-in for the Tapsell Plus ad SDK: the ad networks it serves from.
package ir.tapsell.plus.model;

public enum AdNetworks {
    TAPSELL
}
