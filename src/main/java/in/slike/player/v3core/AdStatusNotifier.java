/*
 * Offers one static method taking an IAdStatus and an AdsStatus; its body is empty.
 */
package in.slike.player.v3core;

public final class AdStatusNotifier {
	public static void notifyAdStatus(IAdStatus adStatus, final AdsStatus status){
	}
}
