// Stand-in for the store's billing service, which can't be reached here (see IabHelper).
package privovo.battery.com.util;

/**
 * What the user owns. The stand-in's inventory is always empty.
 */
public class Inventory {

	/**
	 * Returns the purchase of the given product id, or null if it is not owned.
	 */
	public Purchase getPurchase(String sku) {
		return null;
	}
}
