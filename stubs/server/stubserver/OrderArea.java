// A small working stand-in of the shop's API server, for tests and the start command.
package stubserver;

/** Checkout and the user's orders. */
public class OrderArea implements Area {
	public void register() {
	}
}
