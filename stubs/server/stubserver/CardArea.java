// A small working stand-in of the shop's API server, for tests and the start command.
package stubserver;

/** Prepaid cards: binding, balances, passwords, transactions, transfers, card purchase and paying shop orders. */
public class CardArea implements Area {
	public void register() {
	}
}
