/*
 * Holds the two SKU strings, one subscription and one premium item.
 */
package privovo.battery.com;

public class PutchaseItems {
	public static final String SKU_TRIAL = "battery.subscription";
	public static final String SKU_PREMIUM = "battery.premium";
}
