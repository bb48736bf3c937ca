// Stand-in for the store's billing service, which can't be reached here (see IabHelper).
package privovo.battery.com.util;

/**
 * A purchase the store holds for the user. The stand-in never makes one.
 */
public class Purchase {
}
