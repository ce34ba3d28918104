// A small working stand-in of the shop's API server, for tests and the start command.
package stubserver;

/** Group buys and their pending orders. */
public class GroupArea implements Area {
	public void register() {
	}
}
