// A small working stand-in of the shop's API server, for tests and the start command.
package stubserver;

/** Merchants, their categories, cities, business areas and metro lines, and favourite shops. */
public class MerchantArea implements Area {
	public void register() {
	}
}
