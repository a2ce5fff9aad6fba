package com.weltaren.http;

import com.android.volley.toolbox.ByteArrayPool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * A variation of {@link ByteArrayOutputStream} that uses a pool of byte[] buckets instead of
 * always allocating them fresh.
 */
public final class PooledByteArrayOutputStream extends ByteArrayOutputStream {
	
	private final ByteArrayPool pool;

	public PooledByteArrayOutputStream(ByteArrayPool pool, int size) {
		this.pool = pool;
		// At least 256 bytes are taken from the pool, even when a smaller size is asked for.
		buf = pool.getBuf(Math.max(size, 256));
	}

	@Override
	public void close() throws IOException {
		pool.returnBuf(buf);
		// Clearing buf after returning it means finalize passes null rather than the same buffer a
		// second time.
		buf = null;
		super.close();
	}

	@Override
	public void finalize() {
		pool.returnBuf(buf);
	}

	private void ensureCapacity(int minCapacity) {
		// Is the buffer big enough?
		if (count + minCapacity <= buf.length) {
			return;
		}

		// Expand the buffer.
		byte[] newbuf = pool.getBuf((count + minCapacity) * 2);
		System.arraycopy(buf, 0, newbuf, 0, count);
		pool.returnBuf(buf);
		buf = newbuf;
	}

	@Override
	public synchronized void write(byte[] buffer, int offset, int len) {
		// Capacity is secured from the pool first, so the superclass write never has to grow buf
		// itself.
		ensureCapacity(len);
		super.write(buffer, offset, len);
	}

	@Override
	public synchronized void write(int oneByte) {
		ensureCapacity(1);
		super.write(oneByte);
	}
}
