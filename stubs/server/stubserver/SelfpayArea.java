// A small working stand-in of the shop's API server, for tests and the start command.
package stubserver;

/** Life payments: cities, categories, payees, bills, top-ups, saved numbers and paid orders. */
public class SelfpayArea implements Area {
	public void register() {
	}
}
