/*
 * States of a transfer, stored in the record's transferStatus column as the number from getValue.
 */
package cn.evledex.common.http.values;

/**
 * 传输状态，存入传输记录
 */
public enum TransferStatus {
	ready(0),
	working(1),
	success(2),
	fail(3),
	pause(4),
	cancel(5);

	private final int value;

	private TransferStatus(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
