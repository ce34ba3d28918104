// A small working stand-in of the shop's API server, for tests and the start command.
package stubserver;

/** A user's addresses, the address regions, and the home city's lookups. */
public class AddressArea implements Area {
	public void register() {
	}
}
