/*
 * Wraps an upload entity so that writing it reports how many bytes have gone out. writeTo routes
 * the body through a counter that calls the listener after every chunk with the running total.
 */
package com.hs8090.wdl.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

/**
 * 上传实体包装: 写出时统计已传字节数并通知
 */
public class ProgressOutHttpEntity extends HttpEntityWrapper {

	public interface ProgressListener {
		void transferred(long transferedBytes);
	}

	private final ProgressListener listener;

	public ProgressOutHttpEntity(HttpEntity entity, ProgressListener listener) {
		super(entity);
		this.listener = listener;
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		super.writeTo(new CountingOutputStream(out, listener));
	}

	static class CountingOutputStream extends FilterOutputStream {
		private final ProgressListener listener;
		private long transferred = 0;

		CountingOutputStream(OutputStream out, ProgressListener listener) {
			super(out);
			this.listener = listener;
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			// Goes to the wrapped stream directly, since FilterOutputStream's array write would
			// loop through write(int) and count each byte twice.
			out.write(b, off, len);
			transferred += len;
			// Totals are cumulative: chunks of 4096 then 1000 report 4096 then 5096.
			listener.transferred(transferred);
		}

		@Override
		public void write(int b) throws IOException {
			out.write(b);
			transferred++;
			listener.transferred(transferred);
		}
	}
}
