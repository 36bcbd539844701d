/*
 * Stand-in for the SAF framework (cn.salesuite.saf, "Simple Android Framework"), which no
 * registry serves: a small working replacement of the members the legacy program calls.
 */
package cn.salesuite.saf.eventbus;

public enum ThreadMode {
	/** On the thread that posts. */
	PostThread,
	/** On a background thread. */
	BackgroundThread
}
