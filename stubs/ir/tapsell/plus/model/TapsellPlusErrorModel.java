// Stand-in for the Tapsell Plus ad SDK: an ad that could not be shown.
package ir.tapsell.plus.model;

public class TapsellPlusErrorModel {
}
