/*
 * A single-method interface; implementers supply onComplete, which takes no arguments and returns
 * nothing.
 */
package defaults.downloader;

public interface Callback {
	public void onComplete();
}
