/*
 * Stand-in for the SAF framework (cn.salesuite.saf, "Simple Android Framework"), which no
 * registry serves: a small working replacement of the members the legacy program calls.
 */
package cn.salesuite.saf.http.rest;

public interface HttpResponseHandler {
	void onSuccess(String content);

	void onFail(RestException exception);
}
