/*
 * Reports progress while a request runs; callers here implement it as a no-op.
 */
package com.hs8090.wdl.util;

/**
 * 执行中回调
 */
public interface HttpLoadingCallback {
	void loading(int process);
}
