package com.lormevan.connector;

/**
 * Result of one ServiceConnector call: the parsed data, whether the call succeeded and, on
 * failure, the signal of its cause (503, 0, 1 or 2, see ServiceConnector). success stays false and
 * signal stays -1 until a call sets them, so an unchecked exception leaves a failure that is not
 * taken for a 503.
 */
public class ServiceResponse<T> {

	private boolean success = false;
	private int signal = -1;
	private T data;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public int getSignal() {
		return signal;
	}

	public void setSignal(int signal) {
		this.signal = signal;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}
}
