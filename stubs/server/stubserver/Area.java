// A small working stand-in of the shop's API server, for tests and the start command.
package stubserver;

/** One area of the API; StubServer lists every area and it registers its paths with {@link Api#on}. */
public interface Area {
	void register();
}
